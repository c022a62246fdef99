// Stand-in for the bytedance (Pangle/CSJ) ad SDK com.bytedance.sdk.openadsdk, which is not served; no ad is ever shown.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }

    /**
     * Does nothing here; the SDK asks the user for the permissions its ads need.
     */
    public void requestPermissionIfNecessary(Context context) {
    }
}
