package com.draravex.ciyuanlj.koutu;

import android.graphics.drawable.Drawable;

/**
 * One item on a sticker view. imgUrl is the source the caller loaded it from, kept so the add
 * icon can load a fresh copy.
 */
public abstract class Sticker {
    private String imgUrl;
    boolean flippedHorizontally;

    public abstract Drawable getDrawable();

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
