/*
 * Shows a cancelable dialog with a close icon and one text button. The button calls the caller's
 * OnClick.onClick and then closes the dialog, while the icon only closes it. showWarn builds a
 * fresh Dialog into the dialog field each time, and dismiss closes the latest one.
 */
package com.draravex.ciyuanlj.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;

public class DialogImagePath {
    private Activity activity;
    private Dialog dialog;
    public void setOnClick(OnClick clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Must be set before the text button is tapped, since that handler calls it with no null
     * check; the close icon never touches it.
     */
    public OnClick clickListener;

    public DialogImagePath(Activity context) {
        this.activity = context;
    }

    /**
     * Does nothing unless AppUtil.isDismiss(activity) returns true.
     */
    public void showWarn() {
        if (AppUtil.isDismiss(activity)) {
            dialog = new Dialog(activity, R.style.Dialog);
            View v = View.inflate(activity, R.layout.dialog_imagepath_lay, null);
            TextView cancel_button_tv = v.findViewById(R.id.cancel_button_tv);
            ImageView close_iv=v.findViewById(R.id.iv_close_tan);
            close_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();                }
            });
            cancel_button_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onClick();
                    dismiss();
                }
            });
            // Cancelable, so back-press or a touch outside also closes it without calling the
            // listener.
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
        void onClick();

    }


}
