/*
 * Holds four order strings, userid, orderid, item and amount, with plain getters and setters.
 * amount is a string, so any numeric parsing falls to whoever reads it.
 */
package com.draravex.ciyuanlj.bean;

public class WxPayBean {
    private String userid;
    private String orderid;
    private String item;
    private String amount;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
