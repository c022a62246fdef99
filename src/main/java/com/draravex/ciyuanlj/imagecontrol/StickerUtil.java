/*
 * Measures text where characters with codes 1 to 126 weigh half and all others weigh one, then
 * rounds the sum.
 */
package com.draravex.ciyuanlj.imagecontrol;

public class StickerUtil {
    private static long lastClickTime;
    private static int lastClickViewId;
    private static final int KEY_PREVENT_TS = -20000;

    private static String TAG = "CommonUtils";
    /**
     * 获取text的字数
     *
     * @param c 内容
     * @return text的字数(3个字查出为2)
     */
    public static long calculateLength(CharSequence c) {
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int code = (int) c.charAt(i);
            if (code > 0 && code < 127) {
                // For "a中" the sum is 0.5 + 1 = 1.5, which Math.round turns into 2.
                len += 0.5;
            } else {
                len++;
            }
        }
        return Math.round(len);
    }

}
