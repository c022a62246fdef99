/*
 * Holds three image values as boxed Integers, so each can be null, unlike an int; unboxing a null
 * one throws.
 */
package com.draravex.ciyuanlj.bean;

public class XiufuBean {
    private Integer yuanImg;
    private Integer thumbImg;
    private Integer afterImg;

    public Integer getYuanImg() {
        return yuanImg;
    }

    public void setYuanImg(Integer yuanImg) {
        this.yuanImg = yuanImg;
    }

    public Integer getThumbImg() {
        return thumbImg;
    }

    public void setThumbImg(Integer thumbImg) {
        this.thumbImg = thumbImg;
    }

    public Integer getAfterImg() {
        return afterImg;
    }

    public void setAfterImg(Integer afterImg) {
        this.afterImg = afterImg;
    }
}
