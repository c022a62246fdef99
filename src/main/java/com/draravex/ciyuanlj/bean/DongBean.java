/*
 * Holds a name, a type string and an optional image resource number, with non-empty fallbacks for
 * the two strings.
 */
package com.draravex.ciyuanlj.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class DongBean implements Serializable {
    private String name;
    private String type;
    private Integer dong_img;




    public String getName() {
        // Null or "" yields "b-box" instead of "", so an absent name can't be told apart from one
        // actually set to "b-box".
        if (TextUtils.isEmpty(name)){
            return "b-box";
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        // Uses the same pattern with "0" as the fallback.
        if (TextUtils.isEmpty(type)){
            return "0";
        }
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    /**
     * Returns a boxed Integer that may be null, and unboxing null into an int throws
     * NullPointerException.
     */
    public Integer getDong_img() {
        return dong_img;
    }

    public void setDong_img(Integer dong_img) {
        this.dong_img = dong_img;
    }
}
