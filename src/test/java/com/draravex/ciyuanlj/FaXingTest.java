/*
 * Robolectric tests for the hairstyle screen, FaXingActivity. They cover picking a style from the
 * FaxingAllActivity catalogue and handing its result back, saving the composed picture into the
 * external Images folder, and swapping the head for the user's own photo through the picker and
 * CropImageActivity. They also check the labels of each sex and tab, and that saving needs a login
 * and a membership. A saved or drawn picture is judged by `count`, which counts exact pixel
 * colours against the constants below. Member-only steps first wait until
 * `SharePManager.getCachedVip()` reads 1, because the membership state comes from the stub
 * `server` set up through `setMember`.
 */
package com.draravex.ciyuanlj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draravex.ciyuanlj.activity.FaxingAllActivity;
import com.draravex.ciyuanlj.activity.HomeActivity;
import com.draravex.ciyuanlj.activity.LoginActivity;
import com.draravex.ciyuanlj.activity.VipActivity;
import com.draravex.ciyuanlj.actmenu.FaXingActivity;
import com.draravex.ciyuanlj.actmenu.CropImageActivity;
import com.draravex.ciyuanlj.bean.StyleBean;
import com.draravex.ciyuanlj.koutu.Sticker;
import com.draravex.ciyuanlj.koutu.StickerViewFax;
import com.draravex.ciyuanlj.utils.TongJiUtil;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * Native graphics make bitmaps that are decoded or drawn hold real pixels, which the colour counts
 * depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaXingTest extends AppTestBase {
    /**
     * `count` compares pixels for exact equality, including the full alpha that `Color.rgb` sets,
     * so each constant has to equal the drawn pixel exactly.
     */
    static final int MAN_HEAD = Color.rgb(232, 196, 168);
    static final int WOMAN_HEAD = Color.rgb(242, 184, 198);
    static final int FIRST_STYLE = Color.rgb(32, 32, 32);
    static final int THIRD_STYLE = Color.rgb(160, 32, 74);

    /** Taps the given item of a hairstyle strip or grid. */
    public static void tapItem(Activity activity, int position) {
        // The 100 ms idle lets the RecyclerView lay out and bind its holders.
        // `findViewHolderForAdapterPosition` gives no holder for a position that is not yet bound,
        // and the call chain needs one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = activity.findViewById(R.id.faxing_item_view);
        // The click goes to the item's `bg_lay` child rather than the item view itself.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.bg_lay).performClick();
    }

    /**
     * Visits every pixel once, so the cost grows with width times height. For example, a 40×40
     * bitmap filled with one colour gives 1600 for that colour and 0 for any other.
     */
    public static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                n += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return n;
    }

    static String started(Activity activity) {
        // `getNextStartedActivity` removes the intent it returns, so each call reads the next
        // launch in order.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void memberPicksAStyleFromTheCatalogueAndSavesIt() throws Exception {
        PhotoPickerTest.logIn("u9");
        server.app.setMember("u9", "2099-01-01");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The saves later in the test count as a member's only once the cached VIP flag has turned
        // to 1.
        waitFor(() -> SharePManager.getCachedVip() == 1);
        home.findViewById(R.id.faxing_lay).performClick();
        // The FaXingActivity is built from the intent the home screen started, so it gets whatever
        // extras that tap put in.
        FaXingActivity faxing = Robolectric.buildActivity(FaXingActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        faxing.findViewById(R.id.checkall_lay).performClick();
        // Keeping the captured intent lets `receiveResult` below route the catalogue's answer back
        // to this request.
        ShadowActivity.IntentForResult all = shadowOf(faxing).getNextStartedActivityForResult();
        FaxingAllActivity catalogue = Robolectric.buildActivity(FaxingAllActivity.class, all.intent).setup().get();
        catalogue.findViewById(R.id.nanshi_chose_lay).performClick();
        ((RadioButton) catalogue.findViewById(R.id.tab_rb_two)).setChecked(true);
        // The third item of the men's second tab.
        tapItem(catalogue, 2);
        assertEquals(101, shadowOf(catalogue).getResultCode());
        // Robolectric does not deliver results between activities, so the catalogue's result
        // intent is fed to FaXingActivity by hand.
        shadowOf(faxing).receiveResult(all.intent, 101, shadowOf(catalogue).getResultIntent());
        // "分头" is the men's second tab label, as in `eachSexAndTabShowsItsOwnStyles`, so the
        // editor switched to the catalogue's sex and tab.
        assertEquals("分头", ((TextView) faxing.findViewById(R.id.tab_rb_two)).getText().toString());
        assertTrue(((RadioButton) faxing.findViewById(R.id.tab_rb_two)).isChecked());

        faxing.findViewById(R.id.save_photo_tv).performClick();
        // Only files named `faxing_…` count, and `saved[0]` requires at least one to exist.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Images")
                .listFiles((dir, name) -> name.startsWith("faxing_"));
        Bitmap image = BitmapFactory.decodeFile(saved[0].getPath());
        // the man's head and the third parted style, without the white selection frame
        assertTrue(count(image, MAN_HEAD) > 1000);
        assertTrue(count(image, THIRD_STYLE) > 100);
        // No pure white pixel may appear in the saved picture.
        assertEquals(0, count(image, Color.WHITE));
        // The first broadcast sent by the app must be the media scan of the exact file that was
        // saved.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved[0].getPath(), scan.getData().getPath());
        // Dismissing the success dialog with its cancel button finishes the editor.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button_tv).performClick();
        assertTrue(faxing.isFinishing());
    }

    @Test
    public void aSaveWhoseFileCannotBeOpenedSaysSoInsteadOfCrashing() throws Exception {
        PhotoPickerTest.logIn("u9");
        server.app.setMember("u9", "2099-01-01");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a plain file where the Images folder belongs
        Environment.getExternalStorageDirectory().mkdirs();
        // A plain file named Images takes the folder's place, so writing the picture into it has
        // to fail.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Images").createNewFile());
        FaXingActivity faxing = Robolectric.buildActivity(FaXingActivity.class).setup().get();
        // No HomeActivity is built in this test, so this call on the editor comes before the wait
        // for the cached VIP flag.
        TongJiUtil.getIsVip(faxing);
        waitFor(() -> SharePManager.getCachedVip() == 1);
        faxing.findViewById(R.id.save_photo_tv).performClick();
        // Runs the posted main-thread work so the failure toast is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        assertNull("no success dialog", ShadowDialog.getLatestDialog());
        // With no broadcasts at all, no media scan was asked for.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }

    @Test
    public void ownPhotoThroughPickerAndCropReplacesTheHead() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhotoPickerTest.logIn("u9");
        server.app.setMember("u9", "2099-01-01");
        File photo = PhotoPickerTest.writePhoto(new File(Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_PICTURES), "me.png", Color.GREEN, 1_000_000L);
        FaXingActivity faxing = Robolectric.buildActivity(FaXingActivity.class).setup().get();
        StickerViewFax stickers = faxing.findViewById(R.id.sticker_view);
        faxing.findViewById(R.id.chose_photo_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_button_tv).performClick();
        PhotoPickerTest.pickFirstPhoto(faxing);

        ShadowActivity.IntentForResult crop = shadowOf(faxing).getNextStartedActivityForResult();
        // The crop screen is started for result with request code 105, and the style bean it
        // carries holds tool type 3 and the picked file's path.
        assertEquals(105, crop.requestCode);
        StyleBean bean = (StyleBean) crop.intent.getSerializableExtra("choose_bean");
        assertEquals(3, bean.getTool_type());
        assertEquals(photo.getPath(), bean.getImg_path());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The crop's confirm is only tested for a member, so the cached VIP flag must be 1 first.
        waitFor(() -> SharePManager.getCachedVip() == 1);
        cropper.findViewById(R.id.confirm_sync_btn).performClick();
        // Advancing 1600 ms of looper time lets the cropper's delayed work run before its result
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(106, shadowOf(cropper).getResultCode());
        // The cropper's result intent, with code 106, goes back to the editor's request 105.
        shadowOf(faxing).receiveResult(crop.intent, 106, shadowOf(cropper).getResultIntent());

        // a tab change keeps the style on the user's photo
        Sticker style = stickers.getCurrentSticker();
        ((RadioButton) faxing.findViewById(R.id.tab_rb_two)).setChecked(true);
        // `assertSame` checks that the tab change kept the very same sticker object rather than
        // building a new one.
        assertSame(style, stickers.getCurrentSticker());
        // the cropped photo shows in the head's place, under the style
        View root = faxing.findViewById(R.id.root_view);
        // A blank ARGB bitmap the size of the root view, redrawn on each pass of the loop below.
        Bitmap shown = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Polls at most 100 times. Each pass advances 50 ms of looper time, sleeps 20 ms of real
        // time for Glide's background load, and redraws, stopping as soon as any green pixel
        // shows.
        for (int i = 0; i < 100 && count(shown, Color.GREEN) == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // layout and Glide's load
            Thread.sleep(20);
            root.draw(new Canvas(shown));
        }
        assertTrue(count(shown, Color.GREEN) > 1000);
        // No pixel of the default woman's head may remain, while the first style still draws over
        // the photo.
        assertEquals(0, count(shown, WOMAN_HEAD));
        assertTrue(count(shown, FIRST_STYLE) > 100);
    }

    @Test
    public void eachSexAndTabShowsItsOwnStyles() {
        FaXingActivity faxing = Robolectric.buildActivity(FaXingActivity.class).setup().get();
        // `names[sex][tab]` pairs with `sexes` and `tabs`: index 0 is the `nvshi` choice and 1 the
        // `nanshi` one.
        int[] tabs = {R.id.tab_rb_one, R.id.tab_rb_two, R.id.tab_rb_three};
        String[][] names = {{"长发", "中长发", "短发"}, {"背头", "分头", "毛短寸"}};
        int[] sexes = {R.id.nvshi_chose_tv, R.id.nanshi_chose_tv};
        for (int sex = 0; sex < 2; sex++) {
            faxing.findViewById(sexes[sex]).performClick();
            // Tabs are checked from third to first, giving the order 2,1,0,2,1,0 across both
            // sexes, so every `setChecked` changes the selection from the tab checked just before.
            for (int tab = 2; tab >= 0; tab--) {
                RadioButton radio = faxing.findViewById(tabs[tab]);
                radio.setChecked(true);
                assertEquals(names[sex][tab], radio.getText().toString());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                RecyclerView strip = faxing.findViewById(R.id.faxing_item_view);
                assertEquals(3, strip.getAdapter().getItemCount());
                TextView first = strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.name_img_tv);
                // The first item's name is the tab label plus "1", for example "背头1" for the men's
                // first tab.
                assertEquals(names[sex][tab] + "1", first.getText().toString());
            }
        }
    }

    @Test
    public void savingAndOwnPhotoNeedLoginAndSavingNeedsMembership() {
        FaXingActivity faxing = Robolectric.buildActivity(FaXingActivity.class).setup().get();
        faxing.findViewById(R.id.save_photo_tv).performClick();
        // Without a login, both save and own-photo start LoginActivity. `started` consumes each
        // launch, so the second assert sees only the second tap's.
        assertEquals(LoginActivity.class.getName(), started(faxing));
        faxing.findViewById(R.id.chose_photo_tv).performClick();
        assertEquals(LoginActivity.class.getName(), started(faxing));

        // Logged in but never made a member, so saving offers the VIP dialog instead.
        PhotoPickerTest.logIn("u9");
        faxing.findViewById(R.id.save_photo_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.open_vip_tv).performClick();
        assertEquals(VipActivity.class.getName(), started(faxing));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("开通会员可使用软件全部功能", ShadowToast.getTextOfLatestToast());
        // `File.list()` gives null when the path is not a directory, so no Images folder was made
        // and nothing was saved.
        assertEquals(null, new File(Environment.getExternalStorageDirectory(), "Images").list());
    }
}
