package com.draravex.ciyuanlj.koutu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * Sticker view of the cut-out screens, with a template foreground (frontDraw, may be null).
 */
public class StickerViewKoutu extends StickerViewBase {
    private Drawable frontDraw;

    public StickerViewKoutu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFrontDraw(Drawable frontDraw) {
        this.frontDraw = frontDraw;
        invalidate();
    }
}
