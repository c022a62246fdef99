/*
 * Hosts the main tabbed screen: MainsView builds its modules, then MainsController drives it,
 * starting at item 0. Other code can switch tabs through the static instance is and setCurrent.
 * TongJiUtil.getIsVip runs on creation and again on every resume. The back key opens an exit
 * dialog instead of closing the screen.
 */
package com.draravex.ciyuanlj.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.base.BaseActivity;
import com.draravex.ciyuanlj.mvc.MainsController;
import com.draravex.ciyuanlj.mvc.MainsView;
import com.draravex.ciyuanlj.utils.TongJiUtil;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;

public class HomeActivity extends BaseActivity {

    /**
     * Assigned in onCreate to the newest instance; no shown code clears it.
     */
    public static HomeActivity is;
    private Activity activity;
    Dialog dialogs;
    private MainsView mainView;
    private MainsController mainsController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // translucent status bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_home);
        this.activity = this;
        is = this;
        AppUtil.setBarTextColor(this, true);
        this.mainView = (MainsView) findViewById(R.id.main_view);
        // The modules are set up before the controller is built around the view.
        this.mainView.initModule();
        this.mainsController = new MainsController(this.mainView, this);
        this.mainsController.setCurrentItem(0);
        TongJiUtil.getIsVip(this.activity);
    }

    /**
     * Works only after onCreate, which creates mainsController.
     */
    public void setCurrent(int current) {
        this.mainsController.setCurrentItem(current);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TongJiUtil.getIsVip(this.activity);
    }

    @Override
    public void onBackPressed() {
        showExit();
    }

    /**
     * Each back press builds a new dialog and replaces the field. It cannot be canceled, so only
     * its two buttons close it.
     */
    private void showExit() {
        this.dialogs = new Dialog(this.activity, R.style.Dialog);
        View exitView = View.inflate(this.activity, R.layout.dialog_exit_lay, null);
        TextView exitUser = (TextView) exitView.findViewById(R.id.exit_user_app);
        TextView knowUser = (TextView) exitView.findViewById(R.id.know_user_app);
        exitUser.setOnClickListener(this.click);
        knowUser.setOnClickListener(this.click);
        this.dialogs.setCancelable(false);
        this.dialogs.setContentView(exitView);
        this.dialogs.show();
    }

    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.exit_user_app) {
                HomeActivity.this.dialogs.dismiss();
                // Ends the whole process right after the dialog is dismissed.
                System.exit(0);
            } else if (id == R.id.know_user_app) {
                HomeActivity.this.dialogs.dismiss();
            }
        }
    };
}
