/*
 * Holds a coupon switch, a total amount and a list of coupon amounts, shaped as in the sample
 * above. The amounts are strings, not numbers, so any sum or comparison needs parsing by the
 * reader.
 */
package com.draravex.ciyuanlj.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MainTanBean {

    /**
     * is_open_coupon : 0
     * coupon_sum_money : 888
     * coupon_list : ["888","999"]
     */

    private int is_open_coupon;
    private String coupon_sum_money;
    private List<String> coupon_list;

    /**
     * There is no fallback, so this reads as 0 until set, which is the same value the sample uses.
     */
    public int getIs_open_coupon() {
        return is_open_coupon;
    }

    public void setIs_open_coupon(int is_open_coupon) {
        this.is_open_coupon = is_open_coupon;
    }

    public String getCoupon_sum_money() {
        if (TextUtils.isEmpty(coupon_sum_money)){
            return "";
        }
        return coupon_sum_money;
    }

    public void setCoupon_sum_money(String coupon_sum_money) {
        this.coupon_sum_money = coupon_sum_money;
    }

    /**
     * A null list yields a new empty ArrayList that is not stored, so adding to it leaves this
     * object unchanged.
     */
    public List<String> getCoupon_list() {
        if (coupon_list==null){
            return new ArrayList<>();
        }
        return coupon_list;
    }

    public void setCoupon_list(List<String> coupon_list) {
        this.coupon_list = coupon_list;
    }
}
