package com.draravex.ciyuanlj.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;

/**
 * Explains why the phone-state permission is asked for before the system request.
 */
public class DialogPermisiion {
    private Activity activity;
    private Dialog dialog;
    private OnClick clickListener;

    public DialogPermisiion(Activity activity) {
        this.activity = activity;
    }

    public void setOnClick(OnClick clickListener) {
        this.clickListener = clickListener;
    }

    public void showPermissionDialog() {
        if (!AppUtil.isDismiss(activity)) {
            return;
        }
        dialog = new Dialog(activity, R.style.Dialog);
        View v = View.inflate(activity, R.layout.dialog_permission_lay, null);
        v.findViewById(R.id.permission_close_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (clickListener != null) {
                    clickListener.onClose();
                }
            }
        });
        v.findViewById(R.id.permission_agree_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (clickListener != null) {
                    clickListener.onAgree();
                }
            }
        });
        dialog.setCancelable(false);
        dialog.setContentView(v);
        dialog.show();
    }

    public interface OnClick {
        void onClose();

        void onAgree();
    }
}
