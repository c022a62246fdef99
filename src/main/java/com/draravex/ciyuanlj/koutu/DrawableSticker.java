/*
 * Sticker whose image is one fixed Drawable set at construction, so its size is that drawable's
 * intrinsic size.
 */
package com.draravex.ciyuanlj.koutu;

import android.graphics.drawable.Drawable;

public class DrawableSticker extends Sticker {
    private final Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }
}
