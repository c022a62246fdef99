package com.draravex.ciyuanlj.utils.baseutil;

public class IsAvailable {
    private static long lastClick;

    /** False when called again within one second. */
    public static boolean isNotFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClick < 1000) {
            return false;
        }
        lastClick = now;
        return true;
    }
}
