package com.draravex.ciyuanlj.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/** A colour filled rectangle with its own radius (px) at each corner. */
public class RoundRectDradable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float topLeft, topRight, bottomRight, bottomLeft;

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setTopLeftRadius(float r) {
        topLeft = r;
        invalidateSelf();
    }

    public void setTopRightRadius(float r) {
        topRight = r;
        invalidateSelf();
    }

    public void setBottomLeftRadius(float r) {
        bottomLeft = r;
        invalidateSelf();
    }

    public void setBottomRightRadius(float r) {
        bottomRight = r;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        path.reset();
        path.addRoundRect(new RectF(getBounds()), new float[]{topLeft, topLeft, topRight, topRight,
                bottomRight, bottomRight, bottomLeft, bottomLeft}, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
