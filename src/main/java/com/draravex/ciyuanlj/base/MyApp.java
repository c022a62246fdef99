/*
 * Sets up process-wide state at start. The static myApp is null until onCreate runs, and
 * getContext and getMyApp return it. The preferences store is opened first, then the ad SDK is
 * started if the stored flag says so, and then Unicorn. Last, a lifecycle counter is registered
 * that opens SplashSkipActivity on a warm return.
 */
package com.draravex.ciyuanlj.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.draravex.ciyuanlj.activity.SplashSkipActivity;
import com.draravex.ciyuanlj.utils.adutil.TTAdManagerHolder;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFOptions;

public class MyApp extends Application {
    private static final String QIYU_APP_KEY = "";
    private static MyApp myApp;

    public static Context getContext() {
        return myApp;
    }

    public static MyApp getMyApp() {
        return myApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        myApp = this;
        // Must run before the IS_INIT_SDK read just below.
        SharePManager.init(this, "ciyuanlj");
        // Screens that only check IS_INIT_SDK expect the ad SDK to be ready in a new process.
        if (SharePManager.getIS_INIT_SDK()) {
            TTAdManagerHolder.init(this);
        }
        Unicorn.init(this, QIYU_APP_KEY, new YSFOptions());
        registerActivityLifecycleCallbacks(new ForegroundSplash());
    }

    /**
     * Back in the foreground after all screens were stopped: shows the warm-start splash ad unless
     * the app itself left for the camera, gallery, WeChat or payment (IS_OPEN_CAMERA), then clears
     * that flag.
     */
    private static class ForegroundSplash implements ActivityLifecycleCallbacks {
        /**
         * Activities started but not yet stopped; 0 means none is visible.
         */
        private int startedActivities;
        /**
         * Starts false, so the very first start of a cold launch opens no splash.
         */
        private boolean inBackground;

        @Override
        public void onActivityStarted(Activity activity) {
            // The post-increment tests the count before this start; going 0 to 1 after a real stop
            // counts as a return from the background.
            if (startedActivities++ == 0 && inBackground) {
                inBackground = false;
                if (!SharePManager.getIS_OPEN_CAMERA()) {
                    activity.startActivity(new Intent(activity, SplashSkipActivity.class));
                }
                // Cleared on every return, so one camera or payment trip suppresses just one
                // splash.
                SharePManager.setIS_OPEN_CAMERA(false);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // A rotation also drops the count to 0 between the old stop and the new start;
            // isChangingConfigurations keeps that from counting as going to the background.
            if (--startedActivities == 0 && !activity.isChangingConfigurations()) {
                inBackground = true;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
