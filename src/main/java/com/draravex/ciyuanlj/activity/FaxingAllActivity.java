/*
 * Lets the user browse hairstyle lists in a four-column grid and hands the picked one back to the
 * calling screen. initData loads six lists from FaxingData. sexType picks which three of them the
 * three tabs map to, and setSexTv relabels the tabs, restyles the two selector buttons and shows
 * the first list. A grid tap returns the item and its list with result code 101 and closes the
 * screen. initView must run before initData, because setSexTv uses the views it finds.
 */
package com.draravex.ciyuanlj.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.actmenu.FaXingActivity;
import com.draravex.ciyuanlj.adapter.FaXingItemAdapter;
import com.draravex.ciyuanlj.base.BaseActivity;
import com.draravex.ciyuanlj.bean.FaXingNewBean;
import com.draravex.ciyuanlj.utils.FaxingData;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FaxingAllActivity extends BaseActivity {
    private Activity activity;
    List<FaXingNewBean> beitouData;
    List<FaXingNewBean> changfaData;
    List<FaXingNewBean> cuntouData;
    List<FaXingNewBean> duanfaData;
    RecyclerView itemView;
    LinearLayout nanLay;
    LinearLayout nvLay;
    RadioButton oneRadio;
    /**
     * A value of 1 selects the changfa, zhongfa and duanfa lists with the nv selector highlighted,
     * and 2 selects beitou, zhongfen and cuntou with the nan selector highlighted.
     */
    int sexType;
    RadioButton threeRadio;
    TextView tvNan;
    TextView tvNv;
    RadioButton twoRadio;
    List<FaXingNewBean> zhongfaData;
    List<FaXingNewBean> zhongfenData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faxing_all);
        this.activity = this;
        AppUtil.setStatusBarColor(this, R.color.white);
        AppUtil.setBarTextColor(this.activity, true);
        initView();
        initData();
    }

    private void initView() {
        RelativeLayout backLay = (RelativeLayout) findViewById(R.id.back_lay);
        this.itemView = (RecyclerView) findViewById(R.id.faxing_item_view);
        this.nanLay = (LinearLayout) findViewById(R.id.nanshi_chose_lay);
        this.nvLay = (LinearLayout) findViewById(R.id.nvshi_chose_lay);
        this.tvNan = (TextView) findViewById(R.id.nanshi_chose_tv);
        this.tvNv = (TextView) findViewById(R.id.nvshi_chose_tv);
        // The grid has four columns, no item animation and no nested scrolling, so it is laid out
        // inside its parent scroll area.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this.activity, 4);
        this.itemView.setLayoutManager(gridLayoutManager);
        this.itemView.setItemAnimator(null);
        this.itemView.setNestedScrollingEnabled(false);
        this.itemView.setHasFixedSize(true);
        this.itemView.setFocusable(false);
        RadioGroup tab_faxing = (RadioGroup) findViewById(R.id.tabs_faxing_type);
        this.oneRadio = (RadioButton) findViewById(R.id.tab_rb_one);
        this.twoRadio = (RadioButton) findViewById(R.id.tab_rb_two);
        this.threeRadio = (RadioButton) findViewById(R.id.tab_rb_three);
        backLay.setOnClickListener(this.click);
        this.nanLay.setOnClickListener(this.click);
        this.nvLay.setOnClickListener(this.click);
        // Each tab choice swaps in a new adapter for the matching list. The test is only sexType
        // == 1, so any other value falls to the beitou, zhongfen and cuntou set.
        tab_faxing.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.tab_rb_one:
                        if (FaxingAllActivity.this.sexType == 1) {
                            FaxingAllActivity.this.setData(FaxingAllActivity.this.changfaData);
                            return;
                        } else {
                            FaxingAllActivity.this.setData(FaxingAllActivity.this.beitouData);
                            return;
                        }
                    default:
                        return;
                    case R.id.tab_rb_three:
                        if (FaxingAllActivity.this.sexType == 1) {
                            FaxingAllActivity.this.setData(FaxingAllActivity.this.duanfaData);
                            return;
                        } else {
                            FaxingAllActivity.this.setData(FaxingAllActivity.this.cuntouData);
                            return;
                        }
                    case R.id.tab_rb_two:
                        if (FaxingAllActivity.this.sexType == 1) {
                            FaxingAllActivity.this.setData(FaxingAllActivity.this.zhongfaData);
                            return;
                        } else {
                            FaxingAllActivity.this.setData(FaxingAllActivity.this.zhongfenData);
                            return;
                        }
                }
            }
        });
    }

    /**
     * Shared by the back button and both selectors. A selector tap sets sexType before calling
     * setSexTv, and it resets the tabs and reloads the grid even when that side was already
     * selected.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id != R.id.back_lay) {
                if (id != R.id.nanshi_chose_lay) {
                    if (id == R.id.nvshi_chose_lay) {
                        FaxingAllActivity.this.sexType = 1;
                        FaxingAllActivity.this.setSexTv(FaxingAllActivity.this.sexType);
                        return;
                    }
                    return;
                }
                FaxingAllActivity.this.sexType = 2;
                FaxingAllActivity.this.setSexTv(FaxingAllActivity.this.sexType);
                return;
            }
            FaxingAllActivity.this.finish();
        }
    };

    /**
     * A fresh adapter is built on each call, and its click callback captures this exact list, so a
     * pick always refers to the list on display.
     */
    private void setData(final List<FaXingNewBean> data) {
        FaXingItemAdapter itemAdapter = new FaXingItemAdapter(this.activity, data);
        this.itemView.setAdapter(itemAdapter);
        itemAdapter.setOnItemClick(new FaXingItemAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(FaxingAllActivity.this.activity, FaXingActivity.class);
                FaXingNewBean faXingNewBean = data.get(position);
                // Copies the first item's sex onto the picked item before sending it, so every
                // pick from one list carries the same value.
                faXingNewBean.setSex(data.get(0).getSex());
                intent.putExtra("data_fa", faXingNewBean);
                // The cast throws ClassCastException unless the list object returned by FaxingData
                // implements Serializable.
                intent.putExtra("data_list", (Serializable) data);
                // The caller tells this result apart by code 101 and reads the data_fa and
                // data_list extras.
                FaxingAllActivity.this.setResult(101, intent);
                FaxingAllActivity.this.finish();
            }
        });
    }

    private void initData() {
        this.changfaData = new ArrayList();
        this.duanfaData = new ArrayList();
        this.zhongfaData = new ArrayList();
        this.beitouData = new ArrayList();
        this.zhongfenData = new ArrayList();
        this.cuntouData = new ArrayList();
        this.changfaData = FaxingData.getChang();
        this.duanfaData = FaxingData.getDuanFa();
        this.zhongfaData = FaxingData.getZhongChang();
        this.zhongfenData = FaxingData.getFentou();
        this.beitouData = FaxingData.getBeitou();
        this.cuntouData = FaxingData.getDuancun();
        // sexType is set before setSexTv, because setTvLeft reads the field rather than the
        // parameter.
        this.sexType = 1;
        setSexTv(1);
    }

    private void setSexTv(int type) {
        // If the first tab was not already checked, this fires the change listener, which loads
        // the first list for the current sexType. In that case the adapter is set twice; the
        // explicit setData below covers the case where the tab was already checked.
        this.oneRadio.setChecked(true);
        if (type == 1) {
            this.oneRadio.setText("长发");
            this.twoRadio.setText("中长发");
            this.threeRadio.setText("短发");
            this.tvNan.setTextColor(Color.parseColor("#767676"));
            this.tvNv.setTextColor(Color.parseColor("#ffffff"));
            this.nvLay.setBackgroundResource(R.drawable.radio_select8_solid);
            this.nanLay.setBackgroundResource(R.drawable.radio_fanormal8_solid);
            setData(this.changfaData);
        } else if (type == 2) {
            this.oneRadio.setText("背头");
            this.twoRadio.setText("分头");
            this.threeRadio.setText("毛短寸");
            this.tvNan.setTextColor(Color.parseColor("#ffffff"));
            this.tvNv.setTextColor(Color.parseColor("#767676"));
            this.nanLay.setBackgroundResource(R.drawable.radio_select8_solid);
            this.nvLay.setBackgroundResource(R.drawable.radio_fanormal8_solid);
            setData(this.beitouData);
        }
        setTvLeft(this.sexType);
    }

    /**
     * For type 1 it shows the nvshi and nanshi icons; for any other value it shows the nvshiun and
     * nanshise variants. setBounds is needed because setCompoundDrawables uses only the bounds
     * already set on each drawable.
     */
    private void setTvLeft(int type) {
        if (type == 1) {
            Drawable nvshi = getDrawable(R.mipmap.faxingall_nvshi);
            nvshi.setBounds(0, 0, nvshi.getMinimumWidth(), nvshi.getMinimumHeight());
            this.tvNv.setCompoundDrawables(nvshi, null, null, null);
            Drawable nanshi = getDrawable(R.mipmap.faxingall_nanshi);
            nanshi.setBounds(0, 0, nanshi.getMinimumWidth(), nanshi.getMinimumHeight());
            this.tvNan.setCompoundDrawables(nanshi, null, null, null);
            return;
        }
        Drawable nvshi2 = getDrawable(R.mipmap.faxingall_nvshiun);
        nvshi2.setBounds(0, 0, nvshi2.getMinimumWidth(), nvshi2.getMinimumHeight());
        this.tvNv.setCompoundDrawables(nvshi2, null, null, null);
        Drawable nanshi2 = getDrawable(R.mipmap.faxingall_nanshise);
        nanshi2.setBounds(0, 0, nanshi2.getMinimumWidth(), nanshi2.getMinimumHeight());
        this.tvNan.setCompoundDrawables(nanshi2, null, null, null);
    }
}
