/*
 * Shows a non-cancelable dialog whose image plays the anim_loadlist_switch frame animation until
 * dismiss closes the dialog and stops the animation.
 */
package com.draravex.ciyuanlj.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;

public class DialogLoading {
    private Activity activity;
    private Dialog dialog;

    public DialogLoading(Activity context) {
        this.activity = context;
    }
    ImageView loadIv;
    AnimationDrawable rocketAnimation;
    /**
     * Builds and shows only when AppUtil.isDismiss(activity) returns true; otherwise the previous
     * dialog and animation fields are left as they were.
     */
    public void showLoading() {
        if (AppUtil.isDismiss(activity)) {
            dialog = new Dialog(activity, R.style.Dialog);
            View v = View.inflate(activity, R.layout.dialog_loading_lay, null);
            loadIv = v.findViewById(R.id.dialog_loading_view);
            // The drawable is set as the background so that getBackground yields the
            // AnimationDrawable to start.
            loadIv.setBackgroundResource((R.drawable.anim_loadlist_switch));
            rocketAnimation = (AnimationDrawable) loadIv.getBackground();
            rocketAnimation.start();
            dialog.setCancelable(false);
            dialog.setContentView(v);
            dialog.show();
        }
    }


    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // Nulling the animation after stop makes a repeated dismiss skip the stop.
            if(rocketAnimation!=null){
                rocketAnimation.stop();
                rocketAnimation=null;
            }
        }
    }


}
