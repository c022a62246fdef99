/*
 * Shows one splash ad over whatever screen opened it, then finishes, returning to the screen
 * below. It reuses the ad SDK set up elsewhere, creating only an ad loader, and needs both the
 * stored allow flag, written by SplashActivity from the READ_PHONE_STATE check, and the SDK-init
 * flag; if either is false it finishes at once. Every ad outcome (error, timeout, null ad, missing
 * view, skip or countdown end) leads to finishActivity.
 */
package com.draravex.ciyuanlj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.base.BaseActivity;
import com.draravex.ciyuanlj.utils.adutil.TTAdManagerHolder;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;
import com.draravex.ciyuanlj.utils.baseutil.LogUtil;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.draravex.ciyuanlj.utils.screenutil.DensityUtil;

public class SplashSkipActivity extends BaseActivity {
    private Activity activity;
    private FrameLayout mSplashContainer;
    private TTAdNative mTTAdNative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //允许布局延伸到屏幕边界之外
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        setContentView(R.layout.activity_splash_skip);
        activity = this;

        AppUtil.setBarTextColor(this, true);

        mSplashContainer = (FrameLayout) findViewById(R.id.splash_container);
        // Both flags must be true before mTTAdNative is created; otherwise it stays null, and
        // loadCsjAd is called only on this branch.
        if (SharePManager.getIS_ALLOW()) {
            if (SharePManager.getIS_INIT_SDK()) {
                mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
                loadCsjAd();
            } else {
                finish();
            }
        } else {
            finish();
        }

    }


    /**
     * 加载穿山甲开屏广告
     */
    private void loadCsjAd() {
        // Re-checks the flag already tested in onCreate; when false the activity just finishes.
        if (SharePManager.getIS_INIT_SDK()) {
            // Same slot as the launch screen: full-screen pixel size and preload type, with 3500
            // passed below as the load timeout.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(getString(R.string.csj_splash_id))
                    .setImageAcceptedSize(DensityUtil.getPXWidth(activity), DensityUtil.getScreenHeightp(activity))
                    .setAdLoadType(TTAdLoadType.PRELOAD)//标注此次的广告请求为预加载
                    .build();

            // Unlike SplashActivity, each failure here only finishes this activity; no other
            // screen is started.
            mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
                @Override
                public void onError(int i, String s) {
                    finishActivity();
                    LogUtil.log(i + "错误" + s);
                }

                @Override
                public void onTimeout() {
                    finishActivity();
                }

                @Override
                public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                    // A null ad finishes like a load error.
                    if (ttSplashAd == null) {
                        finishActivity();
                        return;
                    }

                    //获取SplashView
                    View view = ttSplashAd.getSplashView();
                    // The ad view replaces any earlier child, and only while the activity is not
                    // finishing.
                    if (view != null && mSplashContainer != null && !SplashSkipActivity.this.isFinishing()) {
                        mSplashContainer.removeAllViews();
                        //把SplashView 添加到ViewGroup中
                        mSplashContainer.addView(view);
                    } else {
                        finishActivity();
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

                        // Skip and countdown end both close the screen; clicks only log.
                        @Override
                        public void onAdSkip() {
                            finishActivity();
                        }

                        @Override
                        public void onAdTimeOver() {
                            finishActivity();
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
            finishActivity();
        }

    }


    /**
     * Single exit point for the ad callbacks; it only calls finish.
     */
    private void finishActivity() {
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the ad view and swaps the content to view_null when the activity is destroyed.
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        setContentView(R.layout.view_null);
    }


}
