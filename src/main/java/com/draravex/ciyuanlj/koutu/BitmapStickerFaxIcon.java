/*
 * Adds nothing to BitmapStickerIcon and passes the drawable and gravity straight to its
 * constructor.
 */
package com.draravex.ciyuanlj.koutu;

import android.graphics.drawable.Drawable;

/**
 * Corner icon of StickerViewFax.
 */
public class BitmapStickerFaxIcon extends BitmapStickerIcon {
    public BitmapStickerFaxIcon(Drawable drawable, int gravity) {
        super(drawable, gravity);
    }
}
