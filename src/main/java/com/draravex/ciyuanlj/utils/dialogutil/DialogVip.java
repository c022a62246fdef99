/*
 * Shows a non-cancelable membership discount dialog filled from a PayBean, with an hours, minutes
 * and seconds countdown when the bean carries remaining time. showWarn builds the view, wires the
 * three buttons to the OnClick listener and starts a java.util.Timer. Each one-second tick is
 * posted as a Message to timeHandler, which calls computeTime and then writes two-digit values
 * into the three TextViews kept as fields. mHour, mMin and mSecond are shared between showWarn and
 * the handler. dismiss closes the dialog and also cancels the timer.
 */
package com.draravex.ciyuanlj.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.bean.PayBean;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;

import java.util.Timer;
import java.util.TimerTask;

//会员优惠的弹框
public class DialogVip {

    private Dialog dialog;
    private Activity activity;

    public void setOnClick(OnClick clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Must be set through setOnClick before a button is tapped, because the cancel and claim
     * handlers call it without a null check.
     */
    public OnClick clickListener;

    public DialogVip(Activity activity) {
        this.activity = activity;
    }


    /**
     * Written only by timeHandler, so they are updated on the handler's thread and never on the
     * Timer thread.
     */
    private TextView mSeconds_Tv;
    private TextView mMinutes_Tv;
    private TextView mHours_Tv;

    private Timer mTimer;

    /**
     * Countdown state. showWarn overwrites all three from the PayBean before starting the timer,
     * and after that only the handler changes them.
     */
    private long mHour = 24;
    private long mMin = 0;
    private long mSecond = 0;//设置倒计时时间

    /**
     * 显示会员优惠框
     */
    public void showWarn(PayBean payBean) {
        // Nothing is built or shown unless AppUtil.isDismiss returns true for the activity.
        if (AppUtil.isDismiss(activity)) {
            dialog = new Dialog(activity, R.style.Dialog);
            View view = View.inflate(activity, R.layout.dialog_vip_lay, null);

            LinearLayout time_lay = (LinearLayout) view.findViewById(R.id.time_lay);//时间的布局

            mHours_Tv = (TextView) view.findViewById(R.id.vip_hours_tv);
            mMinutes_Tv = (TextView) view.findViewById(R.id.vip_minutes_tv);
            mSeconds_Tv = (TextView) view.findViewById(R.id.vip_seconds_tv);

            TextView youhui_tv = (TextView) view.findViewById(R.id.wanliu_youhui_piece);//优惠的多少
            TextView left_yuan_tv = (TextView) view.findViewById(R.id.wanliu_textpiece_left);//左边的原价
            TextView right_yuan_tv = (TextView) view.findViewById(R.id.wanliu_textpiece_right);//右边的原价
            TextView zhekou_price_tv = (TextView) view.findViewById(R.id.shiji_piece_tv);//打折后的价格

            ImageView iv_tan_close = (ImageView) view.findViewById(R.id.iv_tan_close);//关闭按钮

            TextView ling_button_tv = (TextView) view.findViewById(R.id.ling_button_tv);//领取的按钮

            TextView cancel_vip_tv = (TextView) view.findViewById(R.id.cancel_vip_button);//取消开通的按钮

            // With a null bean the price texts keep their layout values and no countdown starts,
            // so mTimer is not created here.
            if (payBean != null) {
                youhui_tv.setText(payBean.getCoupon_money() + "元");
                left_yuan_tv.setText(payBean.getOriginal_money() + "/永久");
                right_yuan_tv.setText(payBean.getOriginal_money() + "/永久");
                zhekou_price_tv.setText(payBean.getZhekou_money() + "/永久会员");

                int yu_time_second_total = payBean.getYu_time_second_total();
                // A total of zero hides the whole time row and skips the timer.
                if (yu_time_second_total == 0) {
                    time_lay.setVisibility(View.GONE);

                } else {
                    time_lay.setVisibility(View.VISIBLE);
                    // A new Timer is created each time, since a cancelled java.util.Timer cannot
                    // be scheduled again.
                    mTimer = new Timer();

                    mHour = payBean.getYu_time_hour();
                    mMin = payBean.getYu_time_minute();
                    mSecond = payBean.getYu_time_second();

                    startRun();

                }
            }

            setAnim(ling_button_tv);

            // Cancel closes the dialog first and then reports onCancle, while the claim button
            // below reports onClick before closing.
            cancel_vip_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    clickListener.onCancle();
                }
            });

            ling_button_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClick();
                    dismiss();
                }
            });

            // The close icon only dismisses, and no listener method is called.
            iv_tan_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });


            // Not cancelable, so back presses and outside taps are ignored and only the three
            // buttons close it.
            dialog.setCancelable(false);
            dialog.setContentView(view);
            dialog.show();
        }
    }

    /**
     * Pads the value to two digits for the clock display: 7 gives "07" and 12 gives "12".
     */
    private String getTv(long data) {
        if (data >= 10) {
            return "" + data;
        } else {
            return "0" + data;
        }

    }

    private void setAnim(View v) {
        Animation hyperspaceJump = AnimationUtils.loadAnimation(activity, R.anim.anim_scaltan_vipenlarge);
        v.setAnimation(hyperspaceJump);
        hyperspaceJump.start();
    }

    public interface OnClick {
        void onClick();

        void onCancle();
    }

    /**
     * The first tick fires at once (delay 0) and then every 1000 ms on the Timer's own thread, so
     * the task touches no views and hands each tick to timeHandler.
     */
    private void startRun() {
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 1;
                timeHandler.sendMessage(message);
            }
        };
        mTimer.schedule(task, 0, 1000);
    }

    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs this
     * object, and the TextViews are updated on that thread.
     */
    private Handler timeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // The count is decremented before it is shown, so even the first tick shows one
                // second less than the bean's values. For example, 1h 0m 0s appears as 00:59:59.
                computeTime();
                mHours_Tv.setText(getTv(mHour));
                mMinutes_Tv.setText(getTv(mMin));
                mSeconds_Tv.setText(getTv(mSecond));
                // Once all three values reach zero the timer is cancelled, so no further ticks
                // arrive.
                if (mSecond == 0 && mHour == 0 && mMin == 0) {
                    mTimer.cancel();
                }
            }
        }
    };

    /**
     * Borrows across units. Seconds below zero wrap to 59 and take one minute, and minutes below
     * zero wrap to 59 and take one hour. For example, 2:00:00 becomes 1:59:59.
     */
    private void computeTime() {
        mSecond--;
        if (mSecond < 0) {
            mMin--;
            mSecond = 59;
            if (mMin < 0) {
                mMin = 59;
                mHour--;
                // An hour below zero means the borrow went past 0:00:00. All three values are set
                // to zero so that the handler's zero check stops the timer.
                if (mHour < 0) {
                    // 倒计时结束
                    mHour = 0;
                    mMin = 0;
                    mSecond = 0;

                }
            }
        }
    }

    /**
     * Safe to call before showWarn. It closes the dialog and cancels mTimer, if one runs.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
    }
}
