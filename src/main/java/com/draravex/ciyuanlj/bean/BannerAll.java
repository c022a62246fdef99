/*
 * Holds the banner payload, which is two text fields and a list of BannerBean entries, and every
 * getter here returns a non-null value. The String getters turn null or "" into "", and the list
 * getter hands back a new empty list when no list was set.
 */
package com.draravex.ciyuanlj.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class BannerAll {
    private String wangfashuoming;
    private String changjianwenti;
    private List<BannerBean> banner_list;

    public String getWangfashuoming() {
        if (TextUtils.isEmpty(wangfashuoming)) {
            return "";
        }
        return wangfashuoming;
    }

    public void setWangfashuoming(String wangfashuoming) {
        this.wangfashuoming = wangfashuoming;
    }

    public String getChangjianwenti() {
        if (TextUtils.isEmpty(changjianwenti)) {
            return "";
        }
        return changjianwenti;
    }

    public void setChangjianwenti(String changjianwenti) {
        this.changjianwenti = changjianwenti;
    }

    /**
     * The empty list returned for a null field is new on each call and is not stored, so items
     * added to it are lost; call setBanner_list to attach a list that stays.
     */
    public List<BannerBean> getBanner_list() {
        if (banner_list == null) {
            return new ArrayList<>();
        }
        return banner_list;
    }

    public void setBanner_list(List<BannerBean> banner_list) {
        this.banner_list = banner_list;
    }
}
