// Stand-in for SmartCropper's CropImageView (me.pqpo.smartcropperlib), which is not served. It shows the
// bitmap with four corner points (in bitmap pixels: top-left, top-right, bottom-right, bottom-left) that
// the user drags; crop() maps the quadrilateral they enclose onto an upright rectangle. No edge detection.
package me.pqpo.smartcropperlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Keeps the corners in bitmap pixels and maps them through the image matrix and padding only to
 * draw and to hit-test touches, so they stay on the same image spot when the view's scaling
 * changes; unlike SmartCropper it offers no way to set or read the points directly.
 */
public class CropImageView extends ImageView {
    private final float[] points = new float[8];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private int dragged = -1;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.rgb(0, 200, 255));
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /**
     * SmartCropper places the points here from its detection; this keeps the previous points (all
     * zero on a new view, where canRightCrop is false) until setFullImgCrop is called.
     */
    public void setImageToCrop(Bitmap bmp) {
        bitmap = bmp;
        setImageBitmap(bmp);
    }

    /** Puts the four points on the image's corners. */
    public void setFullImgCrop() {
        if (bitmap != null) {
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            System.arraycopy(new float[]{0, 0, w, 0, w, h, 0, h}, 0, points, 0, 8);
            invalidate();
        }
    }

    /** True when the points, in their order, form a convex quadrilateral (every turn the same way). */
    public boolean canRightCrop() {
        if (bitmap == null) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            int a = 2 * i, b = 2 * ((i + 1) % 4), c = 2 * ((i + 2) % 4);
            float cross = (points[b] - points[a]) * (points[c + 1] - points[b + 1])
                    - (points[b + 1] - points[a + 1]) * (points[c] - points[b]);
            if (cross <= 0) {
                return false;
            }
        }
        return true;
    }

    /** The part of the bitmap inside the points, straightened to a rectangle. */
    public Bitmap crop() {
        if (bitmap == null) {
            return null;
        }
        int w = Math.round(Math.max(distance(0, 1), distance(3, 2)));
        int h = Math.round(Math.max(distance(0, 3), distance(1, 2)));
        Bitmap out = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(points, 0, new float[]{0, 0, w, 0, w, h, 0, h}, 0, 4);
        new Canvas(out).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    private float distance(int i, int j) {
        return (float) Math.hypot(points[2 * i] - points[2 * j], points[2 * i + 1] - points[2 * j + 1]);
    }

    /** The points in view coordinates. */
    private float[] viewPoints() {
        float[] p = points.clone();
        getImageMatrix().mapPoints(p);
        for (int i = 0; i < 8; i += 2) {
            p[i] += getPaddingLeft();
            p[i + 1] += getPaddingTop();
        }
        return p;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        float[] p = viewPoints();
        Path path = new Path();
        path.moveTo(p[0], p[1]);
        for (int i = 2; i < 8; i += 2) {
            path.lineTo(p[i], p[i + 1]);
        }
        path.close();
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < 8; i += 2) {
            canvas.drawCircle(p[i], p[i + 1], 4 * paint.getStrokeWidth(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // the corner nearest the finger, within 32 dp
            float[] p = viewPoints();
            float best = 32 * getResources().getDisplayMetrics().density;
            dragged = -1;
            for (int i = 0; i < 4; i++) {
                float d = (float) Math.hypot(p[2 * i] - event.getX(), p[2 * i + 1] - event.getY());
                if (d < best) {
                    best = d;
                    dragged = i;
                }
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && dragged >= 0) {
            float[] p = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
            Matrix inverse = new Matrix();
            getImageMatrix().invert(inverse);
            inverse.mapPoints(p);
            points[2 * dragged] = Math.max(0, Math.min(bitmap.getWidth(), p[0]));
            points[2 * dragged + 1] = Math.max(0, Math.min(bitmap.getHeight(), p[1]));
            invalidate();
        } else if (event.getActionMasked() != MotionEvent.ACTION_MOVE) {
            dragged = -1;
        }
        return true;
    }
}
