package com.draravex.ciyuanlj.utils.baseutil;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.draravex.ciyuanlj.base.MyApp;

public class ToastHelper {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void showCenterToast(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(MyApp.getContext(), msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
}
