/*
 * Signs the user in through WeChat and then with the app's own server. A click on the login area,
 * allowed only after the agreement checkbox is ticked, sends a WeChat auth request. The WeChat
 * profile is later found as a JSON string in SharePManager, which onResume consumes once, stores
 * field by field and then calls toLogin. toLogin posts the WeChat ids and device identifiers to
 * wxLogin, caches the returned user, leaves according to the type extra (1 returns to the caller,
 * otherwise HomeActivity opens) and then fetches member status into SharePManager.
 */
package com.draravex.ciyuanlj.activity;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.base.BaseActivity;
import com.draravex.ciyuanlj.bean.UserBean;
import com.draravex.ciyuanlj.bean.VipBean;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;
import com.draravex.ciyuanlj.utils.baseutil.LogUtil;
import com.draravex.ciyuanlj.utils.baseutil.LoginCache;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.draravex.ciyuanlj.utils.baseutil.StringUtil;
import com.draravex.ciyuanlj.utils.baseutil.ToastHelper;
import com.draravex.ciyuanlj.utils.dialogutil.DialogLoading;
import com.draravex.ciyuanlj.utils.netutil.ErrorBean;
import com.draravex.ciyuanlj.utils.netutil.RetrofitManagers;
import com.draravex.ciyuanlj.utils.netutil.RxManager;
import com.draravex.ciyuanlj.utils.netutil.RxObserverListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private Activity activity;

    /**
     * WeChat API handle created in regToWx; onCreate calls regToWx, and onClick relies on api
     * being set.
     */
    private IWXAPI api;
    private String APPID;
    private ImageView ivSelect;
    /**
     * Agreement checkbox state; it starts unticked, so a login click only shows a toast until the
     * box is tapped.
     */
    private boolean isSelect = false;

    /**
     * Android release string, sent as the ua field with spaces removed.
     */
    private String ua = "";


    private DialogLoading loading;
    private String oaid;

    /**
     * Read from the type extra with default 0, so a caller that omits it gets the home-screen
     * route.
     */
    private int type;//0 登陆完成跳转首页  1 返回上个界面

    /**
     * 注册微信登录
     */
    private void regToWx() {
        // The final true asks the SDK to check the app signature; APPID must already be read from
        // resources, which onCreate does before calling this.
        api = WXAPIFactory.createWXAPI(activity, APPID, true);
        // 将该app注册到微信
        api.registerApp(APPID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 允许窗口布局超出屏幕范围
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_login);
        activity = this;
        type = getIntent().getIntExtra("type", 0);
        AppUtil.setStatusBarColor(activity, R.color.white);
        AppUtil.setBarTextColor(activity, true);
        APPID = getResources().getString(R.string.wx_id);
        ua = Build.VERSION.RELEASE;
        RelativeLayout loginLay = findViewById(R.id.login_lay);
        TextView xieyiTv = findViewById(R.id.wx_yonghuxieyi_tv);
        TextView zhengceTv = findViewById(R.id.wx_yinsizhengce_tv);
        TextView cancelTv = findViewById(R.id.wx_cancle_tv);
        ivSelect = findViewById(R.id.wx_gouxuan_iv);

        xieyiTv.setOnClickListener(this);
        zhengceTv.setOnClickListener(this);
        ivSelect.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
        loginLay.setOnClickListener(this);
        regToWx();

        ivSelect.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //微信登录
            case R.id.login_lay:
                if (isSelect) {
                    // sendReq hands off to the WeChat app; this class only sees the outcome when
                    // onResume finds WeChat info cached in SharePManager.
                    if (!api.isWXAppInstalled()) {
                        ToastHelper.showCenterToast("您的设备未安装微信客户端");
                        return;
                    } else {
                        // 发起登录
                        SendAuth.Req req = new SendAuth.Req();
                        // The snsapi_userinfo scope asks for the user's profile; state is a fixed
                        // string that WeChat echoes back with the response.
                        req.scope = "snsapi_userinfo";
                        req.state = "wechat_sdk_demo_test";
                        api.sendReq(req);
                    }
                } else {
                    ToastHelper.showCenterToast("请先勾选并同意用户协议");
                }

                break;

            //取消登录
            case R.id.wx_cancle_tv:
                // Cancel follows the same route as a successful login: type 1 returns to the
                // caller, anything else opens HomeActivity.
                if (type == 1) {
                    finish();
                } else {
                    toMain();
                }

                break;

            case R.id.wx_yonghuxieyi_tv:
                toOther("1");
                break;
            case R.id.wx_yinsizhengce_tv:
                toOther("2");
                break;

            case R.id.wx_gouxuan_iv:
                // Each tap flips the agreement flag and swaps the checkbox icon to match.
                isSelect = !isSelect;
                setImage();
                break;
        }
    }

    private void setImage() {
        if (isSelect) {
            ivSelect.setImageResource(R.mipmap.ic_wx_select);
        } else {
            ivSelect.setImageResource(R.mipmap.ic_wx_normal);
        }
    }

    /**
     * 添加用户协议 隐私政策
     */
    private void toOther(String type) {
        // The string type, "1" from the agreement link and "2" from the privacy link, is passed to
        // WebActivity as its type extra.
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    public void toLogin() {
        // Device identifiers cached in SharePManager are read here and sent with spaces stripped;
        // device_id reuses the IMEI value.
        String user_MODEL = SharePManager.getUSER_MODEL();
        String user_MAC = SharePManager.getUSER_MAC();
        String user_ANDROID = SharePManager.getUSER_ANDROID();
        String user_IMEI = SharePManager.getUSER_IMEI();
        String user_IMEI1 = SharePManager.getUSER_IMEI1();
        // The loading dialog opens before the request, and each of the three callbacks dismisses
        // it.
        showLoad();
        oaid = SharePManager.getUSER_OAID();

        Map<String, String> map = new HashMap<>();
        map.put("unionid", SharePManager.getCACHED_WX_UNIONID());//	 是	微信用户唯一识别码
        map.put("openid", SharePManager.getCACHED_WX_OPPENID());//	 微信openid
        map.put("wechat_photo", SharePManager.getCachedUserHead());//	否	微信头像
        map.put("nick_name", SharePManager.getCachedUsername());//	否	用户昵称
        map.put("versions", getString(R.string.update_version));
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("device", "android");
        map.put("imei", StringUtil.toVoidNull(user_IMEI).replace(" ", ""));//安卓imei
        map.put("imei1", StringUtil.toVoidNull(user_IMEI1).replace(" ", ""));//安卓imei1
        map.put("device_id", StringUtil.toVoidNull(user_IMEI).replace(" ", ""));//同IMEI
        map.put("ua", StringUtil.toVoidNull(ua).replace(" ", ""));//系统版本
        map.put("androidid", StringUtil.toVoidNull(user_ANDROID).replace(" ", ""));//安卓ID
        map.put("mac", StringUtil.toVoidNull(user_MAC).replace(" ", ""));//手机MAC
        map.put("phone_model", StringUtil.toVoidNull(user_MODEL).replace(" ", ""));//手机型号
        map.put("oaid", oaid);//OAID

        LogUtil.log("登录参数" + map.toString());
        RxManager manager = new RxManager();
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        retrofitManagers.setHEADER_URL("https://server.example/api/");
        manager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().wxLogin(map), new RxObserverListener<UserBean>() {
            @Override
            public void onSuccess(UserBean bean) {
                // Dismissal requires both a non-null dialog and AppUtil.isDismiss(activity) to
                // allow it.
                if (loading != null && AppUtil.isDismiss(activity)) {
                    loading.dismiss();
                }
                if (bean == null) return;
                // Profiles without a WeChat photo are cached through setLoginInfoNoImage instead
                // of setLoginInfo.
                if (!TextUtils.isEmpty(bean.getWechat_photo())) {
                    LoginCache.setLoginInfo(bean);
                } else {
                    LoginCache.setLoginInfoNoImage(bean);
                }
                if (type == 1) {
                    finish();
                } else {
                    toMain();
                }
                // Runs after finish() or toMain(). It writes its results to SharePManager, so the
                // member flag reaches code that reads getCachedVip, such as showType in
                // ImageGifActivity.
                getIsVip();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (loading != null && AppUtil.isDismiss(activity)) {
                    loading.dismiss();
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                if (loading != null && AppUtil.isDismiss(activity)) {
                    loading.dismiss();
                }
                // Status "1001" produces no toast; any other error status shows the server
                // message, or "失败" when the message is null.
                if (!"1001".equals(errorBean.getStatus())) {
                    ToastHelper.showCenterToast("" + (errorBean.getMessage() != null ? errorBean.getMessage() : "失败"));

                }


            }
        }));

    }


    /**
     * 登录成功获取用户是否是会员
     */
    private void getIsVip() {
        // Stores is_member, time_to and member_type in SharePManager; a null body or an error
        // status changes nothing.
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());//是	用户ID
        map.put("versions", activity.getString(R.string.update_version));
        LogUtil.log(map.toString());
        RxManager manager = new RxManager();
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        retrofitManagers.setHEADER_URL("https://server.example/api/");
        manager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().isVip(map), new RxObserverListener<VipBean>() {
            @Override
            public void onSuccess(VipBean vipBean) {
                if (vipBean == null) return;
                SharePManager.setCachedVip(vipBean.getIs_member());
                SharePManager.setCACHED_VIP_END(vipBean.getTime_to());
                SharePManager.setCACHED_VIP_TYPE(vipBean.getMember_type());
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
            }
        }));
    }


    private void showLoad() {
        loading = new DialogLoading(activity);
        loading.showLoading();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a logged-out user is handled, so coming back to this screen after login does not
        // resend the login request.
        if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            String wx_info = SharePManager.getCACHED_WX_INFO();
            if (!TextUtils.isEmpty(wx_info)) {
                // The cached JSON is cleared before parsing, so each WeChat result is consumed
                // once even if parsing fails.
                SharePManager.setCACHED_WX_INFO("");
                try {
                    JSONObject obj = new JSONObject(wx_info);

                    // getString throws JSONException when a key is missing, which skips toLogin;
                    // the cached info is already cleared by then, so the user has to authorize
                    // again.
                    String nickname = obj.getString("nickname");
                    String headimgurl = obj.getString("headimgurl");
                    String openid = obj.getString("openid");
                    String unionid = obj.getString("unionid");

                    SharePManager.setCACHED_WX_OPPENID(openid);
                    SharePManager.setCACHED_WX_UNIONID(unionid);
                    SharePManager.setCachedUsername(nickname);
                    SharePManager.setCachedUserHead(headimgurl);

                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // toLogin reads the four values just stored, so they must be written before this
                // call.
                toLogin();
            }
        }
    }

    private void toMain() {
        startActivity(new Intent(activity, HomeActivity.class));
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so AUDIO_SERVICE lookups are answered by the application context
        // instead of this activity's context; every other service goes through the normal lookup.
        super.attachBaseContext(new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                if (Context.AUDIO_SERVICE.equals(name)) {
                    return getApplicationContext().getSystemService(name);
                }
                return super.getSystemService(name);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling super.onKeyDown, so the superclass's
        // key-down handling never runs for this screen.
        return false;
    }
}
