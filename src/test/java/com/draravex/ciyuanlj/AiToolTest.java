/*
 * Runs each tool-tab screen (colorize, restore, ID photo, opposite sex, one-tap hairstyle and
 * expression) from its tile through pick, crop and upload to the result screen, checking the
 * sample images shown and the fields each upload sends. The private helpers chain in a fixed
 * order: openTile starts the screen from home, pickPhoto turns the picker's pick into a crop
 * screen, and upload confirms the crop and checks the result intent and the red result image. The
 * helpers shows, item, tap and names read recycler items and sample colours once Glide and layout
 * have caught up. Further tests check the pixel sizes and background colours of ID photos, screens
 * without options, a screen left before its options arrive, the downscaling of a large photo, and
 * the non-member gate with a single trial use.
 */
package com.draravex.ciyuanlj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.draravex.ciyuanlj.activity.HomeActivity;
import com.draravex.ciyuanlj.actmenu.AutobiaoqingActivity;
import com.draravex.ciyuanlj.actmenu.AutofaxingActivity;
import com.draravex.ciyuanlj.actmenu.ConfirmChoseActivity;
import com.draravex.ciyuanlj.actmenu.CropImageActivity;
import com.draravex.ciyuanlj.actmenu.FaXingActivity;
import com.draravex.ciyuanlj.actmenu.SexActivity;
import com.draravex.ciyuanlj.actmenu.ShangseActivity;
import com.draravex.ciyuanlj.actmenu.XiufuActivity;
import com.draravex.ciyuanlj.actmenu.ZhengjianActivity;
import com.draravex.ciyuanlj.bean.StyleBean;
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
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.Random;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** Colorize, restore, ID photo, opposite sex, one-tap hairstyle and expression: from the tool tab to the result. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AiToolTest extends AppTestBase {
    @Before
    public void memberWithAPhoto() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Writes the same red photo as AiFilterTest, so AiFilterTest.showsRed can recognise the
        // result in upload.
        PhotoPickerTest.writePhoto(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES),
                "red.png", AiFilterTest.RED, 2_000_000L);
        PhotoPickerTest.logIn("u8");
        server.app.setMember("u8", "2099-01-01");
    }

    /** Opens a tile of the tool tab; returns the screen it starts. */
    private static <T extends Activity> T openTile(int tile, Class<T> screen) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_rb_bs).performClick();
        waitFor(() -> true);
        home.findViewById(tile).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Picks the album's photo in the picker the screen started; returns the crop screen. */
    private static CropImageActivity pickPhoto(Activity screen) {
        PhotoPickerTest.pickFirstPhoto(screen);
        return Robolectric.buildActivity(CropImageActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    /** Confirms the crop; returns the result screen, once it shows the server's result (the red photo). */
    private ConfirmChoseActivity upload(CropImageActivity crop, String path, String name, int imageType) throws Exception {
        waitFor(() -> SharePManager.getCachedVip() == 1);
        crop.findViewById(R.id.confirm_sync_btn).performClick();
        // Advances the main looper's clock by 1.6 s so that work the crop screen posts with a
        // delay runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        waitFor(crop::isFinishing);
        assertEquals("u8", server.requests(path).get(0).get("id_user"));
        Intent result = shadowOf(crop).getNextStartedActivity();
        assertEquals(ConfirmChoseActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(server.url() + "files/" + name + "-1.png", result.getStringExtra("image_path"));
        // The default of 0 makes a missing image_type fail for every type the tests pass.
        assertEquals(imageType, result.getIntExtra("image_type", 0));
        ConfirmChoseActivity confirm = Robolectric.buildActivity(ConfirmChoseActivity.class, result).setup().get();
        waitFor(() -> AiFilterTest.showsRed(confirm.findViewById(R.id.chose_img_iv)));
        return confirm;
    }

    /** Whether an ImageView shows a bitmap of about this colour in its middle (Glide loads as RGB 565). */
    private static boolean shows(Activity activity, int id, String colour) {
        ImageView view = activity.findViewById(id);
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int c = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        int want = Color.parseColor(colour);
        return Math.abs(Color.red(c) - Color.red(want)) < 8 && Math.abs(Color.green(c) - Color.green(want)) < 8
                && Math.abs(Color.blue(c) - Color.blue(want)) < 8;
    }

    /** An item of a horizontal list, once it is laid out. */
    private static RecyclerView.ViewHolder item(RecyclerView list, int position) throws Exception {
        waitFor(() -> list.getAdapter() != null);
        list.scrollToPosition(position);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Taps an item of a horizontal list (its bg_lay, as the adapters listen). */
    private static void tap(RecyclerView list, int position) throws Exception {
        // The click goes to the item's bg_lay child, not to itemView, because that child is where
        // the adapters listen.
        item(list, position).itemView.findViewById(R.id.bg_lay).performClick();
    }

    /** The names a server-filled list shows. */
    private static String names(RecyclerView list, int count) throws Exception {
        // Joins the first count item names with single spaces, so three items give three
        // space-separated names and no trailing space.
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < count; i++) {
            names.append(((TextView) item(list, i).itemView.findViewById(R.id.tv_item_name)).getText()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void colorizeSwitchesItsSamplesAndColorizesThePickedPhoto() throws Exception {
        ShangseActivity screen = openTile(R.id.shangse_lay, ShangseActivity.class);
        // Choosing the second sample changes both the before and the after image, which the two
        // checks below confirm.
        tap(screen.findViewById(R.id.shangse_view), 1);
        assertTrue(shows(screen, R.id.back_iv, "#909090"));
        assertTrue(shows(screen, R.id.front_iv, "#4CAF50"));
        screen.findViewById(R.id.manhua_choose_btn).performClick();
        CropImageActivity crop = pickPhoto(screen);
        assertEquals("一键上色", ((TextView) crop.findViewById(R.id.confirm_sync_btn)).getText().toString());
        // Colorize results are expected with image_type 2.
        upload(crop, "api_lvjing/img_shangse", "shangse", 2);
    }

    @Test
    public void restoreSwitchesItsSamplesAndRestoresThePickedPhoto() throws Exception {
        XiufuActivity screen = openTile(R.id.xiufu_lay, XiufuActivity.class);
        tap(screen.findViewById(R.id.xiufu_view), 2);
        assertTrue(shows(screen, R.id.back_iv, "#C2B8A3"));
        assertTrue(shows(screen, R.id.front_iv, "#9C6ADE"));
        screen.findViewById(R.id.manhua_choose_btn).performClick();
        upload(pickPhoto(screen), "api_lvjing/change_imgs", "xiufu", 8);
        // Restore shares the change_imgs endpoint with the hairstyle and expression tools;
        // action_type tells the server which tool is meant.
        assertEquals("old_img_xiufu", server.requests("api_lvjing/change_imgs").get(0).get("action_type"));
    }

    @Test
    public void idPhotoOfTheFirstOptionAtOneInchIsSavedAt295By413() throws Exception {
        ZhengjianActivity screen = openTile(R.id.zhengjian_zhao_lay, ZhengjianActivity.class);
        RecyclerView options = screen.findViewById(R.id.zhengjian_item_view);
        assertEquals("蓝底 白底 红底", names(options, 3));
        // The first option is chosen without a tap, so its background colour shows once the
        // options have loaded.
        waitFor(() -> shows(screen, R.id.back_iv, "#438EDB"));
        screen.findViewById(R.id.zhengjian_choose_btn).performClick();
        Dialog warn = ShadowDialog.getLatestDialog();
        // With nothing changed, the warning names the one-inch size in pixels.
        assertEquals("295*413px", ((TextView) warn.findViewById(R.id.zhnegjian_chicun_tv)).getText().toString());
        assertNotNull(((ImageView) warn.findViewById(R.id.banner_view)).getDrawable());
        // Confirming the warning opens the photo source dialog, whose choose button starts the
        // picker.
        warn.findViewById(R.id.confirm_tv_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_button_tv).performClick();
        ConfirmChoseActivity confirm = upload(pickPhoto(screen), "api_lvjing/get_zhengjian", "zhengjian", 4);
        Map<String, String> sent = server.requests("api_lvjing/get_zhengjian").get(0);
        // The untouched first option and the default one-inch size are each expected to be sent as
        // 1.
        assertEquals("1", sent.get("color"));
        assertEquals("1", sent.get("size"));

        confirm.findViewById(R.id.confirm_sync_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.iv_close_tan) != null);
        // Saving the result writes a file to the Images folder whose name starts with this prefix;
        // it must keep the one-inch pixel size, and its corner must show the chosen background
        // colour.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Images").listFiles((d, n) -> n.startsWith("证件"));
        assertArrayEquals(new int[]{295, 413}, sizeOf(saved[0]));
        assertEquals(Color.parseColor("#438EDB"), corner());
    }

    @Test
    public void theChosenIdPhotoOptionIsSentAsItsColourAndTwoInchesMake413By579() throws Exception {
        // Built on its own, without home, since only the options and sizes are under test.
        ZhengjianActivity screen = Robolectric.buildActivity(ZhengjianActivity.class).setup().get();
        // Position 2 is the third option; the upload below is expected to send it as colour 3.
        tap(screen.findViewById(R.id.zhengjian_item_view), 2);
        waitFor(() -> shows(screen, R.id.back_iv, "#D9001B"));
        // This control switches to two inches, which the warning then gives as 413×579px.
        screen.findViewById(R.id.top_right_alllay).performClick();
        screen.findViewById(R.id.zhengjian_choose_btn).performClick();
        Dialog warn = ShadowDialog.getLatestDialog();
        assertEquals("413×579px", ((TextView) warn.findViewById(R.id.zhnegjian_chicun_tv)).getText().toString());
        warn.findViewById(R.id.confirm_tv_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_button_tv).performClick();
        upload(pickPhoto(screen), "api_lvjing/get_zhengjian", "zhengjian", 4);
        Map<String, String> sent = server.requests("api_lvjing/get_zhengjian").get(0);
        assertEquals("3", sent.get("color"));
        assertEquals("2", sent.get("size"));
        // The size is checked on the server's generated file, which is also where corner() reads
        // its colour.
        assertArrayEquals(new int[]{413, 579}, sizeOf(new File(server.fileDir, "zhengjian-1.png")));
        assertEquals(Color.parseColor("#D9001B"), corner());
    }

    /** The background colour of the ID photo made, at its top left corner (outside the person). */
    private int corner() {
        return BitmapFactory.decodeFile(new File(server.fileDir, "zhengjian-1.png").getPath()).getPixel(0, 0);
    }

    private static int[] sizeOf(File image) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Decodes only the header, so the dimensions are filled in without loading the pixels; the
        // returned array holds width, then height.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), bounds);
        return new int[]{bounds.outWidth, bounds.outHeight};
    }

    @Test
    public void oppositeSexShowsTheServersOptionsAndSendsTheChosenOne() throws Exception {
        SexActivity screen = openTile(R.id.yixing_lay, SexActivity.class);
        RecyclerView options = screen.findViewById(R.id.nan_nv_view);
        assertEquals("变男生 变女生", names(options, 2));
        // The first option's sample shows before any tap; tapping the second one switches the
        // sample.
        assertTrue(shows(screen, R.id.back_iv, "#B7A6AD"));
        tap(options, 1);
        assertTrue(shows(screen, R.id.back_iv, "#8E9AAF"));
        screen.findViewById(R.id.manhua_choose_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_button_tv).performClick();
        CropImageActivity crop = pickPhoto(screen);
        assertEquals("一键制作", ((TextView) crop.findViewById(R.id.confirm_sync_btn)).getText().toString());
        upload(crop, "api_lvjing/change_gender", "gender", 6);
        // Choosing the second option is expected to send gender 1.
        assertEquals("1", server.requests("api_lvjing/change_gender").get(0).get("gender"));
    }

    @Test
    public void aPhotoPickedWhileNoOptionIsChosenAsksToChooseAgain() throws Exception {
        // An empty option list leaves nothing chosen, so a picked photo must raise the retry toast
        // and start no crop screen.
        server.route("api_lvjing/get_gongneng_by_type", r -> StubServer.ok(new JSONArray()));
        SexActivity sex = Robolectric.buildActivity(SexActivity.class).setup().get();
        sex.findViewById(R.id.manhua_choose_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_button_tv).performClick();
        PhotoPickerTest.pickFirstPhoto(sex);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("数据错误，请重新选择", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sex).getNextStartedActivity());

        ZhengjianActivity id = Robolectric.buildActivity(ZhengjianActivity.class).setup().get();
        id.findViewById(R.id.zhengjian_choose_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_button_tv).performClick();
        // Clears the toast left by the first half, so the same text cannot pass the second check
        // without a new toast.
        ShadowToast.reset();
        PhotoPickerTest.pickFirstPhoto(id);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("数据错误，请重新选择", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(id).getNextStartedActivity());
    }

    @Test
    public void anIdPhotoScreenLeftBeforeItsOptionsArriveTakesNoAnswerAfterwards() throws Exception {
        // The options request is held until the screen has been destroyed, so its answer arrives
        // late.
        CountDownLatch answer = new CountDownLatch(1);
        server.route("api_lvjing/get_gongneng_by_type", r -> {
            try {
                answer.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            return StubServer.ok(JSON.parseArray("[{\"name\":\"蓝底\",\"action_value\":1}]"));
        });
        ActivityController<ZhengjianActivity> controller = Robolectric.buildActivity(ZhengjianActivity.class).setup();
        waitFor(() -> server.requests("api_lvjing/get_gongneng_by_type").size() == 1);
        controller.pause().stop().destroy();
        answer.countDown();
        // Runs the main looper for two seconds of real time in 10 ms steps, so a late answer has
        // every chance to reach the screen.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A null adapter shows the late options were never bound to the destroyed screen.
        assertNull(((RecyclerView) controller.get().findViewById(R.id.zhengjian_item_view)).getAdapter());
    }

    @Test
    public void oneTapHairstyleSendsTheChosenStyleAndItsMoreTileOpensTheTryOn() throws Exception {
        AutofaxingActivity screen = openTile(R.id.fax_edit_lay, AutofaxingActivity.class);
        RecyclerView styles = screen.findViewById(R.id.faxing_item_view);
        tap(styles, 2);
        assertTrue(shows(screen, R.id.front_iv, "#8E24AA"));
        // Position 5 is the more tile, which opens the full hairstyle try-on instead of selecting
        // a style.
        tap(styles, 5);
        assertEquals(FaXingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.manhua_choose_btn).performClick();
        upload(pickPhoto(screen), "api_lvjing/change_imgs", "faxing", 7);
        Map<String, String> sent = server.requests("api_lvjing/change_imgs").get(0);
        assertEquals("faxing_bianji", sent.get("action_type"));
        // The style at position 2 is expected to be sent as hair_type 3.
        assertEquals("3", sent.get("hair_type"));
    }

    @Test
    public void oneTapExpressionSendsTheChosenExpression() throws Exception {
        AutobiaoqingActivity screen = openTile(R.id.biaoqing_edit_lay, AutobiaoqingActivity.class);
        tap(screen.findViewById(R.id.faxing_item_view), 1);
        assertTrue(shows(screen, R.id.front_iv, "#FFD54F"));
        screen.findViewById(R.id.manhua_choose_btn).performClick();
        upload(pickPhoto(screen), "api_lvjing/change_imgs", "biaoqing", 9);
        Map<String, String> sent = server.requests("api_lvjing/change_imgs").get(0);
        assertEquals("biaoqing_bianji", sent.get("action_type"));
        // The expression tool reuses the hair_type field: the expression at position 1 is expected
        // to be sent as 2.
        assertEquals("2", sent.get("hair_type"));
    }

    @Test
    public void aLargeSquarePhotoIsScaledDownBeforeItIsColorized() throws Exception {
        // a detailed square photo: at its full size even quality 0 keeps its JPEG over 300KB
        int side = 1800;
        // 1800 × 1800 is 3,240,000 pixels of random colour, each made opaque by setting the alpha
        // byte; a fixed seed makes every run produce the same photo.
        int[] pixels = new int[side * side];
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = random.nextInt() | 0xFF000000;
        }
        File photo = new File(Environment.getExternalStorageDirectory(), "Pictures/square.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // tool_type 2 sends the crop to the colorize endpoint, img_shangse, which is read back
        // below.
        StyleBean bean = new StyleBean();
        bean.setImg_path(photo.getPath());
        bean.setTool_type(2);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class,
                new Intent().putExtra("choose_bean", bean)).setup().get();
        waitFor(() -> SharePManager.getCachedVip() == 1);
        crop.findViewById(R.id.confirm_sync_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        waitFor(crop::isFinishing);
        // The MIME decoder tolerates line breaks inside the Base64 that was sent in the img field.
        byte[] sent = Base64.getMimeDecoder().decode(server.requests("api_lvjing/img_shangse").get(0).get("img"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(sent, 0, sent.length, bounds);
        // The upload is expected at half the side, 900 × 900.
        assertArrayEquals(new int[]{900, 900}, new int[]{bounds.outWidth, bounds.outHeight});
    }

    /** A non-member's crop of a tool (tool_type); confirming it returns the members dialog if that opened. */
    private static Dialog gate(int toolType, String attribute) {
        // The bean points at the red photo from @Before; attribute_01 carries the tool's action,
        // such as old_img_xiufu for restore.
        StyleBean bean = new StyleBean();
        bean.setImg_path(new File(Environment.getExternalStorageDirectory(), "Pictures/red.png").getPath());
        bean.setTool_type(toolType);
        bean.setAttribute_01(attribute);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class,
                new Intent().putExtra("choose_bean", bean)).setup().get();
        // Lets the membership and trial answers that arrived during setup reach the screen before
        // the tap.
        shadowOf(Looper.getMainLooper()).idle();
        crop.findViewById(R.id.confirm_sync_btn).performClick();
        Dialog latest = ShadowDialog.getLatestDialog();
        // Returns null when no dialog with the open_vip_tv button is showing, which the test reads
        // as passing the gate.
        return latest != null && latest.isShowing() && latest.findViewById(R.id.open_vip_tv) != null ? latest : null;
    }

    @Test
    public void aNonMemberPassesTheGateOnlyWithAUseLeftOfThatToolsTrial() throws Exception {
        // requests run as they are made, so the membership and trial answers are in before the tap
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            PhotoPickerTest.logIn("u0");
            // Grants one trial use of the tool named 照片修复, which the checks below tie to restore
            // (tool_type 8).
            server.filters.grantTrial("u0", "照片修复", 1);
            assertNotNull("no colorize trial", gate(2, "heibai"));
            // With a trial use left, restore passes the gate and no members dialog opens.
            assertNull("one restore left", gate(8, "old_img_xiufu"));
            // Lets the delayed upload run, so the single use is actually spent.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
            assertEquals(1, server.requests("api_lvjing/change_imgs").size());
            // The same restore now meets the members dialog, because its one use has gone.
            assertNotNull("the use is spent", gate(8, "old_img_xiufu"));
            // Colorize was stopped at the gate, so it never uploaded.
            assertEquals(0, server.requests("api_lvjing/img_shangse").size());
        } finally {
            // Removes the scheduler hook, so later tests run on the normal io scheduler.
            RxJavaPlugins.reset();
        }
    }
}
