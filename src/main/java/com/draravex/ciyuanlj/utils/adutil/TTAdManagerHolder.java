/*
 * Starts the ad SDK with a default config and records in SharePManager that it was started; get
 * returns the SDK's ad manager.
 */
package com.draravex.ciyuanlj.utils.adutil;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;

public class TTAdManagerHolder {

    public static void init(Context context) {
        TTAdSdk.init(context, new TTAdConfig.Builder().build());
        SharePManager.setIS_INIT_SDK(true);
    }

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}
