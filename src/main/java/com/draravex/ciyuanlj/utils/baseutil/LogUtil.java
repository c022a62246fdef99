package com.draravex.ciyuanlj.utils.baseutil;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "ciyuanlj";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
