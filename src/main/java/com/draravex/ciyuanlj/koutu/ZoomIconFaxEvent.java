package com.draravex.ciyuanlj.koutu;

import android.view.MotionEvent;

/**
 * Scaling by dragging the icon comes with the view's touch handling; nothing happens yet.
 */
public class ZoomIconFaxEvent implements StickerIconEvent {
    @Override
    public void onActionDown(StickerViewBase view, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerViewBase view, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerViewBase view, MotionEvent event) {
    }
}
