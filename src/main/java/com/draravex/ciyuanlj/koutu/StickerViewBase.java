/*
 * Keeps stickers in a list and turns touches into selection, dragging, icon actions and listener
 * callbacks. On touch-down onTouchEvent records the finger position and a copy of the current
 * sticker's matrix in downMatrix. Every later move, whether a plain drag or a zoom icon drag,
 * rebuilds the matrix from that copy plus the total change since touch-down, so rounding never
 * piles up across events. Corner icons act through package methods (removeCurrentSticker,
 * flipCurrentSticker, zoomCurrentSticker), and each listener callback fires only while a listener
 * is set.
 */
package com.draravex.ciyuanlj.koutu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared part of StickerViewKoutu and StickerViewFax: holds and draws the stickers in order, the
 * current one with a frame and the corner icons; a touch on an icon goes to its event, otherwise
 * the topmost sticker under the finger becomes current and follows the finger. A new sticker
 * is centred at half the size that fits the view.
 */
public abstract class StickerViewBase extends View {
    /**
     * Drawing order, last on top; findSticker scans from the end so the topmost hit wins.
     */
    final List<Sticker> stickers = new ArrayList<>();
    /**
     * Each icon's gravity indexes Sticker.points: 0 left-top, 1 right-top, 2 left-bottom, 3
     * right-bottom, 4 centre.
     */
    final List<BitmapStickerIcon> icons = new ArrayList<>();
    /**
     * null means nothing is selected, and then no frame or icons are drawn and findIcon finds
     * nothing.
     */
    Sticker currentSticker;
    /**
     * While true, the frame and icons are hidden and touches go to plain View handling.
     */
    boolean locked;
    /**
     * While true, a drag keeps the sticker's centre inside the view.
     */
    boolean constrained;
    OnStickerOperationListener onStickerOperationListener;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Used both as the icon's drawn half-size and as its hit radius; at density 2 this is 28 px,
     * so each icon is a 56 px square.
     */
    private final float iconRadius;
    /**
     * Matrix of the current sticker at touch-down, the base that moves and zooms are rebuilt from.
     */
    private final Matrix downMatrix = new Matrix();
    private float downX, downY;
    /**
     * Becomes true once the finger has gone past the touch slop, and stays true; it decides
     * between drag-finished and clicked on release.
     */
    private boolean moved;
    /**
     * The icon hit at touch-down; it gets this gesture's move and up events instead of the
     * sticker.
     */
    private BitmapStickerIcon touchedIcon;

    public StickerViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        iconRadius = 14 * density;
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (currentSticker == null || locked) {
            return;
        }
        // Frame goes left-top, right-top, right-bottom, left-bottom and back, as four segments of
        // four floats each for drawLines.
        float[] p = currentSticker.points(currentSticker.matrix);
        canvas.drawLines(new float[]{p[0], p[1], p[2], p[3], p[2], p[3], p[6], p[7],
                p[6], p[7], p[4], p[5], p[4], p[5], p[0], p[1]}, framePaint);
        for (BitmapStickerIcon icon : icons) {
            // gravity*2 is the x slot, for example gravity 3 gives p[6], p[7], the right-bottom
            // corner.
            float x = p[icon.getGravity() * 2], y = p[icon.getGravity() * 2 + 1];
            icon.getDrawable().setBounds((int) (x - iconRadius), (int) (y - iconRadius),
                    (int) (x + iconRadius), (int) (y + iconRadius));
            icon.getDrawable().draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Locked views leave every sticker as it is.
        if (locked) {
            return super.onTouchEvent(event);
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                // Icons are tested first and only around the current sticker, so touching an icon
                // keeps the selection even over another sticker.
                touchedIcon = findIcon(x, y);
                if (touchedIcon == null) {
                    // With no icon hit, the hit test replaces the selection, and touching empty
                    // space sets it to null, which deselects.
                    currentSticker = findSticker(x, y);
                }
                invalidate();
                if (currentSticker == null) {
                    // Returning false on down means the rest of this gesture is not delivered
                    // here.
                    return false;
                }
                // Taken for icon touches too, because zoomCurrentSticker scales from it.
                downMatrix.set(currentSticker.matrix);
                if (touchedIcon == null && onStickerOperationListener != null) {
                    onStickerOperationListener.onStickerTouchedDown(currentSticker);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchedIcon != null) {
                    touchedIcon.getIconEvent().onActionMove(this, event);
                } else if (currentSticker != null) {
                    // The |= keeps moved true if the finger comes back inside the slop.
                    moved |= Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    // Reset, then apply the whole offset since down: a finger going from x 100 to
                    // 130 moves the sticker 30 in total, not 30 per event.
                    currentSticker.matrix.set(downMatrix);
                    currentSticker.matrix.postTranslate(x - downX, y - downY);
                    if (constrained) {
                        float[] p = currentSticker.points(currentSticker.matrix);
                        // Shifts the matrix so the centre (p[8], p[9]) is clamped into the view;
                        // with width 1000 and a centre at 1040 it moves by -40, so half the
                        // sticker can still hang outside.
                        currentSticker.matrix.postTranslate(Math.max(0, Math.min(getWidth(), p[8])) - p[8],
                                Math.max(0, Math.min(getHeight(), p[9])) - p[9]);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Icon gestures end here, with no click or drag-finished report.
                if (touchedIcon != null) {
                    touchedIcon.getIconEvent().onActionUp(this, event);
                    touchedIcon = null;
                } else if (currentSticker != null && onStickerOperationListener != null) {
                    if (moved) {
                        onStickerOperationListener.onStickerDragFinished(currentSticker);
                    } else {
                        onStickerOperationListener.onStickerClicked(currentSticker);
                    }
                }
                invalidate();
                return true;
            // Other actions, such as extra pointers or cancel, are consumed with no change.
            default:
                return true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // stickers added before the first layout are placed now
        if (oldw == 0 || oldh == 0) {
            for (Sticker sticker : stickers) {
                // Later size changes leave the existing matrices as they are.
                place(sticker);
            }
        }
    }

    private void place(Sticker sticker) {
        // Half the fit scale: for a 1000x800 view and a 400x200 sticker, min(2.5, 4)/2 = 1.25, so
        // the sticker is 500x250 at offset (250, 275). Before layout the view size is 0, which
        // gives scale 0 until onSizeChanged places it again.
        float scale = Math.min((float) getWidth() / sticker.getWidth(), (float) getHeight() / sticker.getHeight()) / 2;
        sticker.matrix.setScale(scale, scale);
        sticker.matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2,
                (getHeight() - sticker.getHeight() * scale) / 2);
    }

    private BitmapStickerIcon findIcon(float x, float y) {
        if (currentSticker == null) {
            return null;
        }
        float[] p = currentSticker.points(currentSticker.matrix);
        for (BitmapStickerIcon icon : icons) {
            // The first icon within the radius wins, in list order.
            if (Math.hypot(p[icon.getGravity() * 2] - x, p[icon.getGravity() * 2 + 1] - y) <= iconRadius) {
                return icon;
            }
        }
        return null;
    }

    private Sticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    /**
     * The zoom icons' drag: scales and turns the current sticker about its centre as the finger
     * moves away from or around it.
     */
    void zoomCurrentSticker(MotionEvent event) {
        // Centre taken from downMatrix so it stays fixed during the whole drag.
        float[] p = currentSticker.points(downMatrix);
        float cx = p[8], cy = p[9];
        // Ratio of finger distances from the centre, now against at down: 100 px at down and 150
        // px now gives 1.5; the angle is the change in the finger's direction around the centre.
        float scale = (float) (Math.hypot(event.getX() - cx, event.getY() - cy) / Math.hypot(downX - cx, downY - cy));
        double degrees = Math.toDegrees(Math.atan2(event.getY() - cy, event.getX() - cx)
                - Math.atan2(downY - cy, downX - cx));
        // Rebuilt from the touch-down matrix so scale and angle are totals, not steps.
        currentSticker.matrix.set(downMatrix);
        currentSticker.matrix.postScale(scale, scale, cx, cy);
        currentSticker.matrix.postRotate((float) degrees, cx, cy);
    }

    public void setIcons(List<? extends BitmapStickerIcon> icons) {
        this.icons.clear();
        // Copies the elements, so later changes to the caller's list are not seen here.
        this.icons.addAll(icons);
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public void setConstrained(boolean constrained) {
        // Nothing is redrawn; the setting takes effect on the next drag move.
        this.constrained = constrained;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.onStickerOperationListener = listener;
    }

    /**
     * Adds the sticker as the current one and reports it before returning.
     */
    public void addSticker(Sticker sticker) {
        // Sized and centred for the current view size, and placed again on the first layout if
        // added before it.
        place(sticker);
        // Appended, so it is drawn on top and found first by touches.
        stickers.add(sticker);
        currentSticker = sticker;
        invalidate();
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerAdded(sticker);
        }
    }

    public boolean remove(Sticker sticker) {
        // A sticker that is not held gives false with no redraw.
        if (!stickers.remove(sticker)) {
            return false;
        }
        if (currentSticker == sticker) {
            currentSticker = null;
        }
        invalidate();
        return true;
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    /**
     * null deselects, so no border or icons are drawn.
     */
    public void setCurrentSticker(Sticker sticker) {
        currentSticker = sticker;
        invalidate();
    }

    void removeCurrentSticker() {
        Sticker sticker = currentSticker;
        // Kept in a local because remove clears currentSticker; onStickerDeleted runs only when
        // the removal happened.
        if (sticker != null && remove(sticker) && onStickerOperationListener != null) {
            onStickerOperationListener.onStickerDeleted(sticker);
        }
    }

    void flipCurrentSticker() {
        if (currentSticker == null) {
            return;
        }
        // Only the flag changes, and Sticker.draw mirrors about the centre, so the matrix and hit
        // testing stay the same.
        currentSticker.flippedHorizontally = !currentSticker.flippedHorizontally;
        invalidate();
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerFlipped(currentSticker);
        }
    }

    /**
     * Reports the current sticker as added again without placing or storing it; does nothing with
     * no selection or no listener.
     */
    void notifyCurrentAdded() {
        if (currentSticker != null && onStickerOperationListener != null) {
            onStickerOperationListener.onStickerAdded(currentSticker);
        }
    }

    /**
     * Receives this view's sticker events; each callback gets a non-null sticker.
     */
    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerTouchedDown(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);
    }
}
