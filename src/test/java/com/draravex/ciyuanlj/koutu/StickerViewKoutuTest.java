/*
 * Exercises StickerViewKoutu in the cut-out editor that KoutuTest.editor opens with the server,
 * using native graphics so pixels can be read. The corner icons act by gravity as used here: 0
 * deletes, 1 flips, 2 asks for a copy and 3 zooms. Touches are single-pointer events sent to the
 * view. Another test checks that the front drawable fills the whole view beneath the stickers.
 */
package com.draravex.ciyuanlj.koutu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.draravex.ciyuanlj.AppTestBase;
import com.draravex.ciyuanlj.KoutuTest;
import com.draravex.ciyuanlj.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The cut-out editor's sticker view with the icons KouTieActivity gives it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewKoutuTest extends AppTestBase {
    StickerViewKoutu view;

    @Before
    public void open() throws Exception {
        view = KoutuTest.editor(server).findViewById(R.id.sticker_view);
    }

    /** Taps the current sticker's corner icon of this gravity (0 left-top .. 3 right-bottom). */
    void tapIcon(int gravity) {
        // Corner g sits at indices 2g and 2g + 1 of the mapped points.
        float[] p = view.currentSticker.points(view.currentSticker.matrix);
        // A down and an up at one point, with no move between, count as a tap.
        touch(MotionEvent.ACTION_DOWN, p[2 * gravity], p[2 * gravity + 1]);
        touch(MotionEvent.ACTION_UP, p[2 * gravity], p[2 * gravity + 1]);
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    Bitmap draw() {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void theIconsFlipZoomAddACopyAndDelete() throws Exception {
        Sticker first = view.getCurrentSticker();
        int cx = view.getWidth() / 2, cy = view.getHeight() / 2;
        assertEquals(KoutuTest.RED, draw().getPixel(cx - 20, cy));
        tapIcon(1);
        // After the flip, the pixel 20 left of the centre shows the dark colour instead of red, so
        // the image is mirrored left to right.
        assertEquals(KoutuTest.DARK, draw().getPixel(cx - 20, cy));

        float[] p = first.points(first.matrix);
        touch(MotionEvent.ACTION_DOWN, p[6], p[7]);
        // Moving the zoom corner to 2 * corner - centre doubles the width, as in the other sticker
        // view.
        touch(MotionEvent.ACTION_MOVE, 2 * p[6] - p[8], 2 * p[7] - p[9]);
        touch(MotionEvent.ACTION_UP, 2 * p[6] - p[8], 2 * p[7] - p[9]);
        float[] zoomed = first.points(first.matrix);
        assertEquals(2 * (p[2] - p[0]), zoomed[2] - zoomed[0], 0.01);

        // the add icon only asks; the screen loads the same cut-out again as a new sticker
        tapIcon(2);
        // The copy is loaded asynchronously. It becomes current, with the same image url but as a
        // different object.
        waitFor(() -> view.stickers.size() == 2);
        assertNotSame(first, view.getCurrentSticker());
        assertEquals(first.getImgUrl(), view.getCurrentSticker().getImgUrl());
        // Deleting removes the current sticker, which is the copy, and leaves nothing selected,
        // with the first sticker still in place.
        tapIcon(0);
        assertEquals(1, view.stickers.size());
        assertNull(view.getCurrentSticker());
        assertEquals(first, view.stickers.get(0));
    }

    @Test
    public void theFrontFillsTheViewUnderTheStickersAndNullClearsIt() {
        Bitmap green = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        // The 10 by 10 bitmap is stretched over the whole view, so both corners read green while
        // the red sticker is still drawn on top.
        view.setFrontDraw(new BitmapDrawable(view.getResources(), green));
        view.setCurrentSticker(null);
        Bitmap shown = draw();
        assertEquals(Color.GREEN, shown.getPixel(1, 1));
        assertEquals(Color.GREEN, shown.getPixel(view.getWidth() - 2, view.getHeight() - 2));
        assertEquals(KoutuTest.RED, shown.getPixel(view.getWidth() / 2 - 20, view.getHeight() / 2));
        view.setFrontDraw(null);
        // Without a front drawable, the uncovered corner is fully transparent.
        assertEquals(0, draw().getPixel(1, 1));
    }
}
