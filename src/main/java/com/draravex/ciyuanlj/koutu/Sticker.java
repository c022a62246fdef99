package com.draravex.ciyuanlj.koutu;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

/**
 * One item on a sticker view, drawn at its drawable's own size through matrix (view
 * coordinates). imgUrl is the source the caller loaded it from, kept so the add icon can load a
 * fresh copy.
 */
public abstract class Sticker {
    private String imgUrl;
    boolean flippedHorizontally;
    final Matrix matrix = new Matrix();

    public abstract Drawable getDrawable();

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    int getWidth() {
        return getDrawable().getIntrinsicWidth();
    }

    int getHeight() {
        return getDrawable().getIntrinsicHeight();
    }

    void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        if (flippedHorizontally) {
            // The mirror is applied in the drawable's own space about its centre, so a flipped
            // sticker keeps the same box on screen.
            canvas.scale(-1, 1, getWidth() / 2f, getHeight() / 2f);
        }
        // Bounds stay at the intrinsic size; all scaling, turning and moving comes from matrix.
        getDrawable().setBounds(0, 0, getWidth(), getHeight());
        getDrawable().draw(canvas);
        canvas.restore();
    }

    /**
     * The corners through m as x,y pairs in icon gravity order: left-top, right-top, left-bottom,
     * right-bottom, then the centre.
     */
    float[] points(Matrix m) {
        // Indices 8 and 9 hold the centre, which the view uses for zoom pivots and for keeping a
        // sticker inside the view.
        float[] p = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight(), getWidth() / 2f, getHeight() / 2f};
        m.mapPoints(p);
        return p;
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        float[] p = {x, y};
        // A matrix scaled to zero cannot be inverted, so such a sticker never takes a touch.
        if (!matrix.invert(inverse)) {
            return false;
        }
        inverse.mapPoints(p);
        // Edges count as inside. The flip needs no handling here because mirroring keeps the same
        // box.
        return p[0] >= 0 && p[0] <= getWidth() && p[1] >= 0 && p[1] <= getHeight();
    }
}
