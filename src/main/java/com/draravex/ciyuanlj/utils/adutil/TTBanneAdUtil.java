/*
 * Requests a banner express ad for one code id and shows the first returned ad's view in the
 * container, replacing whatever was there.
 */
package com.draravex.ciyuanlj.utils.adutil;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

/**
 * Loads one express banner into the container; on error the container is left empty.
 */
public class TTBanneAdUtil {
    private final Activity activity;
    private final FrameLayout container;
    private final TTAdNative adNative;

    public TTBanneAdUtil(Activity activity, FrameLayout container, RelativeLayout wrapper, TTAdNative adNative) {
        this.activity = activity;
        this.container = container;
        this.adNative = adNative;
    }

    public void loadExpressAd(String codeId) {
        // Only the code id is set; every other slot option is left at the builder's default.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId).build();
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                container.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // With no ads or a finishing activity nothing changes, so any earlier banner
                // stays.
                if (ads == null || ads.isEmpty() || activity.isFinishing()) {
                    return;
                }
                View view = ads.get(0).getExpressAdView();
                // Cleared first so the container never holds two banners.
                container.removeAllViews();
                if (view != null) {
                    container.addView(view);
                }
            }
        });
    }
}
