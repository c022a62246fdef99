package com.draravex.ciyuanlj.koutu;

import android.view.MotionEvent;

/**
 * Only reports onStickerAdded for the current sticker; the caller adds the copy itself.
 */
public class AddIconEvent implements StickerIconEvent {
    /**
     * This acts on release of the icon only, never on press.
     */
    @Override
    public void onActionUp(StickerViewBase view, MotionEvent event) {
        view.notifyCurrentAdded();
    }
}
