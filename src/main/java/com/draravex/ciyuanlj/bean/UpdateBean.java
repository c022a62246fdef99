/*
 * Holds two strings, download_url and msg, with getters and setters; both read null until set.
 */
package com.draravex.ciyuanlj.bean;

public class UpdateBean {
    private String download_url;
    private String msg;

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
