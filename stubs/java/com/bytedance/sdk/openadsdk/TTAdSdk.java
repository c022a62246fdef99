// Stand-in for the bytedance (Pangle/CSJ) ad SDK com.bytedance.sdk.openadsdk, which is not served; no ad is ever shown.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static final TTAdManager adManager = new TTAdManager();

    /**
     * Ignores both arguments; the SDK sets itself up from the config here.
     */
    public static void init(Context context, TTAdConfig config) {
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
