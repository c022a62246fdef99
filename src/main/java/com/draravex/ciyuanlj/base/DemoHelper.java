/*
 * Wraps one MdidSdkHelper.InitSdk call and passes the OAID from the SDK's onSupport callback to
 * the AppIdsUpdater given at construction.
 */
package com.draravex.ciyuanlj.base;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * Looks up the OAID; the result arrives later, off the main thread, through AppIdsUpdater.
 */
public class DemoHelper implements IIdentifierListener {
    private final AppIdsUpdater appIdsUpdater;

    public DemoHelper(AppIdsUpdater callback) {
        appIdsUpdater = callback;
    }

    public void getDeviceIds(Context cxt) {
        // Asks for all three identifiers, though only the OAID is passed on.
        getDeviceIds(cxt, true, true, true);
    }

    public void getDeviceIds(Context cxt, boolean isGetOAID, boolean isGetVAID, boolean isGetAAID) {
        MdidSdkHelper.InitSdk(cxt, false, isGetOAID, isGetVAID, isGetAAID, this);
    }

    @Override
    public void onSupport(IdSupplier supplier) {
        // With no supplier, an unsupported device or no updater, nothing is reported at all.
        if (supplier == null || !supplier.isSupported() || appIdsUpdater == null) {
            return;
        }
        appIdsUpdater.onIdsValid(supplier.getOAID());
    }

    public interface AppIdsUpdater {
        void onIdsValid(String oaid);
    }
}
