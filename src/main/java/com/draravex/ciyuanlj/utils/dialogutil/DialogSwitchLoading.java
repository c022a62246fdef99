/*
 * Shows a non-cancelable loading dialog from the dialog_switch_loading layout, whose image plays a
 * frame animation; dismiss closes the dialog and stops the animation.
 */
package com.draravex.ciyuanlj.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;

public class DialogSwitchLoading {
    private Activity activity;
    private Dialog dialog;

    public DialogSwitchLoading(Activity context) {
        this.activity = context;
    }
    ImageView loadView;
    AnimationDrawable rocketAnimation;
    /**
     * Runs only when AppUtil.isDismiss(activity) returns true; the background must be set before
     * getBackground is cast to AnimationDrawable.
     */
    public void showLoading() {
        if (AppUtil.isDismiss(activity)) {
            dialog = new Dialog(activity, R.style.Dialog);
            View v = View.inflate(activity, R.layout.dialog_switch_loading, null);
            loadView = v.findViewById(R.id.loading_dialog_piv);
            loadView.setBackgroundResource((R.drawable.anim_loadlist_switch));
            rocketAnimation = (AnimationDrawable) loadView.getBackground();
            rocketAnimation.start();
            dialog.setCancelable(false);
            dialog.setContentView(v);
            dialog.show();
        }
    }


    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // The animation is stopped and cleared only when a dialog exists, and clearing it
            // makes repeated dismiss calls skip the stop.
            if(rocketAnimation!=null){
                rocketAnimation.stop();
                rocketAnimation=null;
            }
        }
    }


}
