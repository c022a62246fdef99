/*
 * Plain holder of two int fields and two strings, each with a getter and setter and no checks.
 */
package com.draravex.ciyuanlj.bean;

public class PingJiaBean {
    /**
     * The ints read 0 until set, and the strings read null.
     */
    private int img_head;
    private int lay_bg;
    private String name;
    private String content;

    public int getImg_head() {
        return img_head;
    }

    public void setImg_head(int img_head) {
        this.img_head = img_head;
    }

    public int getLay_bg() {
        return lay_bg;
    }

    public void setLay_bg(int lay_bg) {
        this.lay_bg = lay_bg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
