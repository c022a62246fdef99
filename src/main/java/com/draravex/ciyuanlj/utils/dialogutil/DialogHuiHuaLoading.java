/*
 * Shows a non-cancelable loading dialog whose image plays a frame animation and which also holds a
 * PointWaitBar. showLoading starts the animation. dismiss closes the dialog, stops the animation
 * and calls the wait bar's setDestroyCallBack, so each showing should be paired with dismiss.
 */
package com.draravex.ciyuanlj.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;
import com.draravex.ciyuanlj.view.PointWaitBar;

public class DialogHuiHuaLoading {
    private Activity activity;
    private Dialog dialog;

    public DialogHuiHuaLoading(Activity context) {
        this.activity = context;
    }
    ImageView loadIv;
    AnimationDrawable rocketAnimation;
    PointWaitBar waitBar;
    public void showLoading() {
        if (AppUtil.isDismiss(activity)) {
            dialog = new Dialog(activity, R.style.Dialog);
            View v = View.inflate(activity, R.layout.dialog_huihualoading_lay, null);
            loadIv = v.findViewById(R.id.dialog_loading_view);
            waitBar = v.findViewById(R.id.waitbar_point);
            // Setting the animation-list drawable as the background is what lets getBackground
            // return it; the cast to AnimationDrawable relies on that resource being a frame
            // animation.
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
            // rocketAnimation is nulled after stopping, so a second dismiss skips both the stop
            // and the wait bar call.
            if(rocketAnimation!=null){
                rocketAnimation.stop();
                rocketAnimation=null;
                waitBar.setDestroyCallBack();

            }
        }
    }


}
