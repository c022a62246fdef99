/*
 * Offers three confirm-exit dialogs that share one click listener and one OnClick callback.
 * showExit and showExitPage build on the activity field, which only the Activity constructor sets.
 * showExitEdit builds on mContext, which only the Context constructor sets. Each show method
 * stores its dialog in its own field, and dismiss closes whichever of the three fields are set.
 * None of the dialogs is cancelable, so only the two buttons close them.
 */
package com.draravex.ciyuanlj.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;

public class DialogExit {
    private Activity activity;
    private Dialog dialog;

    public void setOnClick(OnClick clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Called only from the exit button's branch of click, with no null check, so setOnClick must
     * run before that button is tapped.
     */
    public OnClick clickListener;


    public DialogExit(Activity context) {
        this.activity = context;
    }

    /**
     * Set only by the Context constructor and read only by showExitEdit.
     */
    Context mContext;
    public DialogExit(Context context) {
        this.mContext = context;
    }
    /**
     * Builds and shows the plain exit layout only when AppUtil.isDismiss(activity) returns true.
     */
    public void showExit() {
        if (AppUtil.isDismiss(activity)) {

            dialog = new Dialog(activity, R.style.Dialog);
            View v = View.inflate(activity, R.layout.dialog_exit_lay, null);
            TextView exit_button_tv = v.findViewById(R.id.exit_user_app);
            TextView know_button_tv = v.findViewById(R.id.know_user_app);
            exit_button_tv.setOnClickListener(click);
            know_button_tv.setOnClickListener(click);
            // Not cancelable, so back-press and outside touches leave it open; the two buttons are
            // the only way out.
            dialog.setCancelable(false);
            dialog.setContentView(v);
            dialog.show();
        }
    }
    private Dialog pageDialog;
    /**
     * Unlike showExit, builds and shows the dialog with no AppUtil.isDismiss check.
     */
    public void showExitPage() {
        {
            pageDialog = new Dialog(activity, R.style.Dialog);
            View v = View.inflate(activity, R.layout.dialog_exitpage_lay, null);
            TextView title_view = v.findViewById(R.id.tuichu_view);
            // Replaces the layout's title text with a fixed two-line message.
            title_view.setText("退出编辑将无法\n保存你的编辑内容？");
            TextView exit_button_tv = v.findViewById(R.id.exit_user_app);
            TextView know_button_tv = v.findViewById(R.id.know_user_app);
            exit_button_tv.setOnClickListener(click);
            know_button_tv.setOnClickListener(click);
            pageDialog.setCancelable(false);
            pageDialog.setContentView(v);
            pageDialog.show();
        }
    }
    private Dialog editDialog;
    /**
     * Uses the same layout and text as showExitPage, but builds on mContext instead of activity.
     */
    public void showExitEdit() {
        {
            editDialog = new Dialog(mContext, R.style.Dialog);
            View v = View.inflate(mContext, R.layout.dialog_exitpage_lay, null);
            TextView title_view = v.findViewById(R.id.tuichu_view);
            title_view.setText("退出编辑将无法\n保存你的编辑内容？");
            TextView exit_button_tv = v.findViewById(R.id.exit_user_app);
            TextView know_button_tv = v.findViewById(R.id.know_user_app);
            exit_button_tv.setOnClickListener(click);
            know_button_tv.setOnClickListener(click);
            editDialog.setCancelable(false);
            editDialog.setContentView(v);
            editDialog.show();
        }
    }


    /**
     * Shared by all three dialogs and dispatches on the tapped view's id; every layout reuses the
     * exit_user_app and know_user_app ids, so one switch covers them all. dismiss runs before
     * onExit, so every open dialog is already closed when the callback runs.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.exit_user_app:
                    dismiss();
                    clickListener.onExit();
                    break;
                case R.id.know_user_app:
                    dismiss();
                    break;
            }
        }
    };


    /**
     * Closes every dialog this object has built, not only the one whose button was tapped; the
     * fields stay set, so a later call dismisses them again.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
        if(editDialog!=null){
            editDialog.dismiss();
        }
        if(pageDialog!=null){
            pageDialog.dismiss();
        }
    }



    public interface OnClick {
        void onExit();

    }


}
