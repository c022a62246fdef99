/*
 * Opens the system app-details settings screen for a given package as a result-returning launch
 * from the caller's activity.
 */
package com.draravex.ciyuanlj.photo.utils.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class SettingsUtils {

    /**
     * 跳转到我的应用详情界面
     *
     * @param mActivity
     * @param packageName
     */
    public static void startMyApplicationDetailsForResult(Activity mActivity, String packageName) {
        Uri packageURI = Uri.parse("package:" + packageName);
        // The outcome comes back to the activity's onActivityResult with request code 14.
        mActivity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI), 14);
    }
}
