/*
 * Shows a non-cancelable membership prompt with an open-membership button and a close icon. Both
 * views share one click listener keyed on view id. The open button reports OnClick.toVip and then
 * closes the dialog. The close icon only closes it.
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

public class VideoVipDialog {

    private Dialog dialog;
    private Activity activity;

    public void setOnClick(OnClick clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Must be set through setOnClick before the open button is tapped, because the handler calls
     * it without a null check.
     */
    public OnClick clickListener;

    public VideoVipDialog(Activity activity) {
        this.activity = activity;
    }



    /**
     * 显示提示框
     */
    public void showInfo() {
        // The dialog is only built when AppUtil.isDismiss returns true for the activity.
        if (AppUtil.isDismiss(activity)) {
            dialog = new Dialog(activity, R.style.Dialog);
            View view = View.inflate(activity, R.layout.dialog_videovip_lay, null);

            RelativeLayout dialog_lay = (RelativeLayout) view.findViewById(R.id.dialog_lay);


            TextView open_vip_tv = (TextView) view.findViewById(R.id.open_vip_tv);
            ImageView iv_tan_close = (ImageView) view.findViewById(R.id.iv_tan_close);

            iv_tan_close.setOnClickListener(click);
            open_vip_tv.setOnClickListener(click);

            // Not cancelable, so back presses are ignored and the dialog closes only through its
            // two views.
            dialog.setCancelable(false);
            dialog.setContentView(view);
            dialog.show();
        }
    }

    /**
     * Dispatches on the tapped view's id, and any other id is ignored.
     */
    View.OnClickListener click=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.open_vip_tv) {
                // toVip is reported before the dialog is dismissed.
                clickListener.toVip();
                dismiss();
            } else if (id == R.id.iv_tan_close) {
                dismiss();
            }
        }
    };


    /**
     * The caller implements this interface. This class calls toVip when the open-membership button
     * is tapped.
     */
    public interface OnClick {
        void toVip();
        void lookVideo();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
