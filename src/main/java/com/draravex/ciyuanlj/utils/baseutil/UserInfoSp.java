package com.draravex.ciyuanlj.utils.baseutil;

import android.content.Context;

import com.alibaba.fastjson.JSON;

/**
 * Keeps one object per class as JSON, keyed by the class's simple name.
 */
public class UserInfoSp {
    private static final String SP_NAME = "user_info_sp";

    public static void putObject(Context context, Object obj) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putString(obj.getClass().getSimpleName(), JSON.toJSONString(obj)).apply();
    }
}
