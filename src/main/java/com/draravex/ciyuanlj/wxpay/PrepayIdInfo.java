/*
 * A plain bean holding an order number and a nonce string, each with a getter and a setter; it
 * computes nothing.
 */
package com.draravex.ciyuanlj.wxpay;

public class PrepayIdInfo {
    private String orderNo;
    private String nonce_str;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public void setNonce_str(String nonce_str) {
        this.nonce_str = nonce_str;
    }
}
