/*
 * Shows a cancelable dialog with two buttons that both report to the caller before closing: one
 * calls OnClick.onReWarn and the other calls onCancle. The caller sets the listener and then calls
 * showWarn. dismiss closes the dialog built by the latest showing.
 */
package com.draravex.ciyuanlj.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;

public class DialogQuerenPath {
    private Activity activity;
    private Dialog dialog;
    public void setOnClick(OnClick clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Both buttons call it with no null check, so setOnClick must come before showWarn's buttons
     * are used.
     */
    public OnClick clickListener;


    public DialogQuerenPath(Activity context) {
        this.activity = context;
    }

    /**
     * Builds a new dialog only when AppUtil.isDismiss(activity) returns true.
     */
    public void showWarn() {
        if (AppUtil.isDismiss(activity)) {
            dialog = new Dialog(activity, R.style.Dialog);
            View v = View.inflate(activity, R.layout.dialog_qxconfirm_lay, null);
            TextView cancel_button_tv = v.findViewById(R.id.cancel_button_tv);
            TextView re_button_tv = v.findViewById(R.id.re_button_tv);
            re_button_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onReWarn();
                    dismiss();
                }
            });
            cancel_button_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onCancle();
                    dismiss();
                }
            });
            // Closing by back-press or an outside touch calls neither onReWarn nor onCancle, so
            // callers cannot count on onCancle for every close.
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
        void onCancle();
    }


}
