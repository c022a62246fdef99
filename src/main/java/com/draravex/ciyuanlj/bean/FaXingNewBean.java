/*
 * Carries one hairstyle choice: type, sex and position codes, a display name, and two optional
 * image resource numbers. It can be written with Java serialization.
 */
package com.draravex.ciyuanlj.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class FaXingNewBean implements Serializable {
    private int fa_type;
    /**
     * An unset sex reads as 0, which matches neither code the comment lists.
     */
    private int sex; //2是女 1是男
    /**
     * These position codes start at 0, while the order_num comment in FaAllBean numbers the same
     * three groups from 1. For example, hot is 0 here and 1 there.
     */
    private int fa_position; // 0是热门发型 1是男生发型 2是女生发型
    private String img_name;
    private Integer thumbImg;
    private Integer faImg;

    public int getFa_position() {
        return fa_position;
    }

    public void setFa_position(int fa_position) {
        this.fa_position = fa_position;
    }

    public int getFa_type() {
        return fa_type;
    }

    public void setFa_type(int fa_type) {
        this.fa_type = fa_type;
    }

    public String getImg_name() {
        // Falls back to "发型1" rather than "", so a missing name shows as that default label.
        if (TextUtils.isEmpty(img_name)){
            return "发型1";
        }
        return img_name;
    }

    public void setImg_name(String img_name) {
        this.img_name = img_name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * Both image getters return boxed Integers that stay null until set, and unboxing null throws
     * NullPointerException.
     */
    public Integer getThumbImg() {
        return thumbImg;
    }

    public void setThumbImg(Integer thumbImg) {
        this.thumbImg = thumbImg;
    }

    public Integer getFaImg() {
        return faImg;
    }

    public void setFaImg(Integer faImg) {
        this.faImg = faImg;
    }
}
