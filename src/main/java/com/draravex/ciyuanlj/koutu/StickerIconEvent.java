package com.draravex.ciyuanlj.koutu;

import android.view.MotionEvent;

/**
 * What a corner icon does when touched; the view calls it for the current sticker.
 */
public interface StickerIconEvent {
    /**
     * Does nothing by default, so icons that only act on release need not override it.
     */
    default void onActionMove(StickerViewBase view, MotionEvent event) {
    }

    void onActionUp(StickerViewBase view, MotionEvent event);
}
