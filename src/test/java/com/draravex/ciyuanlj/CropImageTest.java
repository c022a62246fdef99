/*
 * Drives the crop screen and its result screen under Robolectric with the io scheduler made
 * synchronous, so each server answer has arrived once the main looper is idle. Every test opens a
 * crop screen on a generated half-red, half-blue PNG and taps confirm. The outcome is then read
 * from what the screen leaves behind: the members dialog, toasts, started intents, the requests
 * the server recorded, and the cropped file on disk. The cropped file is decoded and its size and
 * colours are checked.
 */
package com.draravex.ciyuanlj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.draravex.ciyuanlj.activity.VipActivity;
import com.draravex.ciyuanlj.actmenu.ConfirmChoseActivity;
import com.draravex.ciyuanlj.actmenu.CropImageActivity;
import com.draravex.ciyuanlj.bean.StyleBean;
import com.draravex.ciyuanlj.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import me.pqpo.smartcropperlib.view.CropImageView;

/** The crop screen's members/trial gate, its corner rules and crop, and a refused upload; the result screen's gate. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageTest extends AppTestBase {
    /**
     * The PNG written before each test; its path reaches every crop screen through the StyleBean
     * extra.
     */
    private File photo;

    /**
     * Runs before every test, after the base class has started the server, so the login and the
     * photo exist before any screen opens.
     */
    @Before
    public void loggedInWithAPhoto() throws Exception {
        // requests run as they are made, so every answer is in once the main looper is idle
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        PhotoPickerTest.logIn("u9");
        // left half red, right half blue
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // Stride 40 with a 40×60 region fills columns 0–39 of all 60 rows, so the array needs
        // exactly 40*60 entries; columns 40–79 keep the blue from eraseColor.
        bitmap.setPixels(filled(40 * 60, Color.RED), 0, 40, 0, 0, 40, 60);
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        photo = new File(dir, "halves.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @After
    public void resetRx() {
        // Undoes the trampoline scheduler so later tests get the normal io scheduler.
        RxJavaPlugins.reset();
    }

    /**
     * Returns an array of n copies of one ARGB colour, sized to match a setPixels region.
     */
    private static int[] filled(int n, int color) {
        int[] pixels = new int[n];
        Arrays.fill(pixels, color);
        return pixels;
    }

    private CropImageActivity openCrop() {
        // Tool type 1 is the cartoon upload, answered at api_lvjing/img_manhua (see the
        // refused-upload test).
        return openCrop(1);
    }

    private CropImageActivity openCrop(int toolType) {
        StyleBean bean = new StyleBean();
        bean.setImg_path(photo.getPath());
        bean.setTool_type(toolType);
        bean.setAttribute_01("anime");
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class,
                new Intent().putExtra("choose_bean", bean)).setup().get();
        // Idles so that work posted during setup has run before the test taps anything.
        shadowOf(Looper.getMainLooper()).idle();
        return crop;
    }

    /** Taps confirm; returns the members dialog if it opened, else null. */
    private static Dialog confirm(Activity activity, int button) {
        // Any dialog that is not showing, or lacks the open-members button (a loading dialog,
        // say), yields null. This lets one helper both find the gate and tell that it stayed
        // closed.
        activity.findViewById(button).performClick();
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != null && latest.isShowing() && latest.findViewById(R.id.open_vip_tv) != null ? latest : null;
    }

    private static String toast() {
        // Idles first so a toast posted from a callback has been shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void nonMembersPassOnlyWithAnOpenTrialThatHasUsesLeft() throws Exception {
        CropImageActivity crop = openCrop();
        Dialog dialog = confirm(crop, R.id.confirm_sync_btn);
        assertNotNull("no trial", dialog);
        dialog.findViewById(R.id.open_vip_tv).performClick();
        assertEquals("开通会员可使用软件全部功能", toast());
        Intent vip = shadowOf(crop).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals(1, vip.getIntExtra("type", 0));

        // A trial with zero uses left must gate just like having no trial.
        server.filters.grantTrial("u9", "katong", 0);
        assertNotNull("trial used up", confirm(openCrop(), R.id.confirm_sync_btn));

        server.filters.grantTrial("u9", "katong", 1);
        CropImageActivity trial = openCrop();
        assertNull("one use left", confirm(trial, R.id.confirm_sync_btn));
        // Advances the paused looper's clock by 1.6 s so the screen's delayed work, including
        // moving on to the result screen, has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(trial.isFinishing());
        assertEquals(ConfirmChoseActivity.class.getName(), shadowOf(trial).getNextStartedActivity().getComponent().getClassName());
        assertNotNull("the use is spent", confirm(openCrop(), R.id.confirm_sync_btn));
        // Only the single allowed use reaches the upload endpoint; the gated attempts send
        // nothing.
        assertEquals(1, server.requests("api_lvjing/img_manhua").size());
    }

    @Test
    public void theResultIsSavedAndSharedByMembersOnly() throws Exception {
        Intent intent = new Intent().putExtra("image_path", server.saveFile("anime-1.png", new byte[]{1})).putExtra("image_type", 1);
        ConfirmChoseActivity result = Robolectric.buildActivity(ConfirmChoseActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Both the save and the share button must open the gate for a non-member, and each must
        // lead to the members screen.
        for (int button : new int[]{R.id.confirm_sync_btn, R.id.share_iv}) {
            Dialog dialog = confirm(result, button);
            assertNotNull(dialog);
            dialog.findViewById(R.id.open_vip_tv).performClick();
            assertEquals(VipActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Drags a crop corner from one bitmap point to another. */
    private static void drag(CropImageView view, float fromX, float fromY, float toX, float toY) {
        float[] p = {fromX, fromY, toX, toY};
        // Corners are given in bitmap pixels. The image matrix maps them to view coordinates, and
        // the padding is added because touch events are measured from the view's outer edge.
        view.getImageMatrix().mapPoints(p);
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // DOWN lands on the start point (p[0], p[1]); MOVE and UP both use the end point
            // (p[2], p[3]).
            int at = i == 0 ? 0 : 2;
            MotionEvent e = MotionEvent.obtain(t, t, actions[i], p[at] + view.getPaddingLeft(), p[at + 1] + view.getPaddingTop(), 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void cornersMustStayConvexAndTheCropIsStraightened() throws Exception {
        server.app.setMember("u9", "2099-01-01");
        CropImageActivity crop = openCrop();
        CropImageView view = crop.findViewById(R.id.iv_crop);
        // With corners (0,0), (80,0), (20,15), (0,60) the quad is concave, so confirm must refuse
        // with a toast and write no file.
        drag(view, 80, 60, 20, 15); // bottom-right pulled inside: a dent
        assertNull(confirm(crop, R.id.confirm_sync_btn));
        assertEquals("裁剪功能暂无法使用", toast());
        File cropped = new File(Environment.getExternalStorageDirectory(), "Images/裁剪.png");
        assertFalse(cropped.exists());

        // a parallelogram leaning right: red along its top, half blue along its bottom
        drag(view, 20, 15, 60, 60);
        drag(view, 0, 60, 20, 60);
        drag(view, 80, 0, 40, 0);
        confirm(crop, R.id.confirm_sync_btn);
        Bitmap saved = BitmapFactory.decodeFile(cropped.getPath());
        assertEquals(40, saved.getWidth());
        // The left side runs from (0,0) to (20,60): sqrt(20² + 60²) = sqrt(4000) ≈ 63.2, rounded
        // to 63 rows; the width is the top edge, 40.
        assertEquals(63, saved.getHeight()); // the slanted side's length
        // Row 60 of 63 lies near the bottom edge, so column 2 samples about x 21 (red) and column
        // 37 about x 56 (blue).
        int[][] points = {{2, 2}, {37, 2}, {20, 30}, {2, 60}, {37, 60}};
        int[] colors = {Color.RED, Color.RED, Color.RED, Color.RED, Color.BLUE};
        for (int i = 0; i < points.length; i++) {
            int c = saved.getPixel(points[i][0], points[i][1]);
            // The loose thresholds allow for the colour blending that sampling causes.
            boolean red = Color.red(c) > 200 && Color.blue(c) < 60, blue = Color.blue(c) > 200 && Color.red(c) < 60;
            assertTrue(i + " " + Integer.toHexString(c), colors[i] == Color.RED ? red : blue);
        }
    }

    @Test
    public void aRefusedUploadShowsTheServersMessageAndStays() {
        server.app.setMember("u9", "2099-01-01");
        // cartoon, colorize and ID photo; the last two open a second loading dialog of their own
        int[] types = {1, 2, 4};
        String[] paths = {"api_lvjing/img_manhua", "api_lvjing/img_shangse", "api_lvjing/get_zhengjian"};
        for (int i = 0; i < types.length; i++) {
            // Each endpoint answers with a non-success status and a message; the screen must show
            // that message verbatim.
            server.route(paths[i], r -> StubServer.status("1002", "服务繁忙，请稍后再试"));
            CropImageActivity crop = openCrop(types[i]);
            confirm(crop, R.id.confirm_sync_btn);
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
            assertEquals(1, server.requests(paths[i]).size());
            // Every dialog the screen has shown is checked, so a second loading dialog left open
            // would also fail the test.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                assertFalse(paths[i], dialog.isShowing());
            }
            assertEquals("服务繁忙，请稍后再试", toast());
            assertFalse(crop.isFinishing());
            assertNull(shadowOf(crop).getNextStartedActivity());
        }
    }

    @Test
    public void anEmptyAnswerClosesTheLoadingDialogAndStays() {
        server.app.setMember("u9", "2099-01-01");
        // A success status with an empty body must still close the loading dialog and keep the
        // screen open.
        server.route("api_lvjing/img_manhua", r -> StubServer.ok(""));
        CropImageActivity crop = openCrop();
        confirm(crop, R.id.confirm_sync_btn);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(1, server.requests("api_lvjing/img_manhua").size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(crop.isFinishing());
    }
}
