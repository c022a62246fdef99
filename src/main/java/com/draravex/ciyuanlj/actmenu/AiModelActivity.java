package com.draravex.ciyuanlj.actmenu;

import android.os.Bundle;

import com.draravex.ciyuanlj.base.BaseActivity;

public class AiModelActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
