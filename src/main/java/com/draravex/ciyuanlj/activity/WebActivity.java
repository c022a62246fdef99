package com.draravex.ciyuanlj.activity;

import android.os.Bundle;

import com.draravex.ciyuanlj.base.BaseActivity;

public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
