/*
 * Icon action that removes the view's current sticker when the finger lifts.
 */
package com.draravex.ciyuanlj.koutu;

import android.view.MotionEvent;

public class DeleteIconEvent implements StickerIconEvent {
    @Override
    public void onActionUp(StickerViewBase view, MotionEvent event) {
        view.removeCurrentSticker();
    }
}
