/*
 * Groups the hairstyle items of one category: a name, an int order code, and separate female and
 * male lists of FaXItemBean. The String getter and both list getters never return null.
 */
package com.draravex.ciyuanlj.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class FaAllBean {
    private String type_name;
    private int order_num;//1 热门发型 2男生发型 3女生发型
    private List<FaXItemBean> list_female;
    private List<FaXItemBean> list_male;

    public String getType_name() {
        if (TextUtils.isEmpty(type_name)) {
            return "";
        }
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    /**
     * There is no fallback here, so an unset order reads as 0, which is outside the 1 to 3 codes
     * the field comment lists.
     */
    public int getOrder_num() {
        return order_num;
    }

    public void setOrder_num(int order_num) {
        this.order_num = order_num;
    }

    /**
     * For a null field this returns a new list on each call and does not store it, so additions to
     * it vanish; use setList_female to keep a list. The male getter below behaves the same way.
     */
    public List<FaXItemBean> getList_female() {
        if (list_female==null){
            return new ArrayList<>();
        }
        return list_female;
    }

    public void setList_female(List<FaXItemBean> list_female) {
        this.list_female = list_female;
    }

    public List<FaXItemBean> getList_male() {
        if (list_male==null){
            return new ArrayList<>();
        }
        return list_male;
    }

    public void setList_male(List<FaXItemBean> list_male) {
        this.list_male = list_male;
    }
}
