/*
 * Runs the launch screen: on first start it shows a two-step agreement dialog, then picks one of
 * two request paths from stored flags and the READ_PHONE_STATE permission. Each failure or status
 * callback of those requests, and each outcome of the splash ad, ends in gotoMainActivity, which
 * opens HomeActivity. With the permission granted, toJiHuo initialises the ad SDK, collects and
 * stores device identifiers, posts them with channel and version strings, and on error or status
 * loads a splash ad via loadCsjAd. Without it, oaidJiHuo posts only the stored OAID and Android
 * release, blanking the other stored identifiers. SharePManager holds the state shared across
 * these steps: agreement flag, allow flag, OAID and identifiers.
 */
package com.draravex.ciyuanlj.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.base.BaseActivity;
import com.draravex.ciyuanlj.base.DemoHelper;
import com.draravex.ciyuanlj.base.MyApp;
import com.draravex.ciyuanlj.utils.adutil.TTAdManagerHolder;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;
import com.draravex.ciyuanlj.utils.baseutil.LogUtil;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.draravex.ciyuanlj.utils.baseutil.StringUtil;
import com.draravex.ciyuanlj.utils.baseutil.UUIDUtils;
import com.draravex.ciyuanlj.utils.dialogutil.DialogYinSiConfirm;
import com.draravex.ciyuanlj.utils.dialogutil.DialogYinSiZhCe;
import com.draravex.ciyuanlj.utils.netutil.ErrorBean;
import com.draravex.ciyuanlj.utils.netutil.RetrofitManagers;
import com.draravex.ciyuanlj.utils.netutil.RxManager;
import com.draravex.ciyuanlj.utils.netutil.RxObserverListener;
import com.draravex.ciyuanlj.utils.screenutil.DensityUtil;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends BaseActivity implements DemoHelper.AppIdsUpdater {

    public static SplashActivity is;
    /**
     * Holds this same instance, set in onCreate before any helper uses it as a Context.
     */
    private Activity activity;
    private FrameLayout mSplashContainer;
    /**
     * Created only in toJiHuo, and loadCsjAd is reached only from toJiHuo's callbacks, so it is
     * set before use on that path.
     */
    private TTAdNative mTTAdNative;
    /**
     * Android release string, filled in onCreate and sent as the "ua" parameter by both request
     * paths.
     */
    private String ua = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //允许布局延伸到屏幕边界之外
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        setContentView(R.layout.activity_splash);
        activity = this;
        is = this;

        // For example "13" on an Android 13 device; toJiHuo later strips any spaces from it.
        ua = Build.VERSION.RELEASE;
        //设置亮色主题。
        AppUtil.setBarTextColor(activity, true);

        mSplashContainer = (FrameLayout) findViewById(R.id.splash_container);

        // Reset to 0 on each launch of this screen, before any branch runs.
        SharePManager.setCache_Main_Tan(0);
        // Until the agreement flag is stored, only the dialog runs; agreeXieyi then sets the flag,
        // so later launches go straight to the permission check.
        if (!SharePManager.getIS_READ_XIEYI()) {
            showXieYi();
        } else {
            // The permission result is also saved as IS_ALLOW, which SplashSkipActivity reads to
            // decide whether to show an ad at all.
            if (isAllow()) {
                SharePManager.setIS_ALLOW(true);
                toJiHuo();
            } else {
                SharePManager.setIS_ALLOW(false);
                oaidJiHuo();
            }
        }
    }

    /**
     * 检查是否有读取手机状态权限
     *
     * @return boolean
     */
    private boolean isAllow() {
        // Returns true only when READ_PHONE_STATE is granted; any other result from
        // checkSelfPermission gives false.
        boolean isAllow = true;
        int flag = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
        if (flag != PackageManager.PERMISSION_GRANTED) {
            isAllow = false;
        }
        return isAllow;
    }

    /**
     * Agreeing in either the first dialog or the second confirmation leads to agreeXieyi;
     * declining twice reaches onExit, which finishes the activity without opening HomeActivity.
     */
    private void showXieYi() {
        //显示隐私协议弹窗
        DialogYinSiZhCe zhCe = new DialogYinSiZhCe(activity);
        zhCe.showWarn();
        zhCe.setOnClick(new DialogYinSiZhCe.OnClick() {
            @Override
            public void onToMain() {
                agreeXieyi();
            }

            @Override
            public void onShowNext() {
                //显示隐私二次确认
                DialogYinSiConfirm confirm = new DialogYinSiConfirm(activity);
                confirm.showWarn();
                confirm.setOnClick(new DialogYinSiConfirm.OnClick() {
                    @Override
                    public void onToMain() {
                        agreeXieyi();
                    }

                    @Override
                    public void onExit() {
                        finish();
                    }
                });

            }
        });
    }

    private void agreeXieyi() {
        // This activity is passed as the AppIdsUpdater, so an OAID result arrives in onIdsValid
        // and is stored there.
        DemoHelper demo = new DemoHelper(this);
        demo.getDeviceIds(this);
        demo.getDeviceIds(this, true, false,
                false);

        // Set before the OAID check, so the dialogs are not shown again even if the activity
        // finishes next.
        SharePManager.setIS_READ_XIEYI(true);
        String oaid = SharePManager.getUSER_OAID();
        // Read right after the request, so it holds only an OAID already stored; when empty the
        // request step is skipped and HomeActivity opens directly, otherwise oaidJiHuo runs
        // whatever the permission state.
        if (TextUtils.isEmpty(oaid)) {
            gotoMainActivity();
        } else {
            oaidJiHuo();
        }

    }

    /**
     * 加载穿山甲开屏广告
     */
    private void loadCsjAd() {
        // When the SDK-init flag is false no ad is requested and the flow goes straight on to
        // HomeActivity.
        if (SharePManager.getIS_INIT_SDK()) {
            // The accepted image size is the screen's pixel width and height from DensityUtil, so
            // the ad fills the full-screen container.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(getString(R.string.csj_splash_id))
                    .setImageAcceptedSize(DensityUtil.getPXWidth(activity), DensityUtil.getScreenHeightp(activity))
                    .setAdLoadType(TTAdLoadType.PRELOAD)//标注此次的广告请求为预加载
                    .build();

            // Each failure callback here (error, timeout after the 3500 passed as the load
            // timeout, null ad) ends in gotoMainActivity, so the user is not left on the blank
            // splash layout.
            mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
                @Override
                public void onError(int i, String s) {
                    gotoMainActivity();
                    LogUtil.log(i + "错误" + s);
                }

                @Override
                public void onTimeout() {
                    gotoMainActivity();
                }

                @Override
                public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                    // A null ad goes on like a load error.
                    if (ttSplashAd == null) {
                        gotoMainActivity();
                        return;
                    }

                    //获取SplashView
                    View view = ttSplashAd.getSplashView();
                    // The view is added only while the activity is alive; if it is finishing or
                    // the SDK gave no view, the flow moves on to HomeActivity instead.
                    if (view != null && mSplashContainer != null && !SplashActivity.this.isFinishing()) {
                        mSplashContainer.removeAllViews();
                        //把SplashView 添加到ViewGroup中
                        mSplashContainer.addView(view);
                    } else {
                        gotoMainActivity();
                    }

                    //设置SplashView的交互监听器
                    ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                            LogUtil.log("广告点击");
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                        }

                        // Skipping the ad or letting its countdown end both leave for
                        // HomeActivity; a click only logs.
                        @Override
                        public void onAdSkip() {
                            gotoMainActivity();
                        }

                        @Override
                        public void onAdTimeOver() {
                            gotoMainActivity();
                        }
                    });
                    //下载类广告
                    if (ttSplashAd.getInteractionType() == 4) {
                        ttSplashAd.setDownloadListener(new TTAppDownloadListener() {
                            boolean hasShow = false;

                            @Override
                            public void onIdle() {
                                LogUtil.log("onIdle()");

                            }

                            @Override
                            public void onDownloadActive(long totalBytes, long currBytes, String fileName,
                                                         String appName) {
                                if (!hasShow) {
                                    hasShow = true;
                                }
                                LogUtil.log("onDownloadActive()");

                            }

                            @Override
                            public void onDownloadPaused(long totalBytes, long currBytes, String fileName,
                                                         String appName) {
                                LogUtil.log("onDownloadPaused()");

                            }

                            @Override
                            public void onDownloadFailed(long totalBytes, long currBytes, String fileName,
                                                         String appName) {
                                LogUtil.log("onDownloadFailed()");

                            }

                            @Override
                            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                LogUtil.log("onDownloadFinished()");

                            }

                            @Override
                            public void onInstalled(String fileName, String appName) {
                                LogUtil.log("onInstalled()");

                            }
                        });
                    }
                }
            }, 3500);
        }else {
            gotoMainActivity();
        }

    }

    /**
     * Initialises the ad SDK and creates mTTAdNative before the request, because loadCsjAd,
     * reached from the failure callbacks, needs them.
     */
    private void toJiHuo() {
        TTAdManagerHolder.init(MyApp.getMyApp());
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);


        // The identifiers are saved to SharePManager before sending; the OAID is read and written
        // back unchanged.
        String oaid = SharePManager.getUSER_OAID();
        String model = UUIDUtils.getDeviceBrand() + UUIDUtils.getSystemModel();
        String mac = UUIDUtils.getMac(this);
        String android = UUIDUtils.getAndroidId(this);
        // Slots 0 and 1 give two separate IMEI values, stored as USER_IMEI and USER_IMEI1.
        String imei = UUIDUtils.getIMEI(activity, 0);
        String imei1 = UUIDUtils.getIMEI(activity, 1);

        SharePManager.setUSER_ANDROID(android);
        SharePManager.setUSER_MODEL(model);
        SharePManager.setUSER_OAID(oaid);
        SharePManager.setUSER_MAC(mac);
        SharePManager.setCachedDeviceID(imei);
        SharePManager.setUSER_IMEI(imei);
        SharePManager.setUSER_IMEI1(imei1);

        RxManager rxManager = new RxManager();
        Map<String, String> params = new HashMap<String, String>();
        // device_id and id_sys both carry the first IMEI; each value passes through
        // StringUtil.toVoidNull and has every space removed, e.g. brand "Abc" with model "X 2"
        // gives phone_model "AbcX2".
        params.put("device_id", StringUtil.toVoidNull(imei).replace(" ",""));
        params.put("id_sys", StringUtil.toVoidNull(imei).replace(" ",""));
        params.put("oaid", oaid);
        params.put("id_user", SharePManager.getCachedUserid());
        params.put("device", "android");
        params.put("ua", StringUtil.toVoidNull(ua).replace(" ",""));
        params.put("mac", StringUtil.toVoidNull(mac).replace(" ",""));
        params.put("imei", StringUtil.toVoidNull(imei).replace(" ",""));
        params.put("imei1", StringUtil.toVoidNull(imei1).replace(" ",""));
        params.put("androidid", StringUtil.toVoidNull(android).replace(" ",""));
        params.put("phone_model", StringUtil.toVoidNull(model).replace(" ",""));
        // Channel and version come from string resources, so they are fixed per build.
        params.put("qudao", getString(R.string.youmeng_channel));
        params.put("versions", getString(R.string.update_version));
        LogUtil.log("激活参数" + params.toString());
        RetrofitManagers instance = RetrofitManagers.getInstance();
        // The base URL is set on the shared RetrofitManagers instance before the request is built.
        instance.setHEADER_URL("https://api.example/app/");
        // Both onError and onStatus lead to loadCsjAd, so the splash ad follows any error or
        // status callback of this request.
        rxManager.addObserver(instance.doRequest(instance.getRequestService().toJihuo(params), new RxObserverListener<String>() {
            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                loadCsjAd();
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                loadCsjAd();
            }

            @Override
            public void onSuccess(String value) {

            }
        }));
    }

    /**
     * Starts HomeActivity and finishes this one, so back does not return to the splash screen.
     */
    private void gotoMainActivity() {
        Intent intent = new Intent();
        intent.setClass(activity, HomeActivity.class);
        startActivity(intent);
        finish();

    }

    /**
     * Unlike toJiHuo, sends only the stored OAID and the Android release, with every other
     * identifier an empty string, and overwrites the stored identifiers with those empty values.
     */
    private void oaidJiHuo() {
        String oaid = SharePManager.getUSER_OAID();
        String model = "";
        String mac = "";
        String android = "";
        String imei = "";
        String imei1 = "";

        SharePManager.setUSER_ANDROID(android);
        SharePManager.setUSER_MODEL(model);
        SharePManager.setUSER_OAID(oaid);
        SharePManager.setUSER_MAC(mac);
        SharePManager.setCachedDeviceID(imei);
        SharePManager.setUSER_IMEI(imei);
        SharePManager.setUSER_IMEI1(imei1);

        RxManager rxManager = new RxManager();
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", imei);
        params.put("id_sys", imei);
        params.put("oaid", oaid);
        params.put("id_user", SharePManager.getCachedUserid());
        params.put("device", "android");
        params.put("ua", ua);
        params.put("mac", mac);
        params.put("imei", imei);
        params.put("imei1", imei1);
        params.put("androidid", android);
        params.put("phone_model", model);
        params.put("qudao", getString(R.string.youmeng_channel));
        params.put("versions", getString(R.string.update_version));
        LogUtil.log("激活参数" + params.toString());
        RetrofitManagers instance = RetrofitManagers.getInstance();
        instance.setHEADER_URL("https://api.example/app/");
        // Both failure callbacks go straight to HomeActivity; no ad is loaded on this path.
        rxManager.addObserver(instance.doRequest(instance.getRequestService().toJihuo(params), new RxObserverListener<String>() {
            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                gotoMainActivity();
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                gotoMainActivity();
            }

            @Override
            public void onSuccess(String value) {

            }
        }));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the ad view and swapping in view_null clears the splash layout when the
        // activity is destroyed.
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        setContentView(R.layout.view_null);
    }

    @Override
    public void onIdsValid(String oaid) {
        runOnUiThread(() -> {
            SharePManager.setUSER_OAID(oaid);
            LogUtil.log("oaid值" + oaid);
        });
    }
}
