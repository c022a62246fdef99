/*
 * Holds contact settings: three int show flags and the matching QQ, phone and official-account
 * strings. Unlike most of the other beans, these string getters write their fallback back into the
 * field. As a result, the first read of an empty value changes the object's state.
 */
package com.draravex.ciyuanlj.bean;

import android.text.TextUtils;

public class KeFuBean {

    private int is_show_phone;
    private int is_show_qq;
    private int is_show_gzh;
    private String qq;
    private String phone;
    private String gongzhonghao;


    /**
     * The three show flags have no fallback and read as 0 until set.
     */
    public int getIs_show_phone() {
        return is_show_phone;
    }

    public void setIs_show_phone(int is_show_phone) {
        this.is_show_phone = is_show_phone;
    }

    public int getIs_show_qq() {
        return is_show_qq;
    }

    public void setIs_show_qq(int is_show_qq) {
        this.is_show_qq = is_show_qq;
    }

    public int getIs_show_gzh() {
        return is_show_gzh;
    }

    public void setIs_show_gzh(int is_show_gzh) {
        this.is_show_gzh = is_show_gzh;
    }

    public String getQq() {
        // Null or "" is replaced by "123456789" and stored, so after this call the field stays
        // non-empty until setQq puts an empty value back.
        if (TextUtils.isEmpty(qq)) {
            qq = "123456789";
        }
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getPhone() {
        // Uses the same write-back as the QQ getter, with "4000000000" as the stored fallback.
        if (TextUtils.isEmpty(phone)) {
            phone = "4000000000";
        }
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getGongzhonghao() {
        // A null field becomes "" and is stored that way, so the result is never null.
        if (TextUtils.isEmpty(gongzhonghao)) {
            gongzhonghao = "";
        }
        return gongzhonghao;
    }

    public void setGongzhonghao(String gongzhonghao) {
        this.gongzhonghao = gongzhonghao;
    }
}
