/*
 * Reads the "type" extra once and loads one of two bundled raw HTML pages into the WebView, with a
 * title to match; the back area closes the screen.
 */
package com.draravex.ciyuanlj.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.base.BaseActivity;

/**
 * Shows the user agreement (type "1") or the privacy policy (type "2") bundled with the app.
 */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Calling equals on the literal means a missing extra gives false rather than throwing, so
        // anything other than "1", null included, shows the privacy policy.
        boolean agreement = "1".equals(getIntent().getStringExtra("type"));
        ((TextView) findViewById(R.id.web_title_tv)).setText(agreement ? "用户协议" : "隐私政策");
        ((WebView) findViewById(R.id.web_view)).loadUrl("file:///android_res/raw/"
                + (agreement ? "user_agreement.html" : "privacy_policy.html"));
        findViewById(R.id.back_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
