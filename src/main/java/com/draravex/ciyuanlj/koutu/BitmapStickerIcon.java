/*
 * A DrawableSticker that also carries a fixed corner gravity and a replaceable StickerIconEvent.
 */
package com.draravex.ciyuanlj.koutu;

import android.graphics.drawable.Drawable;

/**
 * A corner icon of the selected sticker. gravity: 0 left-top, 1 right-top, 2 left-bottom,
 * 3 right-bottom.
 */
public class BitmapStickerIcon extends DrawableSticker {
    /**
     * Set only by the constructor.
     */
    private final int gravity;
    /**
     * Null until setIconEvent is called.
     */
    private StickerIconEvent iconEvent;

    public BitmapStickerIcon(Drawable drawable, int gravity) {
        super(drawable);
        this.gravity = gravity;
    }

    public int getGravity() {
        return gravity;
    }

    public StickerIconEvent getIconEvent() {
        return iconEvent;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }
}
