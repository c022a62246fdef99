package com.draravex.ciyuanlj.utils.screenutil;

import android.content.Context;

public class DensityUtil {

    public static int dip2px(Context context, double dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }

    public static int getPXWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidth(Context context) {
        return getPXWidth(context);
    }

    public static int getScreenHeightp(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
