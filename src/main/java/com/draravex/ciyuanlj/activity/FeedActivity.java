/*
 * Collects feedback text, cleans and caps it while the user types, and submits it with the user id
 * and app version. On every edit the text watcher strips disallowed characters and posts message
 * 1. The handler then updates the count label and cuts the text to 200 characters. The submit tap
 * passes a fast-click guard and a minimum-length check before feed sends the map and reports the
 * outcome in toasts. onDestroy drops any pending messages.
 */
package com.draravex.ciyuanlj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.base.BaseActivity;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;
import com.draravex.ciyuanlj.utils.baseutil.IsAvailable;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.draravex.ciyuanlj.utils.baseutil.ToastHelper;
import com.draravex.ciyuanlj.utils.netutil.ErrorBean;
import com.draravex.ciyuanlj.utils.netutil.RetrofitManagers;
import com.draravex.ciyuanlj.utils.netutil.RxManager;
import com.draravex.ciyuanlj.utils.netutil.RxObserverListener;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class FeedActivity extends BaseActivity implements View.OnClickListener {
    private Activity activity;
    private EditText etFeed;
    private TextView tvCommit;
    private TextView tvCount;
    /**
     * Runs after each edit; it handles only message 1. For example, 205 characters are cut to the
     * first 200, with the cursor at the end and the count set to "200".
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (1 == msg.what) {
                if (!TextUtils.isEmpty(FeedActivity.this.etFeed.getText().toString())) {
                    if (FeedActivity.this.etFeed.getText().toString().length() > 200) {
                        ToastHelper.showCenterToast("输入内容不能超过200字");
                        String newStr = FeedActivity.this.etFeed.getText().toString().substring(0, 200);
                        FeedActivity.this.etFeed.setText(newStr);
                        FeedActivity.this.etFeed.setSelection(200);
                        FeedActivity.this.tvCount.setText("200");
                        return;
                    }
                    FeedActivity.this.tvCount.setText(String.valueOf(FeedActivity.this.etFeed.getText().toString().length()));
                    return;
                }
                FeedActivity.this.tvCount.setText("0");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed);
        this.activity = this;
        AppUtil.setStatusBarColor(this, R.color.white);
        AppUtil.setBarTextColor(this, true);
        RelativeLayout backLay = (RelativeLayout) findViewById(R.id.back_lay);
        this.etFeed = (EditText) findViewById(R.id.feed_edit);
        this.tvCommit = (TextView) findViewById(R.id.tijiao_feed);
        this.tvCount = (TextView) findViewById(R.id.editcount_feed_tv);
        backLay.setOnClickListener(this);
        this.tvCommit.setOnClickListener(this);
        controlContent();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.back_lay) {
            // Only the submit button goes through IsAvailable.isNotFastClick; other view ids are
            // ignored.
            if (id == R.id.tijiao_feed && IsAvailable.isNotFastClick()) {
                // Text that is empty after removing spaces and text shorter than 2 characters both
                // get the same prompt.
                if (TextUtils.isEmpty(this.etFeed.getText().toString().replace(" ", ""))) {
                    ToastHelper.showCenterToast("请输入意见反馈");
                    return;
                } else if (this.etFeed.getText().toString().length() < 2) {
                    ToastHelper.showCenterToast("请输入意见反馈");
                    return;
                } else {
                    feed();
                    return;
                }
            }
            return;
        }
        finish();
    }

    private void controlContent() {
        this.etFeed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reading the editor instead of the callback argument is fine here: the setText
                // below re-enters this method, but that second pass finds the text already
                // filtered and only posts the count update.
                String feedStr = FeedActivity.this.etFeed.getText().toString();
                String stringFilter = FeedActivity.this.stringFilter(feedStr);
                if (!feedStr.equals(stringFilter)) {
                    FeedActivity.this.etFeed.setText(stringFilter);
                    FeedActivity.this.etFeed.setSelection(stringFilter.length());
                    FeedActivity.this.mHandler.sendEmptyMessage(1);
                    return;
                }
                FeedActivity.this.mHandler.sendEmptyMessage(1);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Keeps ASCII letters and digits, the CJK range from 一 to 龥, and the listed punctuation;
     * everything else is removed, including spaces and line breaks, and the result is trimmed. For
     * example, "ab c\n" becomes "abc".
     */
    public String stringFilter(String str) throws PatternSyntaxException {
        Pattern p = Pattern.compile("[^a-zA-Z0-9一-龥，。“”,./<>?？!！（）();；‘：:’《》……]");
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    private void feed() {
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("versions", getString(R.string.update_version));
        map.put("comments", this.etFeed.getText().toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers manager = RetrofitManagers.getInstance();
        manager.setHEADER_URL("https://api.service.example/app_api/");
        // The outcome is handled in onStatus; onSuccess does nothing, so the response body is not
        // used.
        rxManager.addObserver(manager.doRequest(manager.getRequestService().feed(map), new RxObserverListener<String>() {
            @Override
            public void onStatus(ErrorBean error) {
                // Status "1001" counts as success: the text is cleared and the screen closes.
                // Otherwise the server message is shown, or a fallback text when that message is
                // empty.
                if ("1001".equals(error.getStatus())) {
                    ToastHelper.showCenterToast("提交成功");
                    FeedActivity.this.etFeed.setText("");
                    FeedActivity.this.finish();
                } else if (TextUtils.isEmpty(error.getMessage())) {
                    ToastHelper.showCenterToast("提交反馈失败");
                } else {
                    ToastHelper.showCenterToast(error.getMessage());
                }
            }

            @Override
            public void onSuccess(String o) {
            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Handler handler = this.mHandler;
        // Removing pending messages stops handleMessage from touching the views after the activity
        // is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            this.mHandler = null;
        }
    }
}
