/*
 * A plain bean carrying a merchant id, a key and a configuration record id, with a getter and a
 * setter for each field; it does no work of its own.
 */
package com.draravex.ciyuanlj.wxpay;

public class WeiXinConfig {
    private String mchid;
    private String key;
    private String id_sys_wx_config;

    public String getMchid() {
        return mchid;
    }

    public void setMchid(String mchid) {
        this.mchid = mchid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getId_sys_wx_config() {
        return id_sys_wx_config;
    }

    public void setId_sys_wx_config(String id_sys_wx_config) {
        this.id_sys_wx_config = id_sys_wx_config;
    }
}
