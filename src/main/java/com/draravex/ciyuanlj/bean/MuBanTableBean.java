/*
 * Holds one tab's name and id, both as strings, read through getters that return "" for null or
 * empty input. Because the id is text, string comparison treats "10031" and " 10031" as different
 * ids.
 */
package com.draravex.ciyuanlj.bean;

import android.text.TextUtils;

public class MuBanTableBean {

    /**
     * type_name : 抠图
     * type_id : 10031
     */

    private String type_name;
    private String type_id;

    public String getType_name() {
        if (TextUtils.isEmpty(type_name)) {
            return "";
        }
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getType_id() {
        if (TextUtils.isEmpty(type_id)) {
            return "";
        }
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }
}
