package com.draravex.ciyuanlj.base;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.draravex.ciyuanlj.utils.baseutil.AppManager;

/**
 * Registers every screen with AppManager so it can be finished from elsewhere.
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is registered after super.onCreate and removed after super.onDestroy.
        // AppManager therefore holds exactly the screens between those two calls.
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().removeActivity(this);
    }
}
