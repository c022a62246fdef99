/*
 * The bitmap is drawn to fit inside a handle-wide margin. In edit mode the frame and handles are
 * sized to cancel the view's own scale. Each touch is mapped into the parent's coordinates.
 * ACTION_DOWN picks a mode from the handle hit, and ACTION_MOVE applies it. lastX and lastY are
 * updated on every event for the next drag step.
 */
package com.draravex.ciyuanlj.imagecontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * One movable sticker. It moves, scales and turns itself (the view's translation, scale and
 * rotation), so it can leave the box it was added in. In edit mode it shows a border with three
 * handles: delete (top left), top (top right) and resize/rotate (bottom right, dragged). Touching a
 * sticker that is not in edit mode calls onEdit. The listener sets edit mode and removes the view.
 */
public class StickerView extends View {
    /**
     * Touch modes; 0 means the current gesture does nothing.
     */
    private static final int DRAG = 1, TURN = 2;
    private Bitmap bitmap;
    private boolean inEdit;
    private OperationListener operationListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /** Handle radius on screen; the picture is kept this far inside the box. */
    private final float handle;
    private final RectF rect = new RectF();
    private final float[] point = new float[2];
    private int mode;
    /**
     * Captured on ACTION_DOWN at the resize handle: the touch's distance and angle from the
     * centre, and the scale and rotation at that moment.
     */
    private float lastX, lastY, startDistance, startAngle, startScale, startRotation;

    public StickerView(Context context) {
        super(context);
        handle = 12 * getResources().getDisplayMetrics().density;
    }

    public void setImageResource(int resId) {
        bitmap = BitmapFactory.decodeResource(getResources(), resId);
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        if (bitmap != null) {
            // Fits the whole bitmap in the inner box and keeps its aspect; e.g. view 224 by 124,
            // handle 12, bitmap 400 by 200 give min(200/400, 100/200) = 0.5, drawn 200 by 100 and
            // centred.
            float fit = Math.min((w - 2 * handle) / bitmap.getWidth(), (h - 2 * handle) / bitmap.getHeight());
            float bw = bitmap.getWidth() * fit, bh = bitmap.getHeight() * fit;
            rect.set((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2);
            canvas.drawBitmap(bitmap, null, rect, paint);
        }
        if (inEdit) {
            // Dividing by the scale keeps the handles the same size on screen as the sticker grows
            // or shrinks.
            float r = handle / getScaleX();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(r / 6);
            paint.setColor(Color.WHITE);
            canvas.drawRect(handle, handle, w - handle, h - handle, paint);
            drawHandle(canvas, handle, handle, r, Color.RED, "×");
            drawHandle(canvas, w - handle, handle, r, Color.rgb(0, 160, 0), "↑");
            drawHandle(canvas, w - handle, h - handle, r, Color.BLUE, "↻");
        }
    }

    private void drawHandle(Canvas canvas, float x, float y, float r, int color, String glyph) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(x, y, r, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(r * 1.4f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(glyph, x, y + r / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        // The touch in the parent's coordinates, which do not change as this view moves.
        point[0] = x;
        point[1] = y;
        getMatrix().mapPoints(point);
        // The matrix applies the view's scale, rotation and translation, and adding left and top
        // turns the result into parent coordinates.
        float px = point[0] + getLeft(), py = point[1] + getTop();
        // cx, cy is the offset from the view's centre after translation; scale and rotation turn
        // about the default centre pivot.
        float cx = px - (getLeft() + getWidth() / 2f + getTranslationX());
        float cy = py - (getTop() + getHeight() / 2f + getTranslationY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = DRAG;
                float r = handle / getScaleX();
                if (!inEdit) {
                    // Outside edit mode the listener is asked to edit this sticker, and mode stays
                    // DRAG, so the same gesture already moves it.
                    operationListener.onEdit(this);
                } else if (Math.hypot(x - handle, y - handle) < r) {
                    mode = 0;
                    operationListener.onDeleteClick();
                } else if (Math.hypot(x - getWidth() + handle, y - handle) < r) {
                    mode = 0;
                    operationListener.onTop();
                } else if (Math.hypot(x - getWidth() + handle, y - getHeight() + handle) < r) {
                    mode = TURN;
                    startDistance = (float) Math.hypot(cx, cy);
                    startAngle = (float) Math.toDegrees(Math.atan2(cy, cx));
                    startScale = getScaleX();
                    startRotation = getRotation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Steps by the parent-space change since the last event, so the moving view
                    // does not feed back into the delta.
                    setTranslationX(getTranslationX() + px - lastX);
                    setTranslationY(getTranslationY() + py - lastY);
                } else if (mode == TURN) {
                    // Scale follows the ratio of distances from the centre, floored at 0.3; e.g.
                    // start 1.0 with distance 100 growing to 150 gives 1.5.
                    float scale = Math.max(0.3f, startScale * (float) Math.hypot(cx, cy) / startDistance);
                    setScaleX(scale);
                    setScaleY(scale);
                    // Adds the angle turned around the centre since ACTION_DOWN, in degrees.
                    setRotation(startRotation + (float) Math.toDegrees(Math.atan2(cy, cx)) - startAngle);
                }
                break;
            default:
                // Up, cancel and second-finger actions all end the gesture.
                mode = 0;
                break;
        }
        lastX = px;
        lastY = py;
        // Every touch is consumed, so move and up events keep coming.
        return true;
    }

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop();
    }
}
