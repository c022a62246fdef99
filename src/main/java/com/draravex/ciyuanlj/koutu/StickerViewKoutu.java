package com.draravex.ciyuanlj.koutu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * Sticker view of the cut-out screens, with a template foreground (frontDraw, may be null). The
 * front fills the view centre-cropped under the stickers, so they stay visible and touchable while
 * edited; at save time the screens lay their own front image over them.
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

    @Override
    protected void onDraw(Canvas canvas) {
        // Skipped when the intrinsic size is unknown or zero, since the scale below divides by it.
        if (frontDraw != null && frontDraw.getIntrinsicWidth() > 0 && frontDraw.getIntrinsicHeight() > 0) {
            // max gives a centre crop. For example, a 540x540 front in a 1080x1440 view gets scale
            // 2.667, so it becomes 1440x1440 with its left edge at -180.
            float scale = Math.max((float) getWidth() / frontDraw.getIntrinsicWidth(),
                    (float) getHeight() / frontDraw.getIntrinsicHeight());
            int w = Math.round(frontDraw.getIntrinsicWidth() * scale);
            int h = Math.round(frontDraw.getIntrinsicHeight() * scale);
            frontDraw.setBounds((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2,
                    (getHeight() + h) / 2);
            frontDraw.draw(canvas);
        }
        // The front is drawn first, so the stickers, frame and icons appear above it.
        super.onDraw(canvas);
    }
}
