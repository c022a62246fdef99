/*
 * Keeps one static SharedPreferences handle and exposes typed get/set pairs over fixed keys for
 * cached account details, device identifiers, membership values, WeChat settings and one-time
 * flags. init must run first; until then every setter returns without writing and every getter
 * returns its fallback, which is false, 0, an empty string, or a fixed non-empty text for the
 * three WeChat settings. Setters write through apply(), so getters see the new value at once while
 * the disk write finishes in the background. clearCache resets only the user-related subset, using
 * the same setters.
 */
package com.draravex.ciyuanlj.utils.baseutil;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePManager {
    /**
     * Shared by every static method and null until init runs, which is why each method checks it
     * first. Calling init again replaces it, so all later reads and writes go to the newly named
     * file.
     */
    private static SharedPreferences sp = null;

    /**
     * These strings are the stored key names, so renaming a constant's value makes values saved
     * under the old name unreadable. Key spellings differ in style and must stay exactly as they
     * are.
     */
    private static final String KEY_CACHED_USERNAME = "cached_username";
    private static final String KEY_CACHED_USERID = "cached_userid";
    private static final String KEY_CACHED_USERHEAD = "cached_userhead";
    private static final String KEY_CACHED_VIP = "cached_vip";
    private static final String KEY_CACHED_USERPHONE = "cached_userphone";//手机号
    private static final String DEVICE_ID = "cached_deviceid";
    private static final String USER_IMEI = "cached_imei";
    private static final String USER_IMEI1 = "cached_imei1";
    private static final String USER_MAC = "USER_MAC";
    private static final String USER_ANDROID = "USER_ANDROID";
    private static final String USER_MODEL = "USER_MODEL";
    private static final String USER_OAID = "USER_OAID";
    private static final String CACHED_VIP_END = "CACHED_VIP_END";
    private static final String CACHED_VIP_TYPE = "CACHED_VIP_TYPE";
    private static final String WX_APP_ID = "WX_APP_ID";
    private static final String WX_SHANGHU_ID = "WX_SHANGHU_ID";
    private static final String WX_ZHIFU_KEY = "WX_ZHIFU_KEY";
    private static final String CACHED_WX_UNIONID = "CachedWxUnionid";//微信登录用户唯一id
    private static final String CACHED_WX_OPPENID = "CachedWxOpenId";
    private static final String CACHED_WX_INFO = "CachedWxInfo";
    private static final String IS_INIT_SDK = "IS_INIT_SDK";
    private static final String IS_TAN_QUANXIAN = "IS_TAN_QUANXIAN";
    private static final String IS_ALLOW = "IS_ALLOW";
    private static final String Cache_Main_Tan = "Cache_Main_Tan";
    private static final String IS_INIT_QIYU = "IS_INIT_QIYU";
    private static final String IS_READ_XIEYI = "IS_READ_XIEYI";
    private static final String IS_OPEN_CAMERA = "IS_OPEN_CAMERA";

    /**
     * spName picks the preferences file and MODE_PRIVATE keeps it to this app. Because the handle
     * is static, this choice applies to every caller in the process.
     */
    public static void init(Context context, String spName) {
        sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * Every setter follows this pattern: before init the value is dropped silently, and apply()
     * reports no success or failure to the caller.
     */
    public static void setIS_READ_XIEYI(boolean key) {
        if (sp == null) {
            return;
        }
        sp.edit().putBoolean(IS_READ_XIEYI, key).apply();
    }


    /**
     * Every boolean getter returns false both before init and when the key was never written, so
     * callers cannot tell those cases from a stored false.
     */
    public static boolean getIS_READ_XIEYI() {
        if (sp == null) {
            return false;
        }
        return sp.getBoolean(IS_READ_XIEYI, false);
    }

    public static void setIS_TAN_QUANXIAN(boolean key) {
        if (sp == null) {
            return;
        }
        sp.edit().putBoolean(IS_TAN_QUANXIAN, key).apply();
    }

    public static boolean getIS_TAN_QUANXIAN() {
        if (sp == null) {
            return false;
        }
        return sp.getBoolean(IS_TAN_QUANXIAN, false);
    }

    public static void setIS_ALLOW(boolean key) {
        if (sp == null) {
            return;
        }
        sp.edit().putBoolean(IS_ALLOW, key).apply();
    }

    public static boolean getIS_ALLOW() {
        if (sp == null) {
            return false;
        }
        return sp.getBoolean(IS_ALLOW, false);
    }

    public static void setIS_INIT_QIYU(boolean key) {
        if (sp == null) {
            return;
        }
        sp.edit().putBoolean(IS_INIT_QIYU, key).apply();
    }

    public static boolean getIS_INIT_QIYU() {
        if (sp == null) {
            return false;
        }
        return sp.getBoolean(IS_INIT_QIYU, false);
    }

    /**
     * The int getter and setter pairs return 0 for both an uninitialised handle and an absent key.
     */
    public static void setCache_Main_Tan(int key) {
        if (sp == null) {
            return;
        }
        sp.edit().putInt(Cache_Main_Tan, key).apply();
    }

    public static int getCache_Main_Tan() {
        if (sp == null) {
            return 0;
        }
        return sp.getInt(Cache_Main_Tan, 0);
    }

    /**
     * For all string setters, passing null removes the key, which SharedPreferences treats the
     * same as remove(). The matching getter then returns "", so a stored null reads back as an
     * empty string.
     */
    public static void setCachedUsername(String key) {
        if (sp == null) {
            return;
        }
        sp.edit().putString(KEY_CACHED_USERNAME, key).apply();
    }

    /**
     * Never returns null: it returns "" when init has not run and when nothing is stored.
     */
    public static String getCachedUsername() {
        if (sp == null) {
            return "";
        }
        return sp.getString(KEY_CACHED_USERNAME, "");
    }

    public static void setCachedUserid(String key) {
        if (sp == null) {
            return;
        }
        sp.edit().putString(KEY_CACHED_USERID, key).apply();
    }

    public static String getCachedUserid() {
        if (sp == null) {
            return "";
        }
        return sp.getString(KEY_CACHED_USERID, "");
    }

    public static void setCachedUserHead(String key) {
        if (sp == null) {
            return;
        }
        sp.edit().putString(KEY_CACHED_USERHEAD, key).apply();
    }

    public static String getCachedUserHead() {
        if (sp == null) {
            return "";
        }
        return sp.getString(KEY_CACHED_USERHEAD, "");
    }

    public static void setCachedUserphone(String key) {
        if (sp == null) {
            return;
        }
        sp.edit().putString(KEY_CACHED_USERPHONE, key).apply();
    }

    public static String getCachedUserphone() {
        if (sp == null) {
            return "";
        }
        return sp.getString(KEY_CACHED_USERPHONE, "");
    }

    public static void setCachedDeviceID(String deviceid) {
        if (sp == null) {
            return;
        }
        sp.edit().putString(DEVICE_ID, deviceid).apply();
    }

    public static String getCachedDeviceID() {
        if (sp == null) {
            return "";
        }
        return sp.getString(DEVICE_ID, "");
    }

    public static void setUSER_IMEI(String imei) {
        if (sp == null) {
            return;
        }
        sp.edit().putString(USER_IMEI, imei).apply();
    }

    public static String getUSER_IMEI() {
        if (sp == null) {
            return "";
        }
        return sp.getString(USER_IMEI, "");
    }

    public static void setUSER_IMEI1(String imei) {
        if (sp == null) {
            return;
        }
        sp.edit().putString(USER_IMEI1, imei).apply();
    }

    public static String getUSER_IMEI1() {
        if (sp == null) {
            return "";
        }
        return sp.getString(USER_IMEI1, "");
    }

    public static void setUSER_MAC(String mac) {
        if (sp == null) {
            return;
        }
        sp.edit().putString(USER_MAC, mac).apply();
    }

    public static String getUSER_MAC() {
        if (sp == null) {
            return "";
        }
        return sp.getString(USER_MAC, "");
    }

    public static void setUSER_ANDROID(String key) {
        if (sp == null) {
            return;
        }
        sp.edit().putString(USER_ANDROID, key).apply();
    }

    public static String getUSER_ANDROID() {
        if (sp == null) {
            return "";
        }
        return sp.getString(USER_ANDROID, "");
    }

    public static void setUSER_MODEL(String model) {
        if (sp == null) {
            return;
        }
        sp.edit().putString(USER_MODEL, model).apply();
    }

    public static String getUSER_MODEL() {
        if (sp == null) {
            return "";
        }
        return sp.getString(USER_MODEL, "");
    }

    public static void setUSER_OAID(String key) {
        if (sp == null) {
            return;
        }
        sp.edit().putString(USER_OAID, key).apply();
    }

    public static String getUSER_OAID() {
        if (sp == null) {
            return "";
        }
        return sp.getString(USER_OAID, "");
    }

    /**
     * Stored as an int with 0 as the fallback, so a member value of 0 looks the same as no cached
     * value.
     */
    public static void setCachedVip(int key) {
        if (sp == null) {
            return;
        }
        sp.edit().putInt(KEY_CACHED_VIP, key).apply();
    }

    public static int getCachedVip() {
        if (sp == null) {
            return 0;
        }
        return sp.getInt(KEY_CACHED_VIP, 0);
    }

    /**
     * The end value is kept as the exact string given. Nothing here parses or checks it.
     */
    public static void setCACHED_VIP_END(String key) {
        if (sp == null) {
            return;
        }
        sp.edit().putString(CACHED_VIP_END, key).apply();
    }

    public static String getCACHED_VIP_END() {
        if (sp == null) {
            return "";
        }
        return sp.getString(CACHED_VIP_END, "");
    }

    public static void setCACHED_VIP_TYPE(int key) {
        if (sp == null) {
            return;
        }
        sp.edit().putInt(CACHED_VIP_TYPE, key).apply();
    }

    public static int getCACHED_VIP_TYPE() {
        if (sp == null) {
            return 0;
        }
        return sp.getInt(CACHED_VIP_TYPE, 0);
    }

    public static void setWX_APP_ID(String key) {
        if (sp == null) {
            return;
        }
        sp.edit().putString(WX_APP_ID, key).apply();
    }

    /**
     * Unlike the other string getters, this one and the next two fall back to a fixed non-empty
     * text. Callers therefore always get a non-empty string, even before init or after nothing was
     * stored.
     */
    public static String getWX_APP_ID() {
        if (sp == null) {
            return "YOUR_WX_APP_ID";
        }
        return sp.getString(WX_APP_ID, "YOUR_WX_APP_ID");
    }

    public static void setWX_SHANGHU_ID(String key) {
        if (sp == null) {
            return;
        }
        sp.edit().putString(WX_SHANGHU_ID, key).apply();
    }

    public static String getWX_SHANGHU_ID() {
        if (sp == null) {
            return "YOUR_WX_MCH_ID";
        }
        return sp.getString(WX_SHANGHU_ID, "YOUR_WX_MCH_ID");
    }

    public static void setWX_ZHIFU_KEY(String key) {
        if (sp == null) {
            return;
        }
        sp.edit().putString(WX_ZHIFU_KEY, key).apply();
    }

    public static String getWX_ZHIFU_KEY() {
        if (sp == null) {
            return "YOUR_WX_PAY_KEY";
        }
        return sp.getString(WX_ZHIFU_KEY, "YOUR_WX_PAY_KEY");
    }

    public static void setCACHED_WX_INFO(String key) {
        if (sp == null) {
            return;
        }
        sp.edit().putString(CACHED_WX_INFO, key).apply();
    }

    public static String getCACHED_WX_INFO() {
        if (sp == null) {
            return "";
        }
        return sp.getString(CACHED_WX_INFO, "");
    }

    public static void setCACHED_WX_OPPENID(String key) {
        if (sp == null) {
            return;
        }
        sp.edit().putString(CACHED_WX_OPPENID, key).apply();
    }

    public static String getCACHED_WX_OPPENID() {
        if (sp == null) {
            return "";
        }
        return sp.getString(CACHED_WX_OPPENID, "");
    }

    public static void setCACHED_WX_UNIONID(String key) {
        if (sp == null) {
            return;
        }
        sp.edit().putString(CACHED_WX_UNIONID, key).apply();
    }

    public static String getCACHED_WX_UNIONID() {
        if (sp == null) {
            return "";
        }
        return sp.getString(CACHED_WX_UNIONID, "");
    }

    public static void setIS_INIT_SDK(boolean key) {
        if (sp == null) {
            return;
        }
        sp.edit().putBoolean(IS_INIT_SDK, key).apply();
    }

    public static boolean getIS_INIT_SDK() {
        if (sp == null) {
            return false;
        }
        return sp.getBoolean(IS_INIT_SDK, false);
    }

    public static void setIS_OPEN_CAMERA(boolean key) {
        if (sp == null) {
            return;
        }
        sp.edit().putBoolean(IS_OPEN_CAMERA, key).apply();
    }

    /**
     * Set to true by ShareUtils just before it starts a WeChat share. It stays false until
     * something writes it.
     */
    public static boolean getIS_OPEN_CAMERA() {
        if (sp == null) {
            return false;
        }
        return sp.getBoolean(IS_OPEN_CAMERA, false);
    }

    /**
     * Resets phone, name, WeChat info and user id to "", and VIP to 0. Device identifiers, WeChat
     * openid and unionid, VIP end and type, and all flags are left unchanged.
     */
    public static void clearCache() {
        if (sp == null) {
            return;
        }
        // Each call is its own edit and apply, so six separate writes happen. Empty strings are
        // stored rather than removed, but the getters return "" either way.
        setCachedUserphone("");
        setCachedUsername("");
        setCACHED_WX_INFO("");
        setCachedUserid("");
        setCachedUserHead("");
        setCachedVip(0);
    }
}
