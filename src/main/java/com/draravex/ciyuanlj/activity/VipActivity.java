/*
 * Shows the membership purchase screen: it loads price specs from the server into a horizontal
 * list, lets the user pick a spec and WeChat or Alipay, and starts the matching payment flow. The
 * selection lives in payUseBean and payMethod, which every pay path reads. WeChat goes through
 * getWxConfig and then toPayPre, and a cached outcome flag is read back later in onResume. Alipay
 * runs PayTask on a worker thread and posts the parsed status to mHandler on the main thread.
 * After success, getIsVip refreshes the cached membership and the badge, and the back key may
 * first show a retention dialog to non-members.
 */
package com.draravex.ciyuanlj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.adapter.GuiGeAdapter;
import com.draravex.ciyuanlj.adapter.PingjiaAdapter;
import com.draravex.ciyuanlj.base.BaseActivity;
import com.draravex.ciyuanlj.bean.PayBean;
import com.draravex.ciyuanlj.bean.PingJiaBean;
import com.draravex.ciyuanlj.bean.VipBean;
import com.draravex.ciyuanlj.bean.WxPayBean;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;
import com.draravex.ciyuanlj.utils.baseutil.CacheShare;
import com.draravex.ciyuanlj.utils.baseutil.LogUtil;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.draravex.ciyuanlj.utils.baseutil.ToastHelper;
import com.draravex.ciyuanlj.utils.baseutil.UserInfoSp;
import com.draravex.ciyuanlj.utils.dialogutil.DialogLoading;
import com.draravex.ciyuanlj.utils.dialogutil.DialogVip;
import com.draravex.ciyuanlj.utils.dialogutil.PaySucDialog;
import com.draravex.ciyuanlj.utils.netutil.ErrorBean;
import com.draravex.ciyuanlj.utils.netutil.RetrofitManagers;
import com.draravex.ciyuanlj.utils.netutil.RxManager;
import com.draravex.ciyuanlj.utils.netutil.RxObserverListener;
import com.draravex.ciyuanlj.view.MyListView;
import com.draravex.ciyuanlj.wxpay.PrepayIdInfo;
import com.draravex.ciyuanlj.wxpay.WXPayUtils;
import com.draravex.ciyuanlj.wxpay.WeiXinConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VipActivity extends BaseActivity {
    /**
     * Kept as a field so the anonymous listeners, dialogs and the pay thread can use this activity
     * as their context.
     */
    private Activity activity;
    TextView tvIsVip;
    ImageView ivVipBiao;
    private ImageView ivWechat, ivAliPay;
    RecyclerView guigeView;
    TextView shijiTv;
    MyListView myListView;
    GuiGeAdapter payAdapter;
    /**
     * The spec list last loaded. onItemClick indexes into it, so it must stay the same list the
     * adapter shows.
     */
    private List<PayBean> pieceData;
    /**
     * The spec currently highlighted in the list. It is used only to show its price.
     */
    private PayBean chooseBean;
    /**
     * The first spec of the loaded list. back() uses it both as the sign that specs loaded and as
     * the offer in the retention dialog.
     */
    private PayBean tanBean;
    /**
     * The spec that payment actually uses. It stays null until specs load, and while it is null
     * payfinalMethod shows a prompt instead of paying.
     */
    private PayBean payUseBean;
    /**
     * Starts at 0 because int fields default to zero, so WeChat is used until the Alipay row is
     * tapped.
     */
    private int payMethod;
    //0微信1阿里
    DialogLoading switchLoading;
    /**
     * Set to 1 once the retention dialog has been shown, so the next back press finishes instead
     * of showing the dialog again.
     */
    private int show;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The translucent status flag is added before setContentView so the layout is drawn under
        // the status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_vip);
        activity = this;
        AppUtil.setBarTextColor(this, true);
        initView();
    }


    private void initView() {
        tvIsVip = findViewById(R.id.is_vip_tv);
        ivVipBiao = findViewById(R.id.iv_vip_biao);
        TextView xieyiTv = findViewById(R.id.yonghuxieyi_tv);
        TextView zhengceTv = findViewById(R.id.yinsizhengce_tv);
        RelativeLayout weixinLay = findViewById(R.id.weixin_lay);
        RelativeLayout zfbLay = findViewById(R.id.zfb_lay);
        ivWechat = findViewById(R.id.wechat_select);
        ivAliPay = findViewById(R.id.ali_select);
        guigeView = findViewById(R.id.pay_guige_view);
        shijiTv = findViewById(R.id.pay_piece_tv);
        LinearLayout payBotLay = findViewById(R.id.pay_bottom_lay);
        ImageView backIv = findViewById(R.id.back_iv);
        myListView = findViewById(R.id.pingjia_view);
        xieyiTv.setOnClickListener(click);
        zhengceTv.setOnClickListener(click);
        backIv.setOnClickListener(click);
        weixinLay.setOnClickListener(click);
        payBotLay.setOnClickListener(click);
        zfbLay.setOnClickListener(click);

        // The horizontal layout manager is attached here, before getPayGuiGe's callback sets the
        // adapter.
        setHLayoutManager();
        getPayGuiGe();
        initPingData();
        // The badge first reflects the cached membership value. onResume then calls getIsVip,
        // which overwrites that value with the server's answer.
        if (SharePManager.getCachedVip() == 1) {
            ivVipBiao.setImageResource(R.mipmap.ic_vip_vip);
            tvIsVip.setText(SharePManager.getCACHED_VIP_END() + "到期");

        } else {
            ivVipBiao.setImageResource(R.mipmap.ic_vip_unvip);
            tvIsVip.setText("您暂未开通会员");
        }
    }

    /**
     * Fills the review list with five fixed entries built in code. Nothing here comes from the
     * server.
     */
    private void initPingData() {
        List<PingJiaBean> pingData=new ArrayList<>();
        PingJiaBean bean1=new PingJiaBean();
        bean1.setImg_head(R.mipmap.vip_ping_1);
        bean1.setLay_bg(R.drawable.lay_pingjia1_solid);
        bean1.setName("小雨点");
        bean1.setContent("照片修复和照片上色功能真的超赞，我用这俩功能修复和上色好爷爷的照片，眼泪一下子就上来了，满满的回忆，特别的真实～");
        PingJiaBean bean2=new PingJiaBean();
        bean2.setImg_head(R.mipmap.vip_ping_2);
        bean2.setLay_bg(R.drawable.lay_pingjia2_solid);
        bean2.setName("阿杰");
        bean2.setContent("通过换发型的功能挑选适合我的发型，终于不用为挑选发型发愁了，哈哈哈。");
        PingJiaBean bean3=new PingJiaBean();
        bean3.setImg_head(R.mipmap.vip_ping_3);
        bean3.setLay_bg(R.drawable.lay_pingjia3_solid);
        bean3.setName("青青");
        bean3.setContent("这个抠图换背景的背景素材种类很多，有很多背景素材可以供自己选择。");
        PingJiaBean bean4=new PingJiaBean();
        bean4.setImg_head(R.mipmap.vip_ping_4);
        bean4.setLay_bg(R.drawable.lay_pingjia4_solid);
        bean4.setName("七颗星星");
        bean4.setContent("这个时光滤镜竟然可以让我看到小时候的样子，真是梦回童年啊");
        PingJiaBean bean5=new PingJiaBean();
        bean5.setImg_head(R.mipmap.vip_ping_5);
        bean5.setLay_bg(R.drawable.lay_pingjia5_solid);
        bean5.setName("晚风");
        bean5.setContent("这个卡通漫画风的功能用来发圈非常不错，社恐人群可以试一下，卡通漫画的非常二次元了，可爱好看～");
        pingData.add(bean1);
        pingData.add(bean2);
        pingData.add(bean3);
        pingData.add(bean4);
        pingData.add(bean5);
        PingjiaAdapter adapter=new PingjiaAdapter(activity,pingData);
        myListView.setAdapter(adapter);
    }

    /**
     * Each call creates a new dialog and replaces switchLoading, so only the latest dialog can be
     * dismissed through the field.
     */
    private void showLoad() {
        switchLoading = new DialogLoading(activity);
        switchLoading.showLoading();
    }

    //获取支付规格----------------------------------------------------------------
    private void getPayGuiGe() {
        showLoad();
        Map<String, String> params = new HashMap<>();
        params.put("id_user", SharePManager.getCachedUserid());
        params.put("qudao", getString(R.string.youmeng_channel));
        params.put("versions", getString(R.string.update_version));
        LogUtil.log("支付规格参数" + params.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        // Every request in this class sets the base URL on the shared RetrofitManagers instance
        // right before building the call, so it does not rely on whatever URL was set last.
        managers.setHEADER_URL("https://service.example/lvjing_ciyuan/");
        rxManager.addObserver(managers.doRequest(managers.getRequestService().getPayGuiGe(params), new RxObserverListener<List<PayBean>>() {
            @Override
            public void onSuccess(List<PayBean> b) {
                // A null or empty list leaves payUseBean null, so tapping pay only shows the
                // select prompt.
                if (b != null && !b.isEmpty()) {
                    setGuiGData(b);
                }
            }

            @Override
            public void onStatus(ErrorBean resultBean) {

            }
            @Override
            public void onComplete() {
                super.onComplete();
                // The loader is dismissed in both onComplete and onError, so it closes whichever
                // way the request ends.
                if (switchLoading != null) {
                    switchLoading.dismiss();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (switchLoading != null) {
                    switchLoading.dismiss();
                }
            }
        }));
    }

    private void setHLayoutManager() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        guigeView.setLayoutManager(linearLayoutManager);
        // With no item animator, re-selecting a spec redraws the items without change animations.
        guigeView.setItemAnimator(null);
        guigeView.setNestedScrollingEnabled(true);
        guigeView.setHasFixedSize(true);
        guigeView.setFocusable(false);
    }

    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each clickable view wired in initView is routed here by its id. Ids not listed do
            // nothing.
            switch (view.getId()) {
                case R.id.yonghuxieyi_tv:
                    toIntent("1");
                    break;
                case R.id.yinsizhengce_tv:
                    toIntent("2");
                    break;
                case R.id.back_iv:
                    back();
                    break;
                case R.id.weixin_lay:
                    setSelectImage(0);
                    break;
                case R.id.zfb_lay:
                    setSelectImage(1);
                    break;
                case R.id.pay_bottom_lay:
                    payfinalMethod();

                    break;
            }
        }
    };

    //支付----------------------------------------------------------------------------------
    private void payfinalMethod() {
        // A payMethod of 0 goes to WeChat. Any other value goes to Alipay, which needs only the
        // spec name.
        if (payUseBean != null) {
            if (payMethod == 0) {
                getWxConfig();
            } else {
                buy_member_ai(payUseBean.getGuige_name());
            }
        } else {
            ToastHelper.showCenterToast("请选择服务类型");
        }
    }

    private void getWxConfig() {
        String userid = SharePManager.getCachedUserid();
        Map<String, String> params = new HashMap<>();
        params.put("id_user", userid);
        params.put("versions", activity.getString(R.string.update_version));
        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://service.example/lvjing_ciyuan/");
        rxManager.addObserver(managers.doRequest(managers.getRequestService().getWxConfig(params), new RxObserverListener<WeiXinConfig>() {
            @Override
            public void onSuccess(WeiXinConfig b) {
                // Stores the app id from resources, plus the merchant id and key from the
                // response, in SharePManager before requesting the prepay order.
                if (b != null) {
                    SharePManager.setWX_APP_ID(getString(R.string.wx_id));
                    SharePManager.setWX_SHANGHU_ID(b.getMchid());
                    SharePManager.setWX_ZHIFU_KEY(b.getKey());
                    toPayPre(b.getId_sys_wx_config());

                }
            }

            @Override
            public void onStatus(ErrorBean b) {
                String eCode = b.getStatus();
                // Status "1002" makes it call itself again with the same parameters. Other
                // statuses are ignored.
                if ("1002".equals(eCode)) {
                    getWxConfig();
                }
            }

        }));
    }

    /**
     * 微信支付预付单
     */
    private void toPayPre(String id_sys_wx_config) {
        // payUseBean is read again here, so the spec paid for is the one selected when this
        // callback runs, not the one selected when the button was tapped.
        String userid = SharePManager.getCachedUserid();
        Map<String, String> params = new HashMap<>();
        params.put("id_user", userid);
        params.put("guige_name", payUseBean.getGuige_name());
        params.put("id_sys_wx_config", id_sys_wx_config);
        params.put("openid", SharePManager.getCACHED_WX_OPPENID());
        params.put("qudao", activity.getString(R.string.youmeng_channel));
        params.put("device", "android");
        params.put("versions", activity.getString(R.string.update_version));
        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://service.example/lvjing_ciyuan/");
        rxManager.addObserver(managers.doRequest(managers.getRequestService().toPrePay(params), new RxObserverListener<PrepayIdInfo>() {
            @Override
            public void onSuccess(PrepayIdInfo b) {
                if (b != null) {
                    // The order number is kept in orderNum. The user, order, spec name and
                    // discounted amount are saved through UserInfoSp before WXPayUtils.Pay starts
                    // the payment.
                    orderNum = b.getOrderNo();
                    WxPayBean payBean = new WxPayBean();
                    payBean.setUserid(SharePManager.getCachedUserid());
                    payBean.setOrderid(orderNum);
                    payBean.setItem(payUseBean.getGuige_name());
                    payBean.setAmount(payUseBean.getZhekou_money());
                    UserInfoSp.putObject(activity, payBean);
                    WXPayUtils wxPayUtils = new WXPayUtils();
                    wxPayUtils.Pay(b.getOrderNo(), b.getNonce_str());
                }
            }

            @Override
            public void onStatus(ErrorBean b) {
                String eCode = b.getStatus();
                if ("1002".equals(eCode)) {
                    ToastHelper.showCenterToast("支付失败，请重试");
                }
            }

        }));
    }

    /**
     * The last order reference. For WeChat it is the order number; for Alipay it is the whole
     * order string returned by the server.
     */
    private String orderNum = "";

    /**
     * 阿里支付----------------------------------------------
     */
    private void buy_member_ai(String guige_name) {
        Map<String, String> params = new HashMap<>();
        params.put("id_user", SharePManager.getCachedUserid());
        params.put("guige_name", guige_name);
        params.put("openid", SharePManager.getCACHED_WX_OPPENID());
        params.put("qudao", getString(R.string.youmeng_channel));
        params.put("versions", getString(R.string.update_version));
        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://service.example/lvjing_ciyuan/");
        rxManager.addObserver(managers.doRequest(managers.getRequestService().buy_member_ai(params), new RxObserverListener<String>() {

            @Override
            public void onSuccess(String response) {
                // An empty response starts no payment and shows nothing to the user.
                if (!TextUtils.isEmpty(response)) {
                    orderNum = response;
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(activity);
                            String result = alipay.pay(response, true);
                            if (!TextUtils.isEmpty(result)) {
                                // For a result such as resultStatus={9000};memo={};result={...},
                                // the segment containing resultStatus becomes 9000 once the prefix
                                // and closing brace are removed. If no segment matches, the full
                                // raw string is kept and the handler treats it as a failure.
                                String[] split_results = result.split(";");
                                if (split_results != null && split_results.length > 0) {
                                    for (int i = 0; i < split_results.length; i++) {
                                        if (split_results[i].indexOf("resultStatus") != -1) {
                                            result = split_results[i].replace("resultStatus={", "").replace("}", "");
                                            break;
                                        }
                                    }
                                }
                            } else {
                                // An empty result is replaced by "500". That code matches none of
                                // the handler's cases, so the failure toast is shown.
                                result = "500";
                            }
                            // The status is sent back as a message with what 191 because the
                            // dialog and toasts must run on the main thread, not on this worker.
                            Message msg = new Message();
                            msg.what = 191;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };

                    // 必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
            }

            @Override
            public void onStatus(ErrorBean resultBean) {

            }

        }));
    }

    /**
     * The no-argument Handler constructor runs while the activity is built on the main thread, so
     * handleMessage runs on the main looper.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 191:
                    String resultSucCode = (String) msg.obj;
                    // Code 9000 shows the success dialog, whose button finishes the activity. It
                    // also refreshes membership through getIsVip.
                    if (TextUtils.equals(resultSucCode, "9000")) {
                        PaySucDialog paySucDialog = new PaySucDialog(activity);
                        paySucDialog.showInfo();
                        paySucDialog.setOnClick(new PaySucDialog.OnClick() {
                            @Override
                            public void onClick() {
                                finish();
                            }
                        });
                        getIsVip();
                    } else if (TextUtils.equals(resultSucCode, "8000")) {
                        // 支付结果确认中
                        ToastHelper.showCenterToast("支付结果确认中");

                    } else if (TextUtils.equals(resultSucCode, "6001")) {
                        // 支付取消
                        ToastHelper.showCenterToast("取消支付");

                    } else {
                        // 其他值就可以判断为支付失败，
                        // 或者是支付结果未知
                        ToastHelper.showCenterToast("支付失败");
                    }
                    break;
                // Any other message id is also reported as a failure.
                default:
                    ToastHelper.showCenterToast("支付失败");
                    break;
            }
            // This runs after every message, whatever the result was.
            SharePManager.setIS_OPEN_CAMERA(true);
        }
    };

    /**
     * Asks the server for membership and writes is_member, the end time and the type into
     * SharePManager. It then redraws the badge from the cache with the same rule that initView
     * uses.
     */
    private void getIsVip() {
        Map<String, String> params = new HashMap<>();
        params.put("id_user", SharePManager.getCachedUserid());
        params.put("versions", activity.getString(R.string.update_version));
        LogUtil.log(params.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://service.example/lvjing_ciyuan/");
        rxManager.addObserver(managers.doRequest(managers.getRequestService().isVip(params), new RxObserverListener<VipBean>() {
            @Override
            public void onSuccess(VipBean b) {
                if (b != null) {
                    SharePManager.setCachedVip(b.getIs_member());
                    SharePManager.setCACHED_VIP_END(b.getTime_to());
                    SharePManager.setCACHED_VIP_TYPE(b.getMember_type());
                    if (SharePManager.getCachedVip() == 1) {
                        ivVipBiao.setImageResource(R.mipmap.ic_vip_vip);
                        tvIsVip.setText(SharePManager.getCACHED_VIP_END() + "到期");

                    } else {
                        ivVipBiao.setImageResource(R.mipmap.ic_vip_unvip);
                        tvIsVip.setText("您暂未开通会员");
                    }
                }
            }

            @Override
            public void onStatus(ErrorBean b) {
            }

        }));
    }

    /**
     * WebActivity receives the flag as the "type" extra. The yonghuxieyi text passes "1" and the
     * yinsizhengce text passes "2".
     */
    private void toIntent(String flag) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("type", flag);
        startActivity(intent);
    }

    /**
     * Sets payUseBean to the given spec, so confirming in the dialog pays for that spec even if
     * another one was selected in the list. Cancelling the dialog finishes the activity.
     */
    private void showVipDialog(PayBean payBean) {
        payUseBean = payBean;
        DialogVip dialogVip = new DialogVip(activity);
        dialogVip.showWarn(payBean);
        show = 1;
        dialogVip.setOnClick(new DialogVip.OnClick() {
            @Override
            public void onClick() {
                payfinalMethod();
            }

            @Override
            public void onCancle() {
                finish();
            }
        });
    }

    //支付规格----------------------------------------------------------------------
    private void setGuiGData(List<PayBean> adapterData) {
        // Expects a non-empty list, which the caller checks. The first spec is highlighted and
        // becomes the chosen, paid-for and retention spec all at once.
        this.pieceData = adapterData;
        payAdapter = new GuiGeAdapter(activity, adapterData);
        guigeView.setAdapter(payAdapter);
        PayBean payBean = adapterData.get(0);
        payAdapter.setSelect(0);
        tanBean = payBean;
        chooseBean = payBean;
        payUseBean = payBean;
        if (chooseBean != null) {
            // The price label shows the discounted amount with a currency sign in front.
            shijiTv.setText("￥" + chooseBean.getZhekou_money());
        }
        payAdapter.setOnItemClick(new GuiGeAdapter.OnItemClick() {
            @Override
            public void onItemClick(int i) {
                // Tapping item i moves the highlight and makes pieceData[i] both the shown price
                // and the spec paid for, while tanBean stays the first spec. For example, tapping
                // index 2 of three specs shows that spec's discounted price.
                payAdapter.setSelect(i);
                chooseBean = pieceData.get(i);
                payUseBean = chooseBean;
                shijiTv.setText("￥" + chooseBean.getZhekou_money());
            }
        });
    }


    private void setSelectImage(int index) {
        // Only 0 and 1 change anything. Any other index leaves the current method and icons
        // unchanged.
        if (index == 0) {
            payMethod = 0;
            ivWechat.setImageResource(R.mipmap.ic_pay_select);
            ivAliPay.setImageResource(R.mipmap.ic_pay_normal);
        } else if (index == 1) {
            payMethod = 1;
            ivWechat.setImageResource(R.mipmap.ic_pay_normal);
            ivAliPay.setImageResource(R.mipmap.ic_pay_select);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String userid = SharePManager.getCachedUserid();
        // Nothing in this method runs without a cached user id.
        if (!TextUtils.isEmpty(userid)) {
            // Reads a payment outcome cached under payciyuan/payrescy, with "error" as the
            // default. The values "succesful", "fail" and "cancle" each show their message and are
            // then reset to "error", so a later resume does not show them again.
            String payResult = CacheShare.getValue(activity, "payciyuan", "payrescy", "error");
            if ("succesful".equals(payResult)) {
                SharePManager.setIS_OPEN_CAMERA(true);
                PaySucDialog paySucDialog = new PaySucDialog(activity);
                paySucDialog.showInfo();
                paySucDialog.setOnClick(new PaySucDialog.OnClick() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                });
                CacheShare.putValue(activity, "payciyuan", "payrescy", "error");

            } else if ("fail".equals(payResult)) {
                SharePManager.setIS_OPEN_CAMERA(true);
                ToastHelper.showCenterToast("支付失败");
                CacheShare.putValue(activity, "payciyuan", "payrescy", "error");
            } else if ("cancle".equals(payResult)) {
                SharePManager.setIS_OPEN_CAMERA(true);
                ToastHelper.showCenterToast("取消支付");
                CacheShare.putValue(activity, "payciyuan", "payrescy", "error");
            }
            // Membership is refreshed on every resume that has a user id, whether or not a payment
            // outcome was found.
            getIsVip();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key goes through back() so that the retention dialog can be shown.
        back();
    }


    /**
     * Non-members whose specs have loaded see the retention dialog on the first back. The next
     * back, with show at 1, finishes and resets show. Members, and screens whose specs never
     * loaded, finish right away.
     */
    private void back() {
        if (tanBean != null) {
            if (SharePManager.getCachedVip() == 0) {
                if (show == 1) {
                    finish();
                    show = 0;
                } else {
                    showVipDialog(tanBean);
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the status bar colour to white once the activity is destroyed.
        AppUtil.setStatusBarColor(activity, R.color.white);
    }
}
