/*
 * Icon action that mirrors the current sticker left to right when the finger lifts.
 */
package com.draravex.ciyuanlj.koutu;

import android.view.MotionEvent;

public class FlipHorizontallyEvent implements StickerIconEvent {
    @Override
    public void onActionUp(StickerViewBase view, MotionEvent event) {
        view.flipCurrentSticker();
    }
}
