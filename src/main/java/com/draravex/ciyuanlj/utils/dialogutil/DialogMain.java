/*
 * Shows a full-window, centered dialog that fills price texts from a MainTanBean and runs a
 * once-per-second countdown that starts at 24:00:00. showWarn creates a new Timer whose task posts
 * message 1 to timeHandler. The handler steps the time with computeTime and writes zero-padded
 * hours, minutes and seconds into the three TextViews. The countdown stops when it reaches
 * 00:00:00 or when dismiss cancels the timer. The time fields are not reset between showings, so a
 * second showWarn continues from where the last count stopped.
 */
package com.draravex.ciyuanlj.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.bean.MainTanBean;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;

import java.util.Timer;
import java.util.TimerTask;

public class DialogMain {
    private Activity activity;
    private Dialog dialog;
    public void setOnClick(OnClick clickListener) {
        this.clickListener = clickListener;
    }
    public OnClick clickListener;
    public DialogMain(Activity context) {
        this.activity = context;
    }

    /**
     * Countdown state, set to 24:00:00 when the object is built and only ever counted down.
     */
    private long mHour=24,mMin=0,mSecond= 0;
    private TextView mHours_Tv, mMinutes_Tv, mSeconds_Tv;
    private Timer mTimer;
    /**
     * Pads values below 10 with a leading zero: 7 gives "07" and 12 gives "12"; values of 100 or
     * more pass through unchanged.
     */
    private String getTv(long time) {
        String timeText = "";
        if (time >= 10) {
            timeText = time + "";
        } else {
            timeText = "0" + time;
        }
        return timeText;
    }

    // 更新时间的方法
    private void startRun() {
        // The task runs on the Timer's background thread, so it only posts a message; the
        // TextViews are updated inside timeHandler.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // 需要做的事:发送消息
                Message msg = Message.obtain();
                msg.what = 1;
                timeHandler.sendMessage(msg);
            }
        };
        mTimer.schedule(task,0, 1000); // 立即启动任务，每1s执行一次
    }

    /**
     * Built with the no-argument Handler constructor, so it handles messages on the looper of the
     * thread that constructs this object.
     */
    private Handler timeHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // The first tick fires immediately, so the first value drawn is already one step down:
            // 24:00:00 becomes 23:59:59.
            if (msg.what == 1) {
                computeTime();
                mHours_Tv.setText(getTv(mHour));
                mMinutes_Tv.setText(getTv(mMin));
                mSeconds_Tv.setText(getTv(mSecond));
                // Cancels the timer once all three reach zero; computeTime holds the time at zero,
                // so a tick already queued only redraws 00:00:00.
                if(mSecond==0&&mHour==0&&mMin==0){
                    mTimer.cancel();
                }
            }
        }
    };
    /**
     * Borrows like a clock. From 01:00:00, seconds drop to -1 and become 59, minutes go to -1 and
     * become 59, and hours drop to 0, giving 00:59:59. Stepping below 00:00:00 holds all three at
     * 0.
     */
    private void computeTime() {
        mSecond--;
        if(mSecond<0){

            mMin--;

            mSecond=59;
            if(mMin<0){

                mMin=59;
                mHour--;
                if(mHour<0){
                    mHour=0;
                    mMin=0;
                    mSecond=0;
                }
            }
        }
    }
    public void showWarn(MainTanBean bean) {
        if (AppUtil.isDismiss(activity)) {
            dialog = new Dialog(activity, R.style.Dialog);
            View v = View.inflate(activity, R.layout.dialog_main_lay, null);
            mHours_Tv =  v.findViewById(R.id.main_hours_tv);
            mMinutes_Tv = v.findViewById(R.id.main_minutes_tv);
            mSeconds_Tv =   v.findViewById(R.id.main_seconds_tv);
            TextView main_ling_button = v.findViewById(R.id.main_ling_button);
            ImageView close_iv=v.findViewById(R.id.iv_close_tan);
            TextView total_youhui_tv=v.findViewById(R.id.total_youhui_tv);
            TextView jiage1_tv=v.findViewById(R.id.jiage1_tv);
            TextView jiage2_tv=v.findViewById(R.id.jiage2_tv);
            // With a null bean, the layout's own texts stay. jiage1_tv and jiage2_tv take entries
            // 0 and 1 of the coupon list only when that list is non-empty.
            if(bean!=null){
                total_youhui_tv.setText(bean.getCoupon_sum_money());
                if(!bean.getCoupon_list().isEmpty()){
                    jiage1_tv.setText(bean.getCoupon_list().get(0));
                    jiage2_tv.setText(bean.getCoupon_list().get(1));
                }

            }
            // A new Timer is made each showing because startRun schedules on mTimer; the one of an
            // earlier showing is cancelled first.
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTimer = new Timer();
            startRun();
            close_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();                }
            });
            main_ling_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // clickListener is called with no null check, so setOnClick must run before
                    // this button is tapped; dismiss then also cancels the countdown.
                    clickListener.onClick();
                    dismiss();
                }
            });
            dialog.setCancelable(true);
            dialog.setContentView(v);
            Window window = dialog.getWindow();
            // Zero decor padding plus MATCH_PARENT on both sides lets the layout cover the whole
            // window, with the window centered.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setGravity(Gravity.CENTER);
            window.setAttributes(lp);
            dialog.show();
        }
    }

    /**
     * Closes the dialog and cancels mTimer, so no ticks arrive after dismissal.
     */
    public void dismiss() {
            if(dialog!=null){
                dialog.dismiss();
            }
            if (mTimer != null) {
                mTimer.cancel();
            }
    }



    public interface OnClick {
        void onClick();

    }


}
