/*
 * Shows a blocking consent dialog that asks the user to accept the user agreement and the privacy
 * policy. showWarn inflates the layout and calls callService, which turns the two bracketed titles
 * in a fixed sentence into clickable links. It routes the agree and decline buttons to
 * OnClick.onToMain and OnClick.onExit, and each button closes the dialog after reporting. Each
 * link opens WebActivity with a type extra of "1" or "2".
 */
package com.draravex.ciyuanlj.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.activity.WebActivity;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;

//用户隐私弹框
public class DialogYinSiConfirm {

    private Dialog dialog;
    private Activity activity;

    public void setOnClick(OnClick clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Must be set through setOnClick before showing, because both button handlers call it without
     * a null check.
     */
    public OnClick clickListener;

    public DialogYinSiConfirm(Activity activity) {
        this.activity = activity;
    }


    /**
     * 显示隐私确认框
     */
    public void showWarn() {
        // The dialog is only built when AppUtil.isDismiss returns true for the activity.
        if (AppUtil.isDismiss(activity)) {
            dialog = new Dialog(activity, R.style.Dialog);
            View view = View.inflate(activity, R.layout.dialog_yinsiconfirm_lay, null);

            TextView xieyi_content = (TextView) view.findViewById(R.id.xieyi_content);

            TextView yes_tv = (TextView) view.findViewById(R.id.yes_tv);


            TextView no_tv = (TextView) view.findViewById(R.id.no_tv);

            // callService marks the links by character offsets into this exact string, so any
            // change to the wording also needs the span ranges moved.
            String str_content = "您需要同意《用户协议》和《 隐私政策》才能使用光阴滤镜。";
            callService(str_content, xieyi_content);

            // Agree reports onToMain first and then closes the dialog.
            yes_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//去首页
                    clickListener.onToMain();
                    dismiss();
                }
            });
            // Decline reports onExit first and then closes the dialog.
            no_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//退出
                    clickListener.onExit();
                    dismiss();
                }
            });

            // Not cancelable, so back presses cannot skip the choice and only the two buttons
            // close the dialog.
            dialog.setCancelable(false);
            dialog.setContentView(view);
            dialog.show();
        }
    }

    private void callService(String string, TextView textView) {
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(string);
        // Offsets 5 to 11 (end exclusive) cover 《用户协议》 including both brackets. Tapping the link
        // opens WebActivity with type "1".
        spanBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //item点击
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("type", "1");//用户协议
                activity.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // After super applies the default link style, this replaces the colour with
                // main_btn and keeps the underline.
                ds.setColor(activity.getResources().getColor(R.color.main_btn));
                ds.setUnderlineText(true);
            }
        }, 5, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Offsets 12 to 19 cover 《 隐私政策》. The space after its opening bracket makes this range one
        // character longer than the first.
        spanBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //item点击
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("type", "2");//隐私政策
                activity.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(activity.getResources().getColor(R.color.main_btn));
                ds.setUnderlineText(true);
            }
        }, 12, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A fully transparent highlight keeps a tapped link from showing a coloured background.
        textView.setHighlightColor(Color.parseColor("#00000000"));
        // The spanned text needs LinkMovementMethod on the TextView. Without it the ClickableSpans
        // are drawn but do not respond to taps.
        textView.setText(spanBuilder);
        //开始响应点击事件
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public interface OnClick {
        void onToMain();

        void onExit();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
