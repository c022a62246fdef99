/*
 * Robolectric tests of AI drawing, run with native graphics so shown and served pictures can be
 * checked pixel by pixel. Helpers open the gallery from the home screen, open a work's details and
 * wait until its private openFree field has the trial answer, and tap "make the same" and then the
 * album. The tests cover the gallery list, a member's full draw-and-save path, the gate for
 * logged-out, trial and member users, and failing drawings and downloads.
 */
package com.draravex.ciyuanlj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draravex.ciyuanlj.actmenu.AiModelActivity;
import com.draravex.ciyuanlj.actmenu.HuaLangDetailsActivity;
import com.draravex.ciyuanlj.actmenu.HuihuaResultActivity;
import com.draravex.ciyuanlj.activity.HomeActivity;
import com.draravex.ciyuanlj.activity.LoginActivity;
import com.draravex.ciyuanlj.activity.VipActivity;
import com.draravex.ciyuanlj.bean.HuihuaModel;
import com.draravex.ciyuanlj.photo.ui.EasyPhotosActivity;
import com.draravex.ciyuanlj.server.StubServer;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/** AI drawing: the gallery (AiModelActivity), a work's "make the same" behind its gate, the result and its save. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AiDrawTest extends AppTestBase {

    @Before
    public void grantStorage() {
        // Read and write storage are granted for every test; one test takes the write permission
        // away again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Home, the second tab, the AI drawing tile: the gallery once the server's works are in. */
    private AiModelActivity openGallery() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits until SharePManager.getIS_TAN_QUANXIAN() returns true before switching tabs.
        waitFor(SharePManager::getIS_TAN_QUANXIAN);
        home.findViewById(R.id.tab_rb_bs).performClick();
        waitFor(() -> true);
        home.findViewById(R.id.huihua_ai_lay).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        AiModelActivity gallery = Robolectric.buildActivity(AiModelActivity.class, intent).setup().get();
        RecyclerView list = gallery.findViewById(R.id.model_rv);
        // The gallery is ready when both works from the server are bound.
        waitFor(() -> list.getChildCount() == 2);
        return gallery;
    }

    /** A work's details as the gallery opens them, once the trial answer is in (the screen's own openFree; nothing shows it). */
    private HuaLangDetailsActivity openDetails(HuihuaModel work, int openFree) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HuaLangDetailsActivity.class)
                .putExtra("model_bean", work);
        HuaLangDetailsActivity details = Robolectric.buildActivity(HuaLangDetailsActivity.class, intent).setup().get();
        // Reflection reads the private field; getInt needs it to be an int field.
        Field trial = HuaLangDetailsActivity.class.getDeclaredField("openFree");
        trial.setAccessible(true);
        waitFor(() -> trial.getInt(details) == openFree);
        return details;
    }

    /** "make the same", then the album in the chooser. */
    private static void makeTheSame(HuaLangDetailsActivity details) {
        details.findViewById(R.id.huadetails_sync_lay).performClick();
        // Picks the album in the chooser dialog; this needs a dialog to be showing.
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_button_tv).performClick();
    }

    /** "make the same", the album, and a tap on its first photo. */
    private static void makeTheSameWithPhoto(HuaLangDetailsActivity details) {
        makeTheSame(details);
        PhotoPickerTest.pickFirstPhoto(details);
    }

    private static int centrePixel(ImageView view) {
        // Throws ClassCastException while the drawable is not yet a BitmapDrawable, so callers
        // check this only after the picture is shown.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void galleryShowsTheServersWorksAndOpensOne() throws Exception {
        AiModelActivity gallery = openGallery();
        RecyclerView list = gallery.findViewById(R.id.model_rv);
        // The works are listed in the order the server returns them.
        assertEquals("星空少女", ((TextView) list.getChildAt(0).findViewById(R.id.tv_ietm_prompt)).getText().toString());
        assertEquals("云雾山水", ((TextView) list.getChildAt(1).findViewById(R.id.tv_ietm_prompt)).getText().toString());
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        // The tapped work travels to the details screen as the serializable extra "model_bean".
        HuihuaModel work = (HuihuaModel) intent.getSerializableExtra("model_bean");
        assertEquals("云雾缭绕的青山，水墨画", work.getPrompt());
        HuaLangDetailsActivity details = Robolectric.buildActivity(HuaLangDetailsActivity.class, intent).setup().get();
        ImageView shown = details.findViewById(R.id.show_img_iv);
        // the served sample: a green mountain in the middle (Glide decodes it as RGB 565)
        waitFor(() -> Color.green(centrePixel(shown)) > 0x60 && Color.red(centrePixel(shown)) < 0x40);
    }

    @Test
    public void memberMakesTheSameWithAPickedPhotoAndSavesTheResult() throws Exception {
        PhotoPickerTest.logIn("u1");
        server.app.setMember("u1", "2099-12-31");
        // A red photo, so the drawing's colour can be checked below.
        PhotoPickerTest.writePhoto(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES),
                "cat.png", Color.RED, 1_000_000L);
        AiModelActivity gallery = openGallery();
        ((RecyclerView) gallery.findViewById(R.id.model_rv)).getChildAt(0).performClick();
        HuaLangDetailsActivity details = Robolectric.buildActivity(HuaLangDetailsActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        // Membership must be cached before the tap, or the gate treats the user as a non-member.
        waitFor(() -> SharePManager.getCachedVip() == 1);
        makeTheSameWithPhoto(details);
        Dialog drawingDialog = ShadowDialog.getLatestDialog();
        // While drawing, the dialog shows its wait bar.
        assertTrue(drawingDialog.findViewById(R.id.waitbar_point).isShown());

        Intent[] result = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the array keeps the one found
        // inside the lambda.
        waitFor(() -> (result[0] = shadowOf(details).getNextStartedActivity()) != null);
        assertFalse(drawingDialog.isShowing());
        Map<String, String> sent = server.requests("api_aidraw/text_to_img").get(0);
        // The request carries the first work's prompt, style, ratio "1:1" and the user id.
        assertEquals("星空下的长发少女，月亮，动漫风格", sent.get("content"));
        assertEquals("动漫", sent.get("style"));
        assertEquals("1:1", sent.get("resolution"));
        assertEquals("u1", sent.get("id_user"));
        // the stand-in's drawing is the uploaded red photo inverted
        File drawn = new File(server.fileDir, "huihua_1.png");
        assertEquals(server.url() + "files/huihua_1.png", result[0].getStringExtra("image_path"));
        byte[] drawing = Files.readAllBytes(drawn.toPath());
        // Pixel (20, 15) is cyan, the inverse of the red photo.
        assertEquals(Color.CYAN, BitmapFactory.decodeByteArray(drawing, 0, drawing.length).getPixel(20, 15));

        HuihuaResultActivity screen = Robolectric.buildActivity(HuihuaResultActivity.class, result[0]).setup().get();
        screen.findViewById(R.id.huasave_sync_lay).performClick();
        // Saving has finished when a dialog with a cancel button appears.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button_tv) != null);
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Images").listFiles((dir, name) -> name.startsWith("down_"));
        assertArrayEquals(drawing, Files.readAllBytes(saved[0].toPath()));
        // After the copy is written, a media-scan broadcast is sent for the saved file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button_tv).performClick();
        // Cancel closes the result screen, the details screen and the gallery.
        assertTrue(screen.isFinishing() && details.isFinishing() && gallery.isFinishing());
    }

    @Test
    public void savingWithOnlyTheReadPermissionAsksForTheWritePermissionFirst() throws Exception {
        // Read stays granted from the @Before method, so saving asks for write alone.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent().putExtra("image_path", server.saveFile("huihua_1.png", new byte[]{1}));
        HuihuaResultActivity screen = Robolectric.buildActivity(HuihuaResultActivity.class, intent).setup().get();
        screen.findViewById(R.id.huasave_sync_lay).performClick();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void makeTheSameGate_loggedOutGoesToLogin_usedUpTrialShowsTheMembersPrompt() throws Exception {
        HuihuaModel work = new HuihuaModel();
        work.setPrompt("小猫");
        // Logged out with openFree 0, "make the same" leads to login.
        HuaLangDetailsActivity loggedOut = openDetails(work, 0);
        makeTheSame(loggedOut);
        assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());

        // the only free use makes one drawing; the next meets the members' prompt
        PhotoPickerTest.logIn("u1");
        // Exactly one free use of "ai_huihua": the first screen draws once.
        server.filters.grantTrial("u1", "ai_huihua", 1);
        PhotoPickerTest.writePhoto(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES),
                "cat.png", Color.RED, 1_000_000L);
        HuaLangDetailsActivity first = openDetails(work, 1);
        makeTheSameWithPhoto(first);
        waitFor(() -> shadowOf(first).getNextStartedActivity() != null);
        // A new details screen still gets openFree 1, but the used-up trial now brings the
        // members' prompt. The request count shows that no second drawing was sent.
        HuaLangDetailsActivity details = openDetails(work, 1);
        makeTheSame(details);
        ShadowDialog.getLatestDialog().findViewById(R.id.open_vip_tv).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, server.requests("api_aidraw/text_to_img").size());
    }

    @Test
    public void makeTheSameGate_trialClosedTrialLeftAndMemberOpenTheAlbum() throws Exception {
        PhotoPickerTest.logIn("u1");
        HuihuaModel work = new HuihuaModel();
        work.setPrompt("小猫");
        HuaLangDetailsActivity closed = openDetails(work, 0);
        makeTheSame(closed);
        // With openFree 0 a logged-in user goes straight to the album.
        assertEquals(EasyPhotosActivity.class.getName(), shadowOf(closed).getNextStartedActivity().getComponent().getClassName());

        // Two uses left and openFree 1: the album opens.
        server.filters.grantTrial("u1", "ai_huihua", 2);
        HuaLangDetailsActivity left = openDetails(work, 1);
        makeTheSame(left);
        assertEquals(EasyPhotosActivity.class.getName(), shadowOf(left).getNextStartedActivity().getComponent().getClassName());

        // a member passes even with the trial used up
        server.filters.grantTrial("u1", "ai_huihua", 0);
        server.app.setMember("u1", "2099-12-31");
        HuaLangDetailsActivity member = openDetails(work, 1);
        waitFor(() -> SharePManager.getCachedVip() == 1);
        makeTheSame(member);
        assertEquals(EasyPhotosActivity.class.getName(), shadowOf(member).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawingFailures_emptyPromptShowsTheServersMessage_failedRequestItsOwn() throws Exception {
        PhotoPickerTest.logIn("u1");
        server.app.setMember("u1", "2099-12-31");
        PhotoPickerTest.writePhoto(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES),
                "cat.png", Color.RED, 1_000_000L);
        // An empty prompt is refused, and the server's message is shown; the loading dialog closes
        // and nothing is started.
        HuaLangDetailsActivity noPrompt = openDetails(new HuihuaModel(), 0);
        waitFor(() -> SharePManager.getCachedVip() == 1);
        makeTheSameWithPhoto(noPrompt);
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> "请输入画面描述".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loading.isShowing());
        assertNull(shadowOf(noPrompt).getNextStartedActivity());

        // The drawing route now throws, and the app shows its own failure message.
        server.route("api_aidraw/text_to_img", r -> {
            throw new IllegalStateException("drawing service down");
        });
        HuihuaModel work = new HuihuaModel();
        work.setPrompt("小猫");
        HuaLangDetailsActivity failing = openDetails(work, 0);
        makeTheSameWithPhoto(failing);
        waitFor(() -> "合成作品失败，请重新合成".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(failing).getNextStartedActivity());

        // a drawing answered with no picture
        server.route("api_aidraw/text_to_img", r -> StubServer.ok(""));
        HuaLangDetailsActivity empty = openDetails(work, 0);
        // The previous case left the same toast text, so toasts are cleared; otherwise the wait
        // would pass at once.
        ShadowToast.reset();
        makeTheSameWithPhoto(empty);
        Dialog drawing = ShadowDialog.getLatestDialog();
        waitFor(() -> "合成作品失败，请重新合成".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(drawing.isShowing());
        assertNull(shadowOf(empty).getNextStartedActivity());
    }

    @Test
    public void savingTheResult_aFailedDownloadSaysSo_leavingDuringOneIsQuiet() throws Exception {
        HuihuaResultActivity gone = Robolectric.buildActivity(HuihuaResultActivity.class,
                new Intent().putExtra("image_path", server.url() + "files/gone.png")).setup().get();
        gone.findViewById(R.id.huasave_sync_lay).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loading.isShowing());

        // the picture comes only after the user has left
        CompletableFuture<Void> release = new CompletableFuture<>();
        // The slow.png route blocks until release completes.
        server.route("slow.png", r -> release.thenApply(v -> "picture").join());
        ActivityController<HuihuaResultActivity> leaving = Robolectric.buildActivity(HuihuaResultActivity.class,
                new Intent().putExtra("image_path", server.url() + "slow.png")).setup();
        leaving.get().findViewById(R.id.huasave_sync_lay).performClick();
        Dialog saving = ShadowDialog.getLatestDialog();
        // leaveDuring from AppTestBase gets the controller, the name "downFile" and the release
        // future; an empty list back is the expected result.
        assertEquals(Collections.emptyList(), leaveDuring(leaving, "downFile", release));
        // No dialog was shown after the user left; the saving dialog is still the latest one.
        assertSame(saving, ShadowDialog.getLatestDialog());
    }
}
