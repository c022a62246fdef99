package com.draravex.ciyuanlj.koutu;

import android.view.MotionEvent;

/**
 * Dragging the icon scales and turns the current sticker; releasing it reports the zoom.
 */
public class ZoomIconEvent implements StickerIconEvent {
    @Override
    public void onActionMove(StickerViewBase view, MotionEvent event) {
        view.zoomCurrentSticker(event);
    }

    @Override
    public void onActionUp(StickerViewBase view, MotionEvent event) {
        // Reported on release even if the finger never moved.
        if (view.onStickerOperationListener != null) {
            view.onStickerOperationListener.onStickerZoomFinished(view.currentSticker);
        }
    }
}
