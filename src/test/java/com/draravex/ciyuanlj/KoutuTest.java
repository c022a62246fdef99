/*
 * Robolectric tests for the cut-out screens. A crop screen uploads the photo to the stub server's
 * `api_lvjing/change_imgs`, and KouTieActivity or ManhuaTieActivity then lays the returned cut-out
 * over colours, templates or transparency and saves a `koutu_` file into the external Images
 * folder. Each test starts from `memberWithAPhoto`, which leaves a red photo in Pictures and user
 * u10 as a member. The helpers chain a flow: `next` builds whichever activity was started last,
 * `confirmCrop` waits for the crop to finish, and `save` reads and then deletes the single saved
 * file so the next save is read alone. Pictures are compared with `near` because the files decode
 * as RGB 565. Other tests cover the gallery's category loading, the cartoon cover path, and
 * failures that must close the loading dialog and keep the screen open.
 */
package com.draravex.ciyuanlj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import com.draravex.ciyuanlj.activity.HomeActivity;
import com.draravex.ciyuanlj.activity.LoginActivity;
import com.draravex.ciyuanlj.activity.VipActivity;
import com.draravex.ciyuanlj.actmenu.KouCrop2Activity;
import com.draravex.ciyuanlj.actmenu.KouTieActivity;
import com.draravex.ciyuanlj.actmenu.KoutuCropActivity;
import com.draravex.ciyuanlj.actmenu.KoutuShowActivity;
import com.draravex.ciyuanlj.actmenu.ManhuaExamActivity;
import com.draravex.ciyuanlj.actmenu.ManhuaShowActivity;
import com.draravex.ciyuanlj.actmenu.ManhuaTieActivity;
import com.draravex.ciyuanlj.bean.MubanImgBean;
import com.draravex.ciyuanlj.colorpicker.ColorPickerDialog;
import com.draravex.ciyuanlj.koutu.StickerViewKoutu;
import com.draravex.ciyuanlj.server.StubServer;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** The cut-out family: person cut-out and backgrounds, the template gallery, the cartoon cover. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KoutuTest extends AppTestBase {
    /**
     * `RED` and `DARK` fill the two halves of the cut-out that `editor` builds, so saved pictures
     * can be checked for each half.
     */
    public static final int RED = Color.rgb(220, 20, 20);
    public static final int DARK = Color.rgb(20, 20, 20);
    static final int SEA = Color.rgb(30, 144, 255);
    static final int FRAME = Color.rgb(200, 0, 200);
    static final int COVER = Color.rgb(255, 140, 0);
    static final int COVER_BAR = Color.rgb(90, 40, 160);

    /**
     * Runs before every test: grants storage and camera, writes a red photo into Pictures, logs in
     * u10 and makes u10 a member on the stub server.
     */
    @Before
    public void memberWithAPhoto() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        PhotoPickerTest.writePhoto(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES),
                "red.png", RED, 1_000_000L);
        PhotoPickerTest.logIn("u10");
        server.app.setMember("u10", "2099-01-01");
    }

    /**
     * Consumes the next started intent, checks it targets the expected class and builds that
     * activity from it, so extras travel as the app set them.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Confirms the crop screen's full-picture crop and waits for its request's answer. */
    static void confirmCrop(Activity crop) throws Exception {
        crop.findViewById(R.id.confirm_sync_btn).performClick();
        // After 1800 ms of looper time for the crop's delayed step, `waitFor` polls until the
        // screen finishes, which happens only once the upload's answer has arrived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        waitFor(crop::isFinishing);
    }

    /** Taps the item at position of a strip or grid once it is laid out. */
    static void tap(Activity activity, int list, int position) {
        // Unlike `FaXingTest.tapItem`, the click goes to the item view itself, after a 100 ms idle
        // so the holder is bound.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The colour at a fraction of the bitmap an ImageView shows (0 while it shows none). */
    static int shown(ImageView view, float fx, float fy) {
        // Returns 0 while the view holds no bitmap, for example before a load or when it shows a
        // plain colour. A result of 0 has alpha 0, which `save` relies on.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // A fraction is scaled by size minus one, so 1 reaches the last pixel. For example, at
        // width 101, fx 0.5 reads column 50.
        return b.getPixel((int) (fx * (b.getWidth() - 1)), (int) (fy * (b.getHeight() - 1)));
    }

    /** Taps save, lets the editor's capture delay pass and reads (and removes) the saved picture. */
    static Bitmap save(Activity editor, boolean withFront) throws Exception {
        editor.findViewById(R.id.save_tv).performClick();
        if (withFront) {
            // When a front frame is expected, the capture must wait until `front_iv`'s top-left
            // pixel is fully opaque, meaning the frame has loaded.
            waitFor(() -> Color.alpha(shown(editor.findViewById(R.id.front_iv), 0, 0)) == 255);
        }
        // Two seconds of looper time cover the editor's delay before it writes the file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Images").listFiles((d, n) -> n.startsWith("koutu_"));
        // There must be exactly one saved file, because each earlier save deleted its own.
        assertEquals(1, saved.length);
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        assertTrue(saved[0].delete());
        return picture;
    }

    /** Whether two colours differ by at most 8 in each channel (pictures are decoded as RGB 565). */
    static boolean near(int a, int b) {
        // RGB 565 keeps 5 bits of red and blue and 6 of green, so a decoded channel can move by a
        // few units. A tolerance of 8 covers that, while alpha must still match exactly.
        return Math.abs(Color.red(a) - Color.red(b)) <= 8 && Math.abs(Color.green(a) - Color.green(b)) <= 8
                && Math.abs(Color.blue(a) - Color.blue(b)) <= 8 && Color.alpha(a) == Color.alpha(b);
    }

    /**
     * Opens the editor as the crop screen does (which made the Images folder), on a cut-out whose
     * left half is red and right half dark.
     */
    public static KouTieActivity editor(StubServer server) throws Exception {
        // A 40×40 picture: red everywhere, then dark from x=20 to 40, so the left half stays red.
        Bitmap cut = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        cut.eraseColor(RED);
        Paint dark = new Paint();
        dark.setColor(DARK);
        new Canvas(cut).drawRect(20, 0, 40, 40, dark);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        cut.compress(Bitmap.CompressFormat.PNG, 100, png);
        MubanImgBean bean = new MubanImgBean();
        // The stub server stores the PNG and gives back the address the editor loads the cut-out
        // from.
        bean.setUser_img(server.saveFile("cut.png", png.toByteArray()));
        // The editor's saves expect the Images folder to exist already.
        new File(Environment.getExternalStorageDirectory(), "Images").mkdirs();
        KouTieActivity editor = Robolectric.buildActivity(KouTieActivity.class, new Intent().putExtra("img_model", bean))
                .setup().get();
        StickerViewKoutu view = editor.findViewById(R.id.sticker_view);
        RecyclerView items = editor.findViewById(R.id.tab_choseitem_view);
        // The editor is ready once the cut-out sticker is placed and the item strip has its
        // adapter.
        waitFor(() -> view.getCurrentSticker() != null && items.getAdapter() != null);
        return editor;
    }

    /** Opens a category of the editor's background strip. */
    static void category(Activity editor, int position) throws Exception {
        RecyclerView items = editor.findViewById(R.id.tab_choseitem_view);
        // The strip gets a new adapter when a category loads, so a changed adapter instance marks
        // the load as done.
        RecyclerView.Adapter<?> before = items.getAdapter();
        tap(editor, R.id.tab_type_view, position);
        waitFor(() -> items.getAdapter() != before);
    }

    @Test
    public void personCutOutFromTheCutOutTabReachesTheEditorAndAMemberSavesIt() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The flow ends in a save, which needs the cached VIP flag at 1.
        waitFor(() -> SharePManager.getCachedVip() == 1);
        home.findViewById(R.id.tab_rb_cs).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.koutu_ren_lay).performClick();
        PhotoPickerTest.pickFirstPhoto(home);
        KoutuCropActivity crop = next(home, KoutuCropActivity.class);
        confirmCrop(crop);
        // The first upload names the action `img_people_koutu` and the logged-in user's id.
        Map<String, String> upload = server.requests("api_lvjing/change_imgs").get(0);
        assertEquals("img_people_koutu", upload.get("action_type"));
        assertEquals("u10", upload.get("id_user"));

        KouTieActivity editor = next(crop, KouTieActivity.class);
        StickerViewKoutu stickers = editor.findViewById(R.id.sticker_view);
        waitFor(() -> stickers.getCurrentSticker() != null);
        // No front frame is involved here, so the save skips the wait for one.
        Bitmap picture = save(editor, false);
        // the cut-out in the middle, the no-background pattern in the corner
        assertEquals(RED, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
        int corner = picture.getPixel(1, 1);
        // The corner must be a light grey, with red equal to blue and above 190, rather than the
        // cut-out's red.
        assertTrue(Color.red(corner) > 190 && Color.red(corner) == Color.blue(corner));
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // Cancelling the success dialog finishes the editor.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button_tv).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aColourATemplateAndTheTransparentBackgroundEachChangeWhatIsSaved() throws Exception {
        KouTieActivity editor = editor(server);
        // the sea template: its background, and its front frame laid over the cut-out on saving
        category(editor, 2);
        tap(editor, R.id.tab_choseitem_view, 0);
        waitFor(() -> near(shown(editor.findViewById(R.id.back_iv), .5f, .5f), SEA));
        Bitmap template = save(editor, true);
        int w = template.getWidth(), h = template.getHeight();
        // At x=1 lies the template's frame, at x=40 the sea, and 20 px left of centre the
        // cut-out's red half.
        assertTrue(near(template.getPixel(1, h / 2), FRAME));
        assertTrue(near(template.getPixel(40, h / 2), SEA));
        assertEquals(RED, template.getPixel(w / 2 - 20, h / 2));

        // a colour next: the frame saved before is gone
        category(editor, 1);
        tap(editor, R.id.tab_choseitem_view, 1);
        Bitmap gold = save(editor, false);
        // The colour category's second item fills the whole background with (255, 215, 0). The
        // frame pixel at x=1 must now show that colour too.
        assertEquals(Color.rgb(255, 215, 0), gold.getPixel(1, 1));
        assertEquals(Color.rgb(255, 215, 0), gold.getPixel(40, h / 2));
        assertEquals(Color.rgb(255, 215, 0), gold.getPixel(w / 4, h / 4));
        assertEquals(RED, gold.getPixel(w / 2 - 20, h / 2));

        category(editor, 0);
        tap(editor, R.id.tab_choseitem_view, 2);
        Bitmap transparent = save(editor, false);
        // The first category's third item leaves the background fully transparent, while the
        // cut-out stays red.
        assertEquals(0, Color.alpha(transparent.getPixel(1, 1)));
        assertEquals(0, Color.alpha(transparent.getPixel(40, h / 2)));
        assertEquals(RED, transparent.getPixel(w / 2 - 20, h / 2));

        // the same framed template again: its front loads again for the capture
        category(editor, 2);
        tap(editor, R.id.tab_choseitem_view, 0);
        waitFor(() -> near(shown(editor.findViewById(R.id.back_iv), .5f, .5f), SEA));
        // Choosing the framed template again must bring its frame back into the capture.
        assertTrue(near(save(editor, true).getPixel(1, h / 2), FRAME));
    }

    @Test
    public void aSecondCutOutJoinsThroughTheSecondCropScreen() throws Exception {
        KouTieActivity editor = editor(server);
        // Tapping the strip's second item leads to the photo picker, and the picked photo goes to
        // KouCrop2Activity under request code 110.
        tap(editor, R.id.tab_choseitem_view, 1);
        PhotoPickerTest.pickFirstPhoto(editor);
        ShadowActivity.IntentForResult crop2 = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(110, crop2.requestCode);
        KouCrop2Activity crop = Robolectric.buildActivity(KouCrop2Activity.class, crop2.intent).setup().get();
        confirmCrop(crop);
        assertEquals("img_people_koutu", server.requests("api_lvjing/change_imgs").get(0).get("action_type"));
        // The second crop answers with result 111 and the stub server's next cut-out address,
        // `files/koutu-1.png`.
        assertEquals(111, shadowOf(crop).getResultCode());
        String second = shadowOf(crop).getResultIntent().getStringExtra("img_path");
        assertEquals(server.url() + "files/koutu-1.png", second);

        shadowOf(editor).receiveResult(crop2.intent, 111, shadowOf(crop).getResultIntent());
        StickerViewKoutu view = editor.findViewById(R.id.sticker_view);
        // After the result is handed back, the editor's current sticker must come to load that
        // address.
        waitFor(() -> second.equals(view.getCurrentSticker().getImgUrl()));
    }

    @Test
    public void theCustomColourPickerRecoloursLiveAndItsButtonsCloseIt() throws Exception {
        KouTieActivity editor = editor(server);
        category(editor, 1);
        // Runs twice so that each of the picker's first two buttons is shown to close it.
        for (int button = 0; button < 2; button++) {
            tap(editor, R.id.tab_choseitem_view, 0);
            Dialog picker = ShadowDialog.getLatestDialog();
            assertTrue(picker instanceof ColorPickerDialog);
            shadowOf(Looper.getMainLooper()).idle();
            // The dialog's content root: child 0 is the colour panel, and child 1 holds the
            // buttons.
            ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
            View panel = root.getChildAt(0);
            // left edge, half way down: the pure first hue
            long now = SystemClock.uptimeMillis();
            // A single touch-down is enough for the editor's background to take the colour at
            // once, before any button is pressed.
            panel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, panel.getHeight() / 2f,
                    0));
            assertEquals(Color.RED, ((ColorDrawable) editor.findViewById(R.id.back_iv).getBackground()).getColor());
            ((ViewGroup) root.getChildAt(1)).getChildAt(button).performClick();
            assertTrue(!picker.isShowing());
        }
    }

    @Test
    public void aTemplateFromTheGalleryReachesTheEditor() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_rb_cs).performClick();
        RecyclerView gallery = home.findViewById(R.id.muban_view);
        waitFor(() -> gallery.getAdapter() != null);
        // Every loading dialog shown so far must be hidden once the templates have arrived.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // the loading dialog has gone with the templates' arrival
            assertTrue(dialog.findViewById(R.id.dialog_loading_view) == null || !dialog.isShowing());
        }
        tap(home, R.id.muban_view, 0);
        KoutuShowActivity show = next(home, KoutuShowActivity.class);
        show.findViewById(R.id.make_lay).performClick();
        PhotoPickerTest.pickFirstPhoto(show);
        KoutuCropActivity crop = next(show, KoutuCropActivity.class);
        confirmCrop(crop);
        KouTieActivity editor = next(crop, KouTieActivity.class);
        MubanImgBean template = (MubanImgBean) editor.getIntent().getSerializableExtra("img_model");
        // The editor receives the gallery's first template, "m1", with the new cut-out's address
        // as its user picture.
        assertEquals("m1", template.getUuid());
        assertEquals(server.url() + "files/koutu-1.png", template.getUser_img());
        StickerViewKoutu view = editor.findViewById(R.id.sticker_view);
        waitFor(() -> view.getCurrentSticker() != null
                && near(shown(editor.findViewById(R.id.back_iv), .5f, .5f), SEA));
    }

    @Test
    public void theGallerysLoadingDialogClosesWhenItsCategoriesComeBackEmptyOrRefused() throws Exception {
        // One empty success answer and one refused answer with status "1002"; each must close the
        // gallery's loading dialog.
        Object[] answers = {StubServer.ok(new JSONArray()), StubServer.status("1002", "")};
        for (Object answer : answers) {
            server.route("api_lvjing/get_koutu_type", r -> answer);
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            home.findViewById(R.id.tab_rb_cs).performClick();
            Dialog[] loading = new Dialog[1];
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.findViewById(R.id.dialog_loading_view) != null) {
                    // The loop keeps the last loading dialog it finds, which is the gallery's.
                    loading[0] = dialog; // the gallery's, the last one shown
                }
            }
            waitFor(() -> !loading[0].isShowing());
        }
        // Checked once after both answers, so the latest toast comes from the refused one.
        assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheGalleryWhileItsCategoriesLoadDropsTheirAnswer() throws Exception {
        CountDownLatch leave = new CountDownLatch(1);
        server.route("api_lvjing/get_koutu_type", r -> {
            try {
                // The stub answer is held until the home screen has been destroyed.
                leave.await();
            } catch (InterruptedException e) {
                // An interrupt is rethrown as an IOException for the route's handler.
                throw new IOException(e);
            }
            return StubServer.ok(JSON.parseObject(StubServer.data("koutu.json")).getJSONObject("types").getJSONArray("0"));
        });
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.tab_rb_cs).performClick();
        // The category request has to be in flight before the screen is torn down.
        waitFor(() -> server.requests("api_lvjing/get_koutu_type").size() == 1);
        // The tab bar is looked up before destruction so it can be checked afterwards.
        TabLayout tabs = home.get().findViewById(R.id.main_video_tab);
        home.pause().stop().destroy();
        leave.countDown();
        long answered = System.currentTimeMillis() + 1000;
        // One second of real time gives the late answer the chance to arrive and be handled.
        waitFor(() -> System.currentTimeMillis() > answered);
        assertEquals(0, tabs.getTabCount());
        // The dropped answer must leave the tabs empty and start no request for a category's
        // images.
        assertTrue(server.requests("api_lvjing/get_koutu_img_by_type").isEmpty());
    }

    @Test
    public void theCartoonCoverGoesFromTheExampleToTheCoverEditorAndIsSaved() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> SharePManager.getCachedVip() == 1);
        home.findViewById(R.id.tab_rb_bs).performClick();
        home.findViewById(R.id.cartoon_koutu_lay).performClick();
        ManhuaExamActivity exam = next(home, ManhuaExamActivity.class);
        exam.findViewById(R.id.make_Tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_button_tv).performClick();
        PhotoPickerTest.pickFirstPhoto(exam);
        KoutuCropActivity crop = next(exam, KoutuCropActivity.class);
        confirmCrop(crop);
        Map<String, String> cartoon = server.requests("api_lvjing/img_manhua").get(0);
        // The cartoon request carries the style names "manhuafeng" and "anime".
        assertEquals("manhuafeng", cartoon.get("manhua_name"));
        assertEquals("anime", cartoon.get("aitype"));

        ManhuaShowActivity show = next(crop, ManhuaShowActivity.class);
        show.findViewById(R.id.make_lay).performClick();
        waitFor(show::isFinishing);
        // The cut-out of the cartoon is requested with `img_url` set to the show screen's
        // `image_path`, after which both the show and the example screens finish.
        Map<String, String> cutOut = server.requests("api_lvjing/change_imgs").get(0);
        assertEquals("img_people_koutu", cutOut.get("action_type"));
        assertEquals(show.getIntent().getStringExtra("image_path"), cutOut.get("img_url"));
        assertTrue(exam.isFinishing());

        ManhuaTieActivity cover = next(show, ManhuaTieActivity.class);
        StickerViewKoutu view = cover.findViewById(R.id.sticker_view);
        waitFor(() -> view.getCurrentSticker() != null);
        // The cover editor loads its templates from category type "009".
        assertEquals("009", server.requests("api_lvjing/get_koutu_img_by_type").get(0).get("type_id"));
        Bitmap picture = save(cover, true);
        // the first cover template: its title bar over the cut-out, on its background
        assertTrue(near(picture.getPixel(picture.getWidth() / 2, 2), COVER_BAR));
        assertTrue(near(picture.getPixel(2, picture.getHeight() - 3), COVER));
        assertTrue(near(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2), RED));
        // the second template has no front: the title bar saved before is gone, its own background shows
        tap(cover, R.id.tab_choseitem_view, 1);
        // The second template has loaded once the background centre is no longer the first cover's
        // colour.
        waitFor(() -> !near(shown(cover.findViewById(R.id.back_iv), .5f, .5f), COVER));
        Bitmap second = save(cover, false);
        assertTrue(!near(second.getPixel(picture.getWidth() / 2, 2), COVER_BAR));
        // Away from the centre, the saved picture shows the second template's background, compared
        // with the centre colour of `back_iv`.
        assertTrue(near(second.getPixel(picture.getWidth() / 4, picture.getHeight() / 4),
                shown(cover.findViewById(R.id.back_iv), .5f, .5f)));
    }

    @Test
    public void savingIsForMembersAndCroppingNeedsALogin() throws Exception {
        // u11 is logged in but is not a member, so both editors offer the VIP dialog on save.
        PhotoPickerTest.logIn("u11");
        Activity[] editors = {Robolectric.buildActivity(KouTieActivity.class).setup().get(), Robolectric.buildActivity(
                ManhuaTieActivity.class, new Intent().putExtra("img_model", new MubanImgBean())).setup().get()};
        for (Activity editor : editors) {
            editor.findViewById(R.id.save_tv).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.open_vip_tv).performClick();
            assertEquals(VipActivity.class.getName(),
                    shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        }
        // Two seconds let any delayed capture run. `listFiles` then gives null because the Images
        // folder was never made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(null, new File(Environment.getExternalStorageDirectory(), "Images")
                .listFiles((d, n) -> n.startsWith("koutu_")));

        // After `SharePManager.clearCache()`, confirming a crop starts LoginActivity.
        SharePManager.clearCache();
        Intent intent = new Intent().putExtra("image_path",
                new File(Environment.getExternalStorageDirectory(), "Pictures/red.png").getPath());
        KoutuCropActivity crop = Robolectric.buildActivity(KoutuCropActivity.class, intent).setup().get();
        crop.findViewById(R.id.confirm_sync_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyCutOutClosesTheLoadingDialogAndStays() throws Exception {
        // A successful but empty answer for `img_people_koutu` stands for a photo with no person.
        server.action("img_people_koutu", r -> StubServer.ok(""));
        Intent intent = new Intent().putExtra("image_path",
                new File(Environment.getExternalStorageDirectory(), "Pictures/red.png").getPath());
        KoutuCropActivity crop = Robolectric.buildActivity(KoutuCropActivity.class, intent).setup().get();
        crop.findViewById(R.id.confirm_sync_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The crop screen must close its dialog but stay open.
        assertTrue(!crop.isFinishing());

        ManhuaShowActivity show = Robolectric.buildActivity(ManhuaShowActivity.class,
                new Intent().putExtra("image_path", server.url() + "files/red.png")).setup().get();
        show.findViewById(R.id.make_lay).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The test has now made two cut-out requests: the crop screen's and the show screen's.
        assertEquals(2, server.requests("api_lvjing/change_imgs").size());
        assertEquals("未获取人像，请重新上传含人像照片", ShadowToast.getTextOfLatestToast());
        assertTrue(!show.isFinishing());
    }

    @Test
    public void aCoverThatCannotBeWrittenIsNotShownAsSaved() throws Exception {
        ManhuaTieActivity cover = Robolectric.buildActivity(ManhuaTieActivity.class,
                new Intent().putExtra("img_model", new MubanImgBean())).setup().get();
        RecyclerView items = cover.findViewById(R.id.tab_choseitem_view);
        // The save path is reached only as a member once the strip is ready.
        waitFor(() -> items.getAdapter() != null && SharePManager.getCachedVip() == 1);
        // no Images folder on external storage
        cover.findViewById(R.id.save_tv).performClick();
        // The dialog taken right after the tap is the loading dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        // The loading dialog must be hidden, and no later dialog, such as a success one, may have
        // replaced it.
        assertTrue(!loading.isShowing() && ShadowDialog.getLatestDialog() == loading);
    }

    @Test
    public void aCutOutTheServerCannotMakeShowsItsMessageAndStays() throws Exception {
        Intent intent = new Intent().putExtra("image_path", server.url() + "files/gone.png");
        ManhuaShowActivity show = Robolectric.buildActivity(ManhuaShowActivity.class, intent).setup().get();
        show.findViewById(R.id.make_lay).performClick();
        waitFor(() -> "图片无法识别".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!show.isFinishing());
    }
    @Test
    public void anEmptyCategoryEmptiesTheStripAndASaveWithTheImagesFolderGoneSaysSo() throws Exception {
        KouTieActivity editor = editor(server);
        // The route is changed after the editor has opened, so only the category load below gets
        // the empty list.
        server.route("api_lvjing/get_koutu_img_by_type", r -> StubServer.ok(Collections.emptyList()));
        category(editor, 2);
        assertEquals(0, ((RecyclerView) editor.findViewById(R.id.tab_choseitem_view)).getAdapter().getItemCount());

        waitFor(() -> SharePManager.getCachedVip() == 1);
        // The Images folder made by `editor` is empty at this point, so `delete` succeeds and the
        // save has nowhere to write.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Images").delete());
        editor.findViewById(R.id.save_tv).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!loading.isShowing());
        // The loading dialog is still the latest one, so no success dialog followed.
        assertSame(loading, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aSecondCutOutWithNoPersonSaysSoAndStays() throws Exception {
        // The empty cut-out answer makes the second crop screen show the no-person toast.
        server.action("img_people_koutu", r -> StubServer.ok(""));
        Intent intent = new Intent().putExtra("image_path",
                new File(Environment.getExternalStorageDirectory(), "Pictures/red.png").getPath());
        KouCrop2Activity crop = Robolectric.buildActivity(KouCrop2Activity.class, intent).setup().get();
        crop.findViewById(R.id.confirm_sync_btn).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        waitFor(() -> "未获取人像，请重新上传含人像照片".equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog must be hidden, and the crop screen must not finish.
        assertTrue(!loading.isShowing() && !crop.isFinishing());
    }
}
