/*
 * Tab bar view: a RelativeLayout holding a RadioGroup and four RadioButtons. initModule must be
 * called after the children are inflated and before any setter, since each setter uses a field
 * that only initModule assigns. Each visibility setter shows its button for the string "1" and
 * sets it to GONE for any other value, including null.
 */
package com.draravex.ciyuanlj.mvc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.draravex.ciyuanlj.R;

public class MainsView extends RelativeLayout {
    public RadioButton tBtn;
    public RadioGroup mainRadioGroup;
    public RadioButton fBtn;
    public RadioButton sBtn;
    public RadioButton foBtn;

    public MainsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void initModule(){
        // findViewById searches this view's own children, so the tabs_rgs and tab_rb_* ids must be
        // inside this layout.
        mainRadioGroup = (RadioGroup)findViewById(R.id.tabs_rgs);
        fBtn = (RadioButton)findViewById(R.id.tab_rb_as);
        sBtn = (RadioButton)findViewById(R.id.tab_rb_bs);
        tBtn = (RadioButton)findViewById(R.id.tab_rb_cs);
        foBtn = (RadioButton)findViewById(R.id.tab_rb_ds);

    }

    /**
     * 设置tBtn的文字
     */
    public void setText(String text) {
        tBtn.setText(text);
    }

    public void setShouViewGone(String type){
        if ("1".equals(type)){
            fBtn.setVisibility(VISIBLE);
        }else {
            // GONE removes the button from layout rather than leaving a blank slot, so the
            // remaining tabs take its space.
            fBtn.setVisibility(GONE);
        }

    }
    public void setShowZhuan(String type){
        if ("1".equals(type)){
            sBtn.setVisibility(VISIBLE);
        }else {
            sBtn.setVisibility(GONE);
        }

    }

    public void setGuaViewGone(String type){
        if ("1".equals(type)){
            tBtn.setVisibility(VISIBLE);
        }else {
            tBtn.setVisibility(GONE);
        }

    }

    public void setShowMy(String type){
        if ("1".equals(type)){
            foBtn.setVisibility(VISIBLE);
        }else {
            foBtn.setVisibility(GONE);
        }

    }
}
