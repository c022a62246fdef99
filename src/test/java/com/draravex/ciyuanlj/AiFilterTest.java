/*
 * Drives each of the five home-screen AI filters from its tile, through photo pick, crop and
 * upload, to the result screen, and then exercises the result screen's save, permission, failure
 * and share paths. Each test runs against the stub server and member login that the @Before method
 * sets up, and uses the red photo it writes to check what is shown and saved. The shared server
 * records every request, so a test can check the fields each upload sent. Robolectric controllers
 * build each next screen from the intent the previous one started, and the main looper is advanced
 * by hand wherever the code under test posts delayed work.
 */
package com.draravex.ciyuanlj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.draravex.ciyuanlj.activity.HomeActivity;
import com.draravex.ciyuanlj.actmenu.ConfirmChoseActivity;
import com.draravex.ciyuanlj.actmenu.CropImageActivity;
import com.draravex.ciyuanlj.actmenu.ManHua3DActivity;
import com.draravex.ciyuanlj.actmenu.ManHuaActivity;
import com.draravex.ciyuanlj.actmenu.ShouhuiActivity;
import com.draravex.ciyuanlj.actmenu.SumiaoActivity;
import com.draravex.ciyuanlj.actmenu.YishuStyleActivity;
import com.draravex.ciyuanlj.server.StubServer;
import com.draravex.ciyuanlj.utils.adutil.TTAdManagerHolder;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.tencent.mm.opensdk.utils.Log;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/** The five AI filters from the home screen to their result, and saving a result. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AiFilterTest extends AppTestBase {
    /**
     * Package-visible so AiToolTest can write the same photo and reuse showsRed; showsRed accepts
     * this value (220,20,20) with room to spare on every channel.
     */
    static final int RED = Color.rgb(220, 20, 20);

    /**
     * Grants storage and camera permissions, puts two photos in the shared Pictures folder, and
     * logs in a member whose expiry lies far ahead, so every test starts as a member with photos
     * to pick.
     */
    @Before
    public void memberWithTwoPhotos() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File pictures = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        // The filter test expects the result to show red, so red.png is the photo the picker is
        // expected to offer first.
        PhotoPickerTest.writePhoto(pictures, "red.png", RED, 2_000_000L);
        PhotoPickerTest.writePhoto(pictures, "blue.png", Color.BLUE, 1_000_000L);
        PhotoPickerTest.logIn("u7");
        // The tests wait for SharePManager.getCachedVip() to reach 1 before confirming, which this
        // membership is expected to produce.
        server.app.setMember("u7", "2099-01-01");
    }

    /** Whether an ImageView shows a bitmap whose centre is the red of the picked photo. */
    static boolean showsRed(ImageView view) {
        // A drawable that is not yet a BitmapDrawable, for example while an image is still
        // loading, counts as not red, so callers can poll this check.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int c = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // Loose channel bounds absorb encoding loss: RED (220,20,20) passes, while Color.BLUE
        // (0,0,255) fails at once on red > 180.
        return Color.red(c) > 180 && Color.green(c) < 70 && Color.blue(c) < 70;
    }

    @Test
    public void eachFilterTakesThePickedPhotoThroughCropAndUploadToItsResult() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_rb_bs).performClick();
        // The three arrays are parallel: index i pairs a tile with the intro screen it must start
        // and the aitype its upload must send.
        int[] tiles = {R.id.manhualian_lay, R.id.cartoon_3d_lay, R.id.shouhui_lay, R.id.sumiao_lay, R.id.yishu_style_lay};
        Class<?>[] intros = {ManHuaActivity.class, ManHua3DActivity.class, ShouhuiActivity.class, SumiaoActivity.class,
                YishuStyleActivity.class};
        String[] aitypes = {"anime", "3d", "handdrawn", "sketch", "artstyle"};
        for (int i = 0; i < tiles.length; i++) {
            waitFor(() -> true);
            home.findViewById(tiles[i]).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(intros[i].getName(), next.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity intro = Robolectric.buildActivity((Class<Activity>) intros[i], next).setup().get();
            intro.findViewById(R.id.manhua_choose_btn).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.choose_button_tv).performClick();
            PhotoPickerTest.pickFirstPhoto(intro);

            CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class,
                    shadowOf(intro).getNextStartedActivity()).setup().get();
            waitFor(() -> SharePManager.getCachedVip() == 1);
            crop.findViewById(R.id.confirm_sync_btn).performClick();
            // Advances the main looper's clock by 1.6 s so that work the crop screen posts with a
            // delay runs before the test waits for it to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
            waitFor(() -> crop.isFinishing());

            // All five filters post to the same endpoint, so the i-th recorded request belongs to
            // the i-th filter.
            Map<String, String> upload = server.requests("api_lvjing/img_manhua").get(i);
            assertEquals(aitypes[i], upload.get("aitype"));
            assertEquals("u7", upload.get("id_user"));
            Intent result = shadowOf(crop).getNextStartedActivity();
            assertEquals(ConfirmChoseActivity.class.getName(), result.getComponent().getClassName());
            // The expected result file pairs the aitype with the 1-based loop index, for example
            // files/handdrawn-3.png for the third filter, so the count runs across the whole loop
            // rather than per type.
            assertEquals(server.url() + "files/" + aitypes[i] + "-" + (i + 1) + ".png", result.getStringExtra("image_path"));
            ConfirmChoseActivity confirm = Robolectric.buildActivity(ConfirmChoseActivity.class, result).setup().get();
            waitFor(() -> showsRed(confirm.findViewById(R.id.chose_img_iv)));
        }
    }

    @Test
    public void memberSavesTheResultIntoTheAlbumFolderAndReturnsHome() throws Exception {
        // Reads the red photo written in @Before so the saved copy can be compared byte for byte.
        byte[] png = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Pictures/red.png").toPath());
        Intent intent = new Intent().putExtra("image_path", server.saveFile("anime-1.png", png)).putExtra("image_type", 1);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Initialises the ad SDK first, so the empty ad container reflects membership and not an
        // SDK that never started.
        TTAdManagerHolder.init(home);
        ConfirmChoseActivity confirm = Robolectric.buildActivity(ConfirmChoseActivity.class, intent).setup().get();
        assertEquals("no banner ad", 0, ((ViewGroup) confirm.findViewById(R.id.csj_ad_container)).getChildCount());
        waitFor(() -> SharePManager.getCachedVip() == 1);
        confirm.findViewById(R.id.confirm_sync_btn).performClick();
        // The dialog with iv_close_tan is what the test treats as the sign that saving has
        // finished.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.iv_close_tan) != null);

        // The test expects the saved file to sit in the Images folder of external storage, with a
        // name starting with this prefix.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Images").listFiles((d, n) -> n.startsWith("漫画"));
        assertEquals(1, saved.length);
        assertArrayEquals(png, Files.readAllBytes(saved[0].toPath()));
        // The first broadcast the application sent must be a media scan of exactly the saved file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved[0].getPath(), scan.getData().getPath());

        Dialog done = ShadowDialog.getLatestDialog();
        done.findViewById(R.id.cancel_button_tv).performClick();
        // Cancelling the done dialog closes only the result screen; home stays open beneath it.
        assertTrue(confirm.isFinishing());
        assertTrue(!home.isFinishing());
    }

    @Test
    public void savingWithOnlyTheReadPermissionAsksForTheWritePermissionFirst() throws Exception {
        // Only the write permission is taken back; the read permission granted in @Before stays.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent().putExtra("image_path", server.saveFile("anime-1.png", new byte[]{1})).putExtra("image_type", 1);
        ConfirmChoseActivity confirm = Robolectric.buildActivity(ConfirmChoseActivity.class, intent).setup().get();
        waitFor(() -> SharePManager.getCachedVip() == 1);
        confirm.findViewById(R.id.confirm_sync_btn).performClick();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(confirm).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void aFailedDownloadIsReportedAndLeavingDuringADownloadIsNoCrash() throws Exception {
        // The server has no file at this path, so the download fails.
        Intent missing = new Intent().putExtra("image_path", server.url() + "files/gone.png").putExtra("image_type", 1);
        ConfirmChoseActivity confirm = Robolectric.buildActivity(ConfirmChoseActivity.class, missing).setup().get();
        waitFor(() -> SharePManager.getCachedVip() == 1);
        confirm.findViewById(R.id.confirm_sync_btn).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loading.isShowing());

        // the server holds the download until the screen is gone
        CountDownLatch left = new CountDownLatch(1);
        server.route("slow.png", r -> {
            try {
                left.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            return StubServer.ok("");
        });
        // A copy-on-write list, because the uncaught-exception handler may be called from
        // background threads.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Background threads that crash would otherwise go unseen by the test; the old handler is
        // restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            Intent slow = new Intent().putExtra("image_path", server.url() + "slow.png").putExtra("image_type", 1);
            ActivityController<ConfirmChoseActivity> screen = Robolectric.buildActivity(ConfirmChoseActivity.class, slow).setup();
            screen.get().findViewById(R.id.confirm_sync_btn).performClick();
            // The screen is torn down while the server still holds the response, so the answer
            // arrives after destroy.
            screen.pause().stop().destroy();
            left.countDown();
            // A broadcast appearing marks that the held download has been handled; the first half
            // of the test failed without one.
            waitFor(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
            // Gives any late callback on another thread time to crash before the count is checked.
            Thread.sleep(500);
            assertEquals(0, crashes.size());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void memberSharesTheDownloadedResultThroughTheWeChatSdk() throws Exception {
        // Whatever the WeChat SDK logs as an error is collected here; Log.setLogImpl(null) in
        // finally removes the capture again.
        final List<String> sdkErrors = captureWeChatSdkErrors();
        try {
            byte[] png = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Pictures/red.png").toPath());
            Intent intent = new Intent().putExtra("image_path", server.saveFile("3d-1.png", png)).putExtra("image_type", 1);
            ConfirmChoseActivity confirm = Robolectric.buildActivity(ConfirmChoseActivity.class, intent).setup().get();
            waitFor(() -> SharePManager.getCachedVip() == 1);
            confirm.findViewById(R.id.share_iv).performClick();
            // The share popup appears only after the download, so by then the image should already
            // be saved to the Images folder.
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
            File[] saved = new File(Environment.getExternalStorageDirectory(), "Images").listFiles();
            assertArrayEquals(png, Files.readAllBytes(saved[0].toPath()));

            PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            share.getContentView().findViewById(R.id.share_friend_tv).performClick();
            // Tapping a share target dismisses the popup.
            assertFalse(share.isShowing());
            // WeChat is absent: the SDK gets the image request and refuses it after its signature check
            assertEquals(1, sdkErrors.size());
        } finally {
            Log.setLogImpl(null);
        }
    }
}
