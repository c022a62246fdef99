/*
 * Shows a cancelable confirm dialog with an exit button and a cancel button. The exit button calls
 * the caller's OnClick.onReWarn and then closes the dialog, while cancel only closes it. Each
 * showWarn replaces the dialog field with a new Dialog, which dismiss closes.
 */
package com.draravex.ciyuanlj.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;

public class DialogQueExitPath {
    private Activity activity;
    private Dialog dialog;
    public void setOnClick(OnClick clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Must be set with setOnClick before the exit button is tapped, since that handler calls it
     * with no null check.
     */
    public OnClick clickListener;


    public DialogQueExitPath(Activity context) {
        this.activity = context;
    }

    /**
     * Shows nothing unless AppUtil.isDismiss(activity) returns true.
     */
    public void showWarn() {
        if (AppUtil.isDismiss(activity)) {
            dialog = new Dialog(activity, R.style.Dialog);
            View v = View.inflate(activity, R.layout.dialog_querenexit_lay, null);
            TextView cancle_tv = v.findViewById(R.id.cancle_tv);
            TextView exit_button_tv = v.findViewById(R.id.exit_button_tv);
            exit_button_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onReWarn();
                    dismiss();
                }
            });
            cancle_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            // Being cancelable, it closes on back-press or an outside tap the same way as with the
            // cancel button, with no callback.
            dialog.setCancelable(true);
            dialog.setContentView(v);
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }



    public interface OnClick {
        void onReWarn();

    }


}
