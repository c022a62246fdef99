/*
 * Switches which fragment is visible in an activity container as the checked button of the main
 * RadioGroup changes, with one fragment per button. The constructor attaches the starting
 * fragment, then installs itself as the group's listener and checks the matching button. Each
 * change pauses the current fragment, adds the new one if needed, shows it, hides the rest and
 * then calls an optional extra listener. currentTab records the index last shown, and the next
 * switch pauses the fragment at that index.
 */
package com.draravex.ciyuanlj.adapter;

import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.mvc.MainsView;

import java.util.List;

/**
 * 根据点击底部菜单返回显示相应的fragment
 */
public class FragmentTabsAdapter implements RadioGroup.OnCheckedChangeListener {
    private List<Fragment> fragments; // 一个tab页面对应一个Fragment
    private MainsView mainsView;
    private RadioGroup rgs; // 用于切换tab
    private FragmentActivity fragmentActivity; // Fragment所属的Activity
    private int fragmentContentId; // Activity中所要被替换的控件的id
    private int currentTab; // 当前Tab页面索引

    private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener; // 用于让调用者在切换tab时候增加新的功能

    /**
     * The starting tab index must be a valid index into fragments, and only values 0 to 3 check a
     * button.
     */
    private int indexs=0;
    public FragmentTabsAdapter(FragmentActivity fragmentActivity,
                               List<Fragment> fragments, int fragmentContentId, MainsView mainsView,int indexs) {
        this.fragments = fragments;
        this.mainsView=mainsView;
        this.rgs = mainsView.mainRadioGroup;
        this.fragmentActivity = fragmentActivity;
        this.fragmentContentId = fragmentContentId;
        this.indexs=indexs;

        // 显示indexs对应的页面
        FragmentTransaction ft = fragmentActivity
                .getSupportFragmentManager().beginTransaction();
        // An already-added fragment only gets onResume called directly; otherwise it is added to
        // the container in this transaction.
        if (fragments.get(indexs).isAdded()) {
            fragments.get(indexs).onResume();
        }else{
            ft.add(fragmentContentId, fragments.get(indexs));
        }
        ft.commitAllowingStateLoss();
        // Runs the add immediately so the fragment is attached before the button check below can
        // trigger a switch.
        fragmentActivity.getSupportFragmentManager().executePendingTransactions();

        // The listener is installed before check, so a selection change made here goes through
        // onCheckedChanged and shows the starting fragment.
        rgs.setOnCheckedChangeListener(this);
        if (this.indexs == 0) {
            rgs.check(R.id.tab_rb_as);
        } else if (indexs == 1) {
            rgs.check(R.id.tab_rb_bs);
        } else if (indexs==2){
            rgs.check(R.id.tab_rb_cs);
        }
        else if (indexs == 3){
            rgs.check(R.id.tab_rb_ds);
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The checked child's position in the group is used as the fragment index, so the buttons
        // must be direct children in the same order as the fragments list. A checkedId that
        // matches no child does nothing.
        for (int i = 0; i < rgs.getChildCount(); i++) {
            if (rgs.getChildAt(i).getId() == checkedId) {
                Fragment fragment = fragments.get(i);
                FragmentTransaction ft = obtainFragmentTransaction(i);

                // currentTab still holds the previous tab here, because showTab only updates it
                // afterward. On the first switch it is 0, whatever the starting index was.
                getCurrentFragment().onPause();

                if (!fragment.isAdded()) {
                    ft.add(fragmentContentId, fragment);
                }
                // showTab commits its own transactions before ft, which carries the add, is
                // committed below.
                showTab(i);


                ft.commitAllowingStateLoss();
                fragmentActivity.getSupportFragmentManager().executePendingTransactions();

                // 这里的fragment是刚刚显示的
                if (null != onRgsExtraCheckedChangedListener) {
                    onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(
                            group, checkedId, i);
                }
            }
        }
    }

    private void showTab(int idx) {

        // Each fragment gets its own transaction that is committed and executed at once. The
        // fragment at idx is shown and every other one is hidden.
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            FragmentTransaction ft = obtainFragmentTransaction(idx);

            if (idx == i) {
                ft.show(fragment);
            } else {
                ft.hide(fragment);
            }

            ft.commitAllowingStateLoss();
            fragmentActivity.getSupportFragmentManager().executePendingTransactions();
        }
        currentTab = idx; // 更新目标tab为当前tab
    }

    /**
     * 获取一个FragmentTransaction
     *
     * @param index
     * @return
     */
    private FragmentTransaction obtainFragmentTransaction(final int index) {
        return fragmentActivity.getSupportFragmentManager()
                .beginTransaction();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    private Fragment getCurrentFragment() {
        return fragments.get(currentTab);
    }

    public OnRgsExtraCheckedChangedListener getOnRgsExtraCheckedChangedListener() {
        return onRgsExtraCheckedChangedListener;
    }

    public void setOnRgsExtraCheckedChangedListener(
            OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
        this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
    }

    /**
     * 切换tab额外功能功能接口
     */
    public static class OnRgsExtraCheckedChangedListener {
        /**
         * Has an empty body, so callers override it only when they need extra work after a switch.
         * It receives the group, the checked id and the fragment index.
         */
        public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
                                             int checkedId, int index) {

        }
    }
}
