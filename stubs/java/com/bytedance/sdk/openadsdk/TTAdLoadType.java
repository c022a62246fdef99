// Stand-in for the bytedance (Pangle/CSJ) ad SDK com.bytedance.sdk.openadsdk, which is not served; no ad is ever shown.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    PRELOAD
}
