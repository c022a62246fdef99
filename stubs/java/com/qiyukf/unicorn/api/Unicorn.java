// Stand-in for the Qiyu (网易七鱼) customer-service SDK, which is not served; it records requests and shows nothing.
// setUserInfo succeeds at once; openServiceActivity only records the source.
package com.qiyukf.unicorn.api;

import android.content.Context;

import com.qiyukf.nimlib.sdk.RequestCallback;

import java.util.ArrayList;
import java.util.List;

public class Unicorn {
    private static YSFUserInfo userInfo;
    private static final List<ConsultSource> openedSources = new ArrayList<>();

    /**
     * Ignores the app key and options and always reports success; Qiyu's SDK initialises with
     * them.
     */
    public static boolean init(Context context, String appKey, YSFOptions options) {
        return true;
    }

    public static boolean setUserInfo(YSFUserInfo info, RequestCallback<Void> callback) {
        userInfo = info;
        if (callback != null) {
            callback.onSuccess(null);
        }
        return true;
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        openedSources.add(source);
    }

    public static void logout() {
        userInfo = null;
    }

    /** The last user info set, or null after logout. */
    public static YSFUserInfo getUserInfo() {
        return userInfo;
    }

    /** Every source passed to openServiceActivity, oldest first. */
    public static List<ConsultSource> getOpenedSources() {
        return openedSources;
    }
}
