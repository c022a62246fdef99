/*
 * Shows a payment-success dialog with a membership button and a close icon. Both views share one
 * click listener that tells them apart by view id. Only the membership button reports
 * OnClick.onClick, and both close the dialog.
 */
package com.draravex.ciyuanlj.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;

public class PaySucDialog {

    private Dialog dialog;
    private Activity activity;

    public void setOnClick(OnClick clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Must be set through setOnClick before the membership button is tapped, because the handler
     * calls it without a null check.
     */
    public OnClick clickListener;

    public PaySucDialog(Activity activity) {
        this.activity = activity;
    }


    /**
     * 显示支付成功提示框
     */
    public void showInfo() {
        // The dialog is only built when AppUtil.isDismiss returns true for the activity.
        if (AppUtil.isDismiss(activity)) {
            dialog = new Dialog(activity, R.style.Dialog);
            View view = View.inflate(activity, R.layout.dialog_paysuc_lay, null);

            RelativeLayout dialog_lay = (RelativeLayout) view.findViewById(R.id.dialog_lay);


            TextView tiyan_vip_tv = (TextView) view.findViewById(R.id.tiyan_vip_tv);
            ImageView iv_tan_close = (ImageView) view.findViewById(R.id.iv_tan_close);

            tiyan_vip_tv.setOnClickListener(click);
            iv_tan_close.setOnClickListener(click);

            // Cancelable, so back also closes the dialog, without a callback.
            dialog.setCancelable(true);
            dialog.setContentView(view);
            dialog.show();
        }
    }

    /**
     * Dispatches by view id. Any view with another id does nothing.
     */
    View.OnClickListener click=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tiyan_vip_tv) {
                // The listener is told first, then the dialog closes.
                clickListener.onClick();
                dismiss();
            } else if (id == R.id.iv_tan_close) {
                dismiss();
            }
        }
    };


    public interface OnClick {
        void onClick();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
