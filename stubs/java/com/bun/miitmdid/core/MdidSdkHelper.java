// Stand-in for the MSA OAID SDK (com.bun.miitmdid), which is not served; only what DemoHelper uses.
// The OAID is derived from the device's ANDROID_ID and delivered on a worker thread.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MdidSdkHelper {

    public static int InitSdk(Context cxt, boolean isLogOn, final boolean isGetOAID, boolean isGetVAID,
                              boolean isGetAAID, final IIdentifierListener listener) {
        final String androidId = Settings.Secure.getString(cxt.getContentResolver(), Settings.Secure.ANDROID_ID);
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onSupport(new IdSupplier() {
                    @Override
                    public boolean isSupported() {
                        return androidId != null && !androidId.isEmpty();
                    }

                    @Override
                    public String getOAID() {
                        if (!isGetOAID || !isSupported()) {
                            return "";
                        }
                        return UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
                    }
                });
            }
        }).start();
        return 0;
    }
}
