/*
 * Shows a full-window, bottom-gravity dialog with three text buttons. The camera and choose
 * buttons call the caller's OnClick and then close the dialog. The cancel button only closes it.
 * The caller builds this with an Activity, calls setOnClick, then calls showWarn. Each showWarn
 * builds a fresh Dialog into the dialog field, which dismiss closes. Because the dialog is
 * cancelable, back-press and outside touches also close it without calling the listener.
 */
package com.draravex.ciyuanlj.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;

public class DialogChoseImg {
    private Activity activity;
    private Dialog dialog;
    public void setOnClick(OnClick clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Called with no null check by the camera and choose buttons, so setOnClick must run before
     * either is tapped.
     */
    public OnClick clickListener;

    public DialogChoseImg(Activity context) {
        this.activity = context;
    }

    /**
     * Builds and shows a new dialog only when AppUtil.isDismiss(activity) returns true; otherwise
     * nothing happens and the dialog field keeps its earlier value.
     */
    public void showWarn() {
        if (AppUtil.isDismiss(activity)) {
            dialog = new Dialog(activity, R.style.Dialog);
            View v = View.inflate(activity, R.layout.dialog_camera_lay, null);
            TextView cancle_button_tv = v.findViewById(R.id.cancle_button_tv);
            TextView camera_button_tv = v.findViewById(R.id.camera_button_tv);
            TextView choose_button_tv = v.findViewById(R.id.choose_button_tv);
            camera_button_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onCamera();
                    dismiss();
                }
            });
            choose_button_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onChose();
                    dismiss();
                }
            });
            cancle_button_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            dialog.setCancelable(true);
            dialog.setContentView(v);
            Window window = dialog.getWindow();
            // Removing the decor view padding, together with MATCH_PARENT width and height, lets
            // the layout fill the whole window edge to edge; setAttributes then applies the
            // changed lp.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(lp);
            dialog.show();
        }
    }

    /**
     * Closes the most recently built dialog; before any showWarn the field is null and the call
     * does nothing.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }



    public interface OnClick {
        void onCamera();
        void onChose();

    }


}
