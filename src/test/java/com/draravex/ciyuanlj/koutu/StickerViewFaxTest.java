/*
 * Exercises StickerViewFax inside FaXingActivity with native graphics, so drawn pixels can be
 * counted. points() maps the current sticker's outline through its matrix. Judging by use, indices
 * 0 to 7 are the four corners as x, y pairs and 8 and 9 are the centre, with the zoom icon at
 * corner 3. Touches are single-pointer events sent straight to the view. They check that a sticker
 * is picked, dragged, clamped, scaled, replaced and drawn.
 */
package com.draravex.ciyuanlj.koutu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.draravex.ciyuanlj.AppTestBase;
import com.draravex.ciyuanlj.FaXingTest;
import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.actmenu.FaXingActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** The sticker rules on the hairstyle screen's own view. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewFaxTest extends AppTestBase {
    FaXingActivity faxing;
    StickerViewFax view;

    @Before
    public void open() {
        faxing = Robolectric.buildActivity(FaXingActivity.class).setup().get();
        view = faxing.findViewById(R.id.sticker_view);
    }

    /**
     * Down time and event time are both now, with meta state 0. The view sees these as one
     * pointer.
     */
    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Throws if no sticker is selected.
     */
    float[] points() {
        Sticker sticker = view.getCurrentSticker();
        return sticker.points(sticker.matrix);
    }

    @Test
    public void onlyATouchOnTheStickerPicksAndDragsIt() {
        Sticker sticker = view.getCurrentSticker();
        float[] before = points();
        // A touch at (2, 2) misses the sticker and clears the selection, so the move that follows
        // drags nothing.
        touch(MotionEvent.ACTION_DOWN, 2, 2);
        touch(MotionEvent.ACTION_MOVE, 40, 12);
        assertNull(view.getCurrentSticker());

        // Pressing on the centre picks the sticker again. A move of (30, 10) shifts the centre by
        // exactly that much.
        touch(MotionEvent.ACTION_DOWN, before[8], before[9]);
        touch(MotionEvent.ACTION_MOVE, before[8] + 30, before[9] + 10);
        touch(MotionEvent.ACTION_UP, before[8] + 30, before[9] + 10);
        assertSame(sticker, view.getCurrentSticker());
        assertEquals(before[8] + 30, points()[8], 0.01);
        assertEquals(before[9] + 10, points()[9], 0.01);

        // constrained: the centre stays inside the view
        touch(MotionEvent.ACTION_DOWN, points()[8], points()[9]);
        // Dragging the centre 5000 to the right stops it at the view's right edge.
        touch(MotionEvent.ACTION_MOVE, before[8] + 5000, before[9]);
        assertEquals(view.getWidth(), points()[8], 0.01);
    }

    @Test
    public void draggingTheZoomIconScalesAboutTheCentre() {
        float[] p = points();
        float width = p[2] - p[0];
        touch(MotionEvent.ACTION_DOWN, p[6], p[7]);
        // The target 2 * corner - centre doubles the corner's distance from the centre. For
        // example, centre (100, 100) and corner (150, 130) give (200, 160). The top edge stays
        // level, so nothing rotated, and the centre stays put.
        touch(MotionEvent.ACTION_MOVE, 2 * p[6] - p[8], 2 * p[7] - p[9]);
        touch(MotionEvent.ACTION_UP, 2 * p[6] - p[8], 2 * p[7] - p[9]);
        float[] zoomed = points();
        assertEquals(2 * width, zoomed[2] - zoomed[0], 0.01);
        assertEquals(zoomed[1], zoomed[3], 0.01);
        assertEquals(p[8], zoomed[8], 0.01);
        assertEquals(p[9], zoomed[9], 0.01);
    }

    @Test
    public void aNewStyleReplacesTheStickerAndDeselectingDropsTheFrame() {
        Sticker first = view.getCurrentSticker();
        // Picking the second style keeps a single sticker, but it is a new object.
        FaXingTest.tapItem(faxing, 1);
        assertNotSame(first, view.getCurrentSticker());
        assertEquals(1, view.stickers.size());
        Bitmap shown = draw();
        // One colour is gone and another covers more than 100 pixels, so the old image was swapped
        // out rather than drawn over.
        assertEquals(0, FaXingTest.count(shown, Color.rgb(32, 32, 32)));
        int style = FaXingTest.count(shown, Color.rgb(139, 69, 19));
        assertTrue(style > 100);
        // White and blue pixels appear only while a sticker is selected, so they belong to the
        // frame and its icons.
        assertTrue(FaXingTest.count(shown, Color.WHITE) > 0);
        assertTrue(FaXingTest.count(shown, Color.rgb(78, 94, 235)) > 0);

        view.setCurrentSticker(null);
        Bitmap saved = draw();
        assertEquals(0, FaXingTest.count(saved, Color.WHITE));
        assertEquals(0, FaXingTest.count(saved, Color.rgb(78, 94, 235)));
        // Once the frame is gone, at least as many style pixels show as before.
        assertTrue(FaXingTest.count(saved, Color.rgb(139, 69, 19)) >= style);
    }

    Bitmap draw() {
        // The view needs a laid-out, nonzero size, or createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
