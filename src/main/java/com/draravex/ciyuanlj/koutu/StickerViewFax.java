package com.draravex.ciyuanlj.koutu;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Sticker view of the hairstyle screen.
 */
public class StickerViewFax extends StickerViewBase {
    /**
     * Behaviour is entirely that of StickerViewBase.
     */
    public StickerViewFax(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
