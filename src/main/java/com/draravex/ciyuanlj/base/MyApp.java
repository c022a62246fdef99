package com.draravex.ciyuanlj.base;

import android.app.Application;
import android.content.Context;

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
        SharePManager.init(this, "ciyuanlj");
        // Screens that only check IS_INIT_SDK expect the ad SDK to be ready in a new process.
        if (SharePManager.getIS_INIT_SDK()) {
            TTAdManagerHolder.init(this);
        }
        Unicorn.init(this, QIYU_APP_KEY, new YSFOptions());
    }
}
