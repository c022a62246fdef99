/*
 * Checks StickerView's touch rules inside a 200 px square in a 400 by 600 parent at mdpi, where
 * one dp is one px. touch and drag send MotionEvents through the parent, so the parent's hit
 * testing decides whether the sticker gets them. The listener logs each callback into calls, so
 * the order of edit, delete and top is checked as one string.
 */
package com.draravex.ciyuanlj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.draravex.ciyuanlj.imagecontrol.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The sticker view's touch rules, with the 200 px box TiezhiActivity gives it (mdpi). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h600dp-mdpi")
public class StickerViewTest {
    /**
     * Filled by the listener in callback order, each name followed by a space.
     */
    private final StringBuilder calls = new StringBuilder();

    /**
     * Builds an event stamped now with no meta state, dispatches it and recycles it once dispatch
     * returns.
     */
    static void touch(View target, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Sends down at the start, a move to the midpoint, a move to the end and up at the end, so the
     * view sees movement in two steps.
     */
    static void drag(View target, float x, float y, float toX, float toY) {
        touch(target, MotionEvent.ACTION_DOWN, x, y);
        touch(target, MotionEvent.ACTION_MOVE, (x + toX) / 2, (y + toY) / 2);
        touch(target, MotionEvent.ACTION_MOVE, toX, toY);
        touch(target, MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void touchSelectsDragsTurnsAndUsesHandles() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout parent = new RelativeLayout(activity);
        activity.setContentView(parent);
        final StickerView sticker = new StickerView(activity);
        sticker.setImageResource(R.mipmap.tiezhi_1);
        sticker.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                calls.append("delete ");
            }

            @Override
            public void onEdit(StickerView stickerView) {
                calls.append("edit ");
                // Turning edit on here lets the later touches on the corners act as handles.
                stickerView.setInEdit(true);
            }

            @Override
            public void onTop() {
                calls.append("top ");
            }
        });
        // A 200 by 200 px box at the parent's top-left corner.
        parent.addView(sticker, new RelativeLayout.LayoutParams(200, 200));
        // Measured and laid out by hand so the sticker has real bounds before any touch is sent.
        parent.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 400, 600);

        // a touch outside the sticker does not reach it; one on it (not in edit) asks for edit, and drags
        touch(parent, MotionEvent.ACTION_DOWN, 300, 300);
        // A touch at 300,300 lies outside the 0 to 200 box, so nothing is logged.
        assertEquals("", calls.toString());
        // Dragging from 100,100 to 350,450 moves the sticker by 250,350, so its centre goes from
        // 100,100 to 350,450.
        drag(parent, 100, 100, 350, 450);
        assertEquals("edit ", calls.toString());
        assertEquals(250, sticker.getTranslationX(), 0.5);
        assertEquals(350, sticker.getTranslationY(), 0.5);

        // the bottom-right handle (now at 438,538) scales and turns about the centre (350,450)
        drag(parent, 438, 538, 350, 450 + 88 * 2 * 1.4142f);
        // The handle sits 88,88 from the centre, a distance of 124.45 at 45 degrees; the target
        // sits 0,248.9 from the centre, at 90 degrees, so the scale is 248.9 / 124.45 = 2 and the
        // turn is 45 degrees.
        assertEquals(2, sticker.getScaleX(), 0.05);
        assertEquals(45, sticker.getRotation(), 0.5);
        // Scaling and turning about the centre leave the translation at 250.
        assertEquals(250, sticker.getTranslationX(), 0.5);

        // the delete and top handles call the listener; the view leaves removal to it
        sticker.setRotation(0);
        // With rotation 0 and scale 2, the corner handles sit 176 px from the centre; the top-left
        // one is delete.
        touch(parent, MotionEvent.ACTION_DOWN, 350 - 88 * 2, 450 - 88 * 2);
        // The top-right handle is top.
        touch(parent, MotionEvent.ACTION_DOWN, 350 + 88 * 2, 450 - 88 * 2);
        assertEquals("edit delete top ", calls.toString());
        // The sticker is still attached after onDeleteClick, because only the listener could
        // remove it and this one does not.
        assertTrue(sticker.getParent() == parent);
    }
}
