/*
 * Shows a blocking privacy notice whose sentence links to the user agreement and the privacy
 * policy. showWarn inflates the layout and calls callService to make the two bracketed titles
 * clickable. The agree button reports OnClick.onToMain and the other button reports
 * OnClick.onShowNext, and each closes the dialog after reporting. Both links open WebActivity,
 * with a type extra of "1" or "2" to choose the page.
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

//隐私政策的弹框
public class DialogYinSiZhCe {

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

    public DialogYinSiZhCe(Activity activity) {
        this.activity = activity;
    }


    /**
     * 显示隐私政策框
     */
    public void showWarn() {
        // The dialog is only built when AppUtil.isDismiss returns true for the activity.
        if (AppUtil.isDismiss(activity)) {
            dialog = new Dialog(activity, R.style.Dialog);
            View view = View.inflate(activity, R.layout.dialog_yinsizhengce_lay, null);

            TextView yonghu_content = (TextView) view.findViewById(R.id.yonghu_check_tv);

            TextView yes_tv = (TextView) view.findViewById(R.id.yes_tv);


            TextView no_tv = (TextView) view.findViewById(R.id.no_tv);

            // The link ranges in callService are fixed offsets into this exact sentence, so
            // editing any text before or inside the titles shifts them out of place.
            String str_content = "我们将持续采取互联网行业通行的技术措施和数据安全保护措施，保护您的隐私和个人信息安全，您可通过阅读完整的《用户协议》和《隐私政策》了解详情。";
            callService(str_content, yonghu_content);

            // Agree reports onToMain first and then closes the dialog.
            yes_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//去首页
                    clickListener.onToMain();
                    dismiss();
                }
            });
            // This button does not exit. It reports onShowNext, so the caller can show a follow-up
            // step.
            no_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//展示下一步
                    clickListener.onShowNext();
                    dismiss();
                }
            });

            // Not cancelable, so only the two buttons close the dialog.
            dialog.setCancelable(false);
            dialog.setContentView(view);
            dialog.show();
        }
    }

    private void callService(String string, TextView textView) {
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(string);
        // Offsets 52 to 58 (end exclusive) cover 《用户协议》 with both brackets. Tapping the link opens
        // WebActivity with type "1".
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
                // Unlike the consent dialog, these links use the blue colour and no underline.
                ds.setColor(activity.getResources().getColor(R.color.blue));
                ds.setUnderlineText(false);
            }
        }, 52, 58, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Offsets 59 to 65 cover 《隐私政策》, which starts right after the 和 at index 58.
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
                ds.setColor(activity.getResources().getColor(R.color.blue));
                ds.setUnderlineText(false);
            }
        }, 59, 65, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A transparent highlight keeps a tapped link from showing a coloured background.
        textView.setHighlightColor(Color.parseColor("#00000000"));
        // LinkMovementMethod must follow, or the ClickableSpans will not receive taps.
        textView.setText(spanBuilder);
        //开始响应点击事件
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public interface OnClick {
        void onToMain();

        void onShowNext();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
