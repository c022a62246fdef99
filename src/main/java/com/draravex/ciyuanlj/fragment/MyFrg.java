/*
 * A profile tab screen: it inflates its layout, looks up its views from the host activity, and
 * sends every tap through one shared listener to feature screens, login, settings, feedback,
 * sharing or support chat. Each time it is shown, the header is refreshed: a logged-in user
 * triggers a membership request whose result is cached in SharePManager and then drawn by
 * setDrawInfo, while a logged-out user gets fixed default texts. The background-change path runs a
 * login check, then a storage permission check, then a one-photo album pick, then a file check,
 * then the crop screen. The support path runs login, then a phone-state permission check, then
 * sends visitor info to Unicorn, and opens the chat only after that succeeds.
 */
package com.draravex.ciyuanlj.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.activity.FeedActivity;
import com.draravex.ciyuanlj.activity.HomeActivity;
import com.draravex.ciyuanlj.activity.LoginActivity;
import com.draravex.ciyuanlj.activity.SetActivity;
import com.draravex.ciyuanlj.activity.VipActivity;
import com.draravex.ciyuanlj.actmenu.FaXingActivity;
import com.draravex.ciyuanlj.actmenu.KoutuCropActivity;
import com.draravex.ciyuanlj.actmenu.ManHuaActivity;
import com.draravex.ciyuanlj.actmenu.ManhuaExamActivity;
import com.draravex.ciyuanlj.actmenu.OldExamActivity;
import com.draravex.ciyuanlj.actmenu.ShangseActivity;
import com.draravex.ciyuanlj.actmenu.XiufuActivity;
import com.draravex.ciyuanlj.base.GlideEngine;
import com.draravex.ciyuanlj.bean.VipBean;
import com.draravex.ciyuanlj.photo.EasyPhotos;
import com.draravex.ciyuanlj.photo.callback.SelectCallback;
import com.draravex.ciyuanlj.photo.models.album.entity.Photo;
import com.draravex.ciyuanlj.utils.TongJiUtil;
import com.draravex.ciyuanlj.utils.adutil.TTAdManagerHolder;
import com.draravex.ciyuanlj.utils.adutil.TTBanneAdUtil;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;
import com.draravex.ciyuanlj.utils.baseutil.LogUtil;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.draravex.ciyuanlj.utils.baseutil.ShareUtils;
import com.draravex.ciyuanlj.utils.baseutil.ToastHelper;
import com.draravex.ciyuanlj.utils.imageutil.ImageUtil;
import com.draravex.ciyuanlj.utils.netutil.DateUtils;
import com.draravex.ciyuanlj.utils.netutil.ErrorBean;
import com.draravex.ciyuanlj.utils.netutil.RetrofitManagers;
import com.draravex.ciyuanlj.utils.netutil.RxManager;
import com.draravex.ciyuanlj.utils.netutil.RxObserverListener;
import com.draravex.ciyuanlj.utils.permission.PermissionUtil;
import com.draravex.ciyuanlj.view.RoundImageView;
import com.qiyukf.nimlib.sdk.RequestCallback;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyFrg extends Fragment{

    /**
     * Host activity, set in onViewCreated; every view lookup, intent and SDK call below uses it,
     * so it is null until then.
     */
    private Activity activity;
    /**
     * Menu entries; initview wires each one to the shared click listener, which dispatches on the
     * view id.
     */
    LinearLayout manhuaFengLay; // 漫画风格
    LinearLayout  huanbgLay;// 换背景
    LinearLayout  huanfaxLay;  // 换发型
    LinearLayout  manhuaFaceLay;// 漫画脸
    LinearLayout  xiufuLay;// 修复老照片
    LinearLayout  shangseLay;// 上色
    LinearLayout  myoldLay;// 老少脸
    LinearLayout  moreLay;// 更多
    //
    private FrameLayout bannerLay;
    /**
     * Passed to TTBanneAdUtil together with bannerLay when the banner loads.
     */
    private RelativeLayout bannerRLay;


    /**
     * Created only in initRewardAd once its date and flag checks pass, and read by loadCsjBannerAd
     * right after.
     */
    private TTAdNative mTTAdNative;

    LinearLayout  userInfoLay; // 头像 昵称 点击判断是否登录
    RoundImageView ivHead;
    TextView tvNickName;
    // 开通vip  点击判断是否登录
    LinearLayout  toVipLay;
    ImageView moreSetIv;
    TextView tvVipType; // vip类型

    LinearLayout feedLay; // 反馈
    LinearLayout kefuLay; // 客服
    LinearLayout shareLay;// 分享
    TextView openVipTv;// vip 按钮  立即开通  立即续费
    TextView tvWarn;// vip 提示
    ImageView vipBiao;// vip  非vip 图标

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.afragment_my, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be stored before initview, which calls findViewById on this activity for every
        // field.
        activity = getActivity();

        initview();

    }

    private void initview() {
        // Lookups search the activity's view tree rather than the view passed to onViewCreated, so
        // these ids must not also appear elsewhere in the activity's layout, or the first match is
        // returned.
        manhuaFengLay=activity.findViewById(R.id.my_manhuafeng_lay);
        huanbgLay=activity.findViewById(R.id.my_huanbg_lay);
        huanfaxLay=activity.findViewById(R.id.my_huanfax_lay);
        manhuaFaceLay=activity.findViewById(R.id.my_cartoonface_lay);
        xiufuLay=activity.findViewById(R.id.my_imgxiufu_lay);
        shangseLay=activity.findViewById(R.id.my_imgshangse_lay);
        myoldLay=activity.findViewById(R.id.my_oldyoung_lay);
        moreLay=activity.findViewById(R.id.my_moremenu_lay);

// 广告相关
        bannerLay = activity.findViewById(R.id.csj_admy_container);
        bannerRLay = activity.findViewById(R.id.csj_myrel_lay);



        userInfoLay=activity.findViewById(R.id.user_info_lay);
        ivHead =activity.findViewById(R.id.iv_head);
        tvNickName = activity.findViewById(R.id.nickname_tv);
        tvVipType = activity.findViewById(R.id.vip_type_tv);
        tvWarn = activity.findViewById(R.id.vip_warn_tv);
        toVipLay=activity.findViewById(R.id.vip_kaitong_lay);
        moreSetIv =activity.findViewById(R.id.set_iv);
        feedLay =activity.findViewById(R.id.feed_lay);
        kefuLay =activity.findViewById(R.id.kefu_lay);
        shareLay =activity.findViewById(R.id.share_lay);

        openVipTv = activity.findViewById(R.id.tv_open_vip);
        vipBiao = activity.findViewById(R.id.vip_show_iv);

        moreSetIv.setOnClickListener(click);
        feedLay.setOnClickListener(click);
        kefuLay.setOnClickListener(click);
        shareLay.setOnClickListener(click);
        toVipLay.setOnClickListener(click);
        userInfoLay.setOnClickListener(click);


        manhuaFengLay.setOnClickListener(click);
        huanbgLay.setOnClickListener(click);
        huanfaxLay.setOnClickListener(click);
        manhuaFaceLay.setOnClickListener(click);
        xiufuLay.setOnClickListener(click);
        shangseLay.setOnClickListener(click);
        myoldLay.setOnClickListener(click);
        moreLay.setOnClickListener(click);

    }

    /**
     * One listener serves every clickable view. Vip, feedback, background change and support first
     * check the cached user id: if it is null or empty, the user is sent to LoginActivity instead.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.set_iv:
                    toIntent(SetActivity.class);
                    break;
                case R.id.vip_kaitong_lay:
                    if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
                        toIntent(LoginActivity.class);
                    } else {
                        toIntent(VipActivity.class);
                    }
                    break;
                case R.id.user_info_lay:
                    // When logged in, tapping the user info row does nothing.
                    if(TextUtils.isEmpty(SharePManager.getCachedUserid())) {
                        toIntent(LoginActivity.class);
                    }
                    break;
                case R.id.feed_lay:
                    if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
                        toIntent(LoginActivity.class);
                    } else {
                        toIntent(FeedActivity.class);
                    }

                    break;
                case R.id.kefu_lay:
                    toKefuService();
                    break;
                case R.id.share_lay:
                    // Opens the share popup with a fixed title and description.
                    new ShareUtils(activity).getPopupWindow(activity,"次元滤镜-多种滤镜 多种效果","操作简单，功能强大的滤镜app,一键制作证件照，一键生成各种滤镜效果。");
                break;
                case R.id.my_manhuafeng_lay://漫画风格
                    toIntent(ManhuaExamActivity.class);
                    break;

                case R.id.my_huanbg_lay://换背景
                     toKouTu();
                     break;
                case R.id.my_huanfax_lay://换发型
                        toIntent(FaXingActivity.class);
                        break;
                case R.id.my_cartoonface_lay://漫画脸
                        toIntent(ManHuaActivity.class);
                        break;
                case R.id.my_imgxiufu_lay://修复老照片
                        toIntent(XiufuActivity.class);
                        break;
                case R.id.my_imgshangse_lay://上色
                        toIntent(ShangseActivity.class);
                        break;
                case R.id.my_oldyoung_lay://老少脸
                        toIntent(OldExamActivity.class);
                        break;

                case R.id.my_moremenu_lay://更多
                        // Calls setCurrent(1) on HomeActivity.is instead of starting an activity.
                        HomeActivity.is.setCurrent(1);
                        break;
            }
        }
    };

        /**
         * Loads the banner only when two conditions hold. The current time must be later than the
         * timestamp parsed from R.string.showtime. Both the IS_ALLOW and IS_INIT_SDK flags must
         * also be true. If showtime parses to a moment later than now, currentTime <= activeTime
         * and nothing loads.
         */
        private void initRewardAd() {    //加载广告


        long currentTime = DateUtils.currentTime();
        long activeTime = DateUtils.dateToStamp(getResources().getString(R.string.showtime));
        if (currentTime > activeTime) {
            if (SharePManager.getIS_ALLOW() && SharePManager.getIS_INIT_SDK()) {
                TTAdManager ttAdManager = TTAdManagerHolder.get();
                // Permission handling is requested before the native ad object is created and the
                // banner is loaded.
                TTAdManagerHolder.get().requestPermissionIfNecessary(activity);
                mTTAdNative = ttAdManager.createAdNative(activity);
                loadCsjBannerAd();
            }
        }
    }

    private void loadCsjBannerAd() {
        String bannerId = getString(R.string.my_banner_id);
        // The banner id comes from resources, and the util gets both containers plus the ad object
        // created above.
        new TTBanneAdUtil(activity, bannerLay, bannerRLay, mTTAdNative).loadExpressAd(bannerId);
    }

    private void toKouTu() {
        if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            toIntent(LoginActivity.class);
        } else {
            // Records a "pre_koutu" menu click before the permission step, so the event is logged
            // even if the user later refuses.
            TongJiUtil.clickMenu(activity,"pre_koutu");

            initPermission();
        }
    }

    private void initPermission() {
        //  检查存储权限，未授予则申请
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {

                @Override
                public void onSucceed() {  // 允许
                    chooseImage();
                }

                @Override
                public void onFailed(boolean never) { // 拒绝
                    // The never flag is ignored, so the same toast appears whether or not the user
                    // chose not to be asked again.
                    ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");
                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            chooseImage();
        }

    }

    private void chooseImage( ) {
        // The fragment, not the activity, is passed in, so the album result comes back to this
        // fragment. The count of 1 limits selection to a single photo.
        EasyPhotos.createAlbum(MyFrg.this, false,false, GlideEngine.getInstance())
                .setPuzzleMenu(false)
                .setCount(1)
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        // Only the first photo's path is used, matching the count of 1 set above.
                        toNext(photos.get(0).path);
                    }
                    @Override
                    public void onCancel() {
                    }
                });
    }

    private void toNext(String imgpath) {
        // Checks that the picked path still points to a file before launching the crop screen;
        // otherwise the user is asked to pick again.
        if(new File(imgpath).exists()) {
            Intent intent = new Intent(activity, KoutuCropActivity.class);
            // menu_type 0 and is_person 1 are fixed values for this entry point.
            intent.putExtra("menu_type", 0);
            intent.putExtra("is_person", 1);
            intent.putExtra("image_path",imgpath);
            startActivity(intent);
        } else {
            ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
        }
    }

    /**
     * Unlike the background-change path, this never asks for the permission. If READ_PHONE_STATE
     * is not already granted, it only shows a toast.
     */
    private void toKefuService() {
        if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            toIntent(LoginActivity.class);
        } else {
            if (isAllow()) {
                tokefu();
            } else {
                ToastHelper.showCenterToast("未授予获取设备信息权限，无法使用该功能");
            }
        }
    }

    /**
     * Returns true only when READ_PHONE_STATE is currently granted; it never triggers a permission
     * dialog.
     */
    private boolean isAllow() {

       int check = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);

        if (check== PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }
    /**
     * Visitor fields, overwritten on every tokefu call before they are sent.
     */
    private String name = "";
    private String phone = "";
    private String email = "";

    /**
     * Default avatar, replaced by the cached user head in tokefu.
     */
    private String pic = "https://avatar.example/default/132";

    private void tokefu() {
        //初始化访客信息
        email = getString(R.string.app_name)+"_android";
        // The cached username fills both the name and the phone fields.
        name  = phone = SharePManager.getCachedUsername();

        pic = SharePManager.getCachedUserHead();

        final YSFUserInfo ysfUserInfo = new YSFUserInfo();
        // Reaching here implies a non-empty cached user id, because toKefuService returns to login
        // otherwise.
        ysfUserInfo.userId =  SharePManager.getCachedUserid(); // userid 有值就说明是登录用户

        // 访客信息，展示给客服
        ysfUserInfo.data =  "[{\"key\":\"real_name\",\"value\":" + JSONObject.quote(name) + "},"
                            + "{\"key\":\"mobile_phone\",\"value\":" + JSONObject.quote(phone) + "},"
                            + "{\"key\":\"email\",\"value\":" + JSONObject.quote(email) + "},"
                            + "{\"key\":\"avatar\",\"value\":" + JSONObject.quote(pic) + "}"
                            + "]";
        // The chat opens only from onSuccess. The failure and exception callbacks are empty, so on
        // error the tap ends silently.
        Unicorn.setUserInfo(ysfUserInfo, new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                startKeFu();
            }

            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onException(Throwable exception) {

            }
        });
    }

    private void startKeFu() {
        // Builds the consult source from fixed identifiers and opens the service screen titled
        // 在线咨询.
        ConsultSource source = new ConsultSource("main_four", "我的", "customg");
        Unicorn.openServiceActivity(activity, "在线咨询", source);
    }

    /**
     * Every launch through here carries the extra type=1, including login, settings and feedback.
     */
    private void toIntent(Class toClass) {
        Intent intent = new Intent(activity, toClass);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    /**
     * Logged-out users get the default texts and placeholder head, but vipBiao is left unchanged
     * in that branch. Logged-in users are drawn only when AppUtil.isDismiss(activity) returns
     * true; otherwise no view is touched.
     */
    private void setDrawInfo() {
        if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            openVipTv.setText("立即开通");
            tvNickName.setText("点击登录");
            tvWarn.setText("您当前未开通会员");
            tvVipType.setText("普通用户");
            ImageUtil.loadImg(activity, R.mipmap.ic_head_img,
                    ivHead);
        } else {
            if (AppUtil.isDismiss(activity)) {
                ImageUtil.loadImg(activity,SharePManager.getCachedUserHead(), ivHead);
                tvNickName.setText(SharePManager.getCachedUsername());
                if (SharePManager.getCachedVip() == 1) {
                    vipBiao.setImageResource(R.mipmap.ic_wode_vip);
                    // Shows the cached end value followed by 到期, which getIsVip writes just before
                    // calling this.
                    tvWarn.setText(SharePManager.getCACHED_VIP_END() + "到期");
                    tvVipType.setText("VIP会员");
                    openVipTv.setText("立即续费");
                } else {
                    vipBiao.setImageResource(R.mipmap.ic_wode_unvip);
                    openVipTv.setText("立即开通");
                    tvWarn.setText("您当前未开通会员");
                    tvVipType.setText("普通用户");
                }
            }
        }

    }

    /**
     * Posts the user id and the version string from resources to the membership endpoint. The base
     * URL is set on the RetrofitManagers instance right before the request is built.
     */
    private void getIsVip() {
        Map<String,String> params = new HashMap<>();
        params.put("id_user",SharePManager.getCachedUserid());
        params.put("versions",getResources().getString(R.string.update_version));
        LogUtil.log(params.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers instance = RetrofitManagers.getInstance();
        instance.setHEADER_URL("https://api.app.example/lvjing_ciyuan/");
        rxManager.addObserver(instance.doRequest(instance.getRequestService().isVip(params), new RxObserverListener<VipBean>() {
            @Override
            public void onSuccess(VipBean bean) {
                // A null bean or an onStatus error leaves both the cache and the header as they
                // were.
                if (bean != null) {
                    // The three cached values are written before setDrawInfo runs, so the redraw
                    // reads the fresh membership state.
                    SharePManager.setCachedVip(bean.getIs_member()); //  设置vip
                    SharePManager.setCACHED_VIP_END(bean.getTime_to());
                    SharePManager.setCACHED_VIP_TYPE(bean.getMember_type());
                    setDrawInfo();
                }
            }

            @Override
            public void onStatus(ErrorBean error) {
            }
        }));
    }
    @Override
    public void onResume() {
        super.onResume();
        // onHiddenChanged is not called on resume, so a visible fragment forwards here to refresh
        // the header. isVisible is false while hidden, so a hidden tab skips the refresh.
        if (isVisible()) {
            onHiddenChanged(false);
        }
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding does nothing; only showing refreshes the header.
        if (!hidden) {
            if (!TextUtils.isEmpty(SharePManager.getCachedUserid())) {
                // For logged-in users, the header updates later when the membership response
                // arrives.
                getIsVip();
            } else {
                // openVipTv is null until initview has run, so this guard skips view updates if
                // the fragment is shown before its views are looked up.
                if (openVipTv != null) {
                    openVipTv.setText("立即开通");
                    tvNickName.setText("点击登录");
                    tvWarn.setText("您当前未开通会员");
                    tvVipType.setText("普通用户");
                    vipBiao.setImageResource(R.mipmap.ic_wode_unvip);
                    ImageUtil.loadImg(activity, R.mipmap.ic_head_img, ivHead);
                }
            }



        }
    }


}
