/*
 * Walks the DIY-avatar feature under Robolectric with native graphics, so real pixels can be read
 * back from bitmaps and views. One test follows the home tile through the gallery pick and the
 * crop screen, which is fed real image bytes by the DecodingMedia shadow. It ends in the sticker
 * editor showing a square and a round version of the photo. The other tests start the editor
 * directly and check stickers, frames, saving and the broadcast that follows, a save that cannot
 * create its folder, and the members/trial gate. They also check that a login is asked for first
 * and that a crop error is toasted.
 */
package com.draravex.ciyuanlj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.draravex.ciyuanlj.activity.HomeActivity;
import com.draravex.ciyuanlj.activity.LoginActivity;
import com.draravex.ciyuanlj.activity.TiezhiActivity;
import com.draravex.ciyuanlj.activity.TiezhiTypeActivity;
import com.draravex.ciyuanlj.bean.UserBean;
import com.draravex.ciyuanlj.utils.baseutil.LoginCache;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;

/** J31: DIY avatar, from the home tile through gallery, crop and sticker editor to the saved picture. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-mdpi", shadows = DiyAvatarTest.DecodingMedia.class)
public class DiyAvatarTest extends AppTestBase {
    /** MediaStore.Images.Media.getBitmap as the platform has it (Robolectric's shadow returns a blank bitmap). */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * The folder where the editor writes its tiezhi_ files. One test replaces it with a plain file
     * so that saving cannot create it.
     */
    private final File images = new File(Environment.getExternalStorageDirectory(), "Images");

    @Before
    public void grantStorage() {
        images.mkdirs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void logIn(String id) {
        // A user with only an id set is enough for the screens to count as logged in.
        UserBean user = new UserBean();
        user.setId_user(id);
        LoginCache.setLoginInfoNoImage(user);
    }

    /** The host's gallery answers the pick with the photo; the crop screen is confirmed; returns what comes next. */
    private Intent pickAndCrop(TiezhiTypeActivity type, File photo) {
        type.findViewById(R.id.to_zhizuo_tv).performClick();
        // Tapping the make button must start a plain gallery pick. It is answered with a file URI
        // as if the user had chosen the photo.
        Intent pick = shadowOf(type).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(type).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent cropIntent = shadowOf(type).getNextStartedActivity();
        // The crop intent is built as a real screen. Its result code and result intent are fed
        // back to the type screen exactly as it set them, whether it succeeded or failed.
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropIntent).setup().get();
        if (!crop.isFinishing()) { // its "完成", unless it failed at once
            ((ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        }
        shadowOf(type).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // Null when the type screen starts nothing after the crop, as after a crop error.
        return shadowOf(type).getNextStartedActivity();
    }

    /** A red photo with a yellow square in the middle, as wide as its shorter side. */
    private static File writePhoto(File file, int width, int height) throws IOException {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Paint yellow = new Paint();
        yellow.setColor(Color.YELLOW);
        int side = Math.min(width, height);
        // For 1200×900 the side is 900, giving a yellow rectangle from x 150 to 1050 across the
        // full height. A centred square crop is then entirely yellow.
        new Canvas(photo).drawRect((width - side) / 2f, (height - side) / 2f, (width + side) / 2f, (height + side) / 2f, yellow);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static int pixel(ImageView view, int x, int y) {
        // Returns 0 (alpha 0) instead of throwing while no bitmap is shown or the point is outside
        // it, so waitFor can keep polling.
        Drawable drawable = view.getDrawable();
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        return bitmap != null && x < bitmap.getWidth() && y < bitmap.getHeight() ? bitmap.getPixel(x, y) : 0;
    }

    private static boolean yellow(int pixel) {
        // Requires full opacity, so a transparent corner of the round image never counts as
        // yellow.
        return Color.alpha(pixel) == 255 && Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) < 60;
    }

    @Test
    public void pickedPhotoIsCroppedSquareAndShownSquareAndRound() throws Exception {
        logIn("u11");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Switches to the home tab that holds the DIY tile, and idles so that tab has been set up
        // before the tile is tapped.
        home.findViewById(R.id.tab_rb_bs).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.diy_lay).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        TiezhiTypeActivity type = Robolectric.buildActivity(TiezhiTypeActivity.class, next).setup().get();

        File photo = writePhoto(new File(type.getCacheDir(), "photo.png"), 1200, 900);
        Intent editor = pickAndCrop(type, photo);
        assertEquals(TiezhiActivity.class.getName(), editor.getComponent().getClassName());
        Bitmap square = BitmapFactory.decodeFile(editor.getStringExtra("image_path"));
        // The square crop is saved at 800×800 whatever the photo's size.
        assertEquals(800, square.getWidth());
        assertEquals(800, square.getHeight());
        Bitmap round = BitmapFactory.decodeFile(editor.getStringExtra("cir_path"));
        // The round version is transparent at its corner but yellow at (200, 200), inside the
        // circle.
        assertEquals(0, Color.alpha(round.getPixel(0, 0)));
        assertTrue(yellow(round.getPixel(200, 200)));

        TiezhiActivity tiezhi = Robolectric.buildActivity(TiezhiActivity.class, editor).setup().get();
        ImageView shown = tiezhi.findViewById(R.id.result_image);
        waitFor(() -> yellow(pixel(shown, 0, 0)));
        tiezhi.findViewById(R.id.tab_rb_yuan).performClick();
        // Alpha 0 alone would also match an empty view, so the yellow check at (100, 100) proves
        // the round bitmap is really shown.
        waitFor(() -> Color.alpha(pixel(shown, 0, 0)) == 0 && yellow(pixel(shown, 100, 100)));
    }

    @Test
    public void memberAddsMovesDeletesStickersChangesFrameAndSaves() throws Exception {
        logIn("u11");
        server.app.setMember("u11", "2099-12-31");
        File photo = writePhoto(new File(images, "cropImage.png"), 300, 300);
        Intent intent = new Intent().putExtra("image_path", photo.getPath()).putExtra("cir_path", photo.getPath());
        TiezhiActivity tiezhi = Robolectric.buildActivity(TiezhiActivity.class, intent).setup().get();
        RelativeLayout root = tiezhi.findViewById(R.id.root_view_lay);
        GridView grid = tiezhi.findViewById(R.id.tiezhi_view);
        ImageView frame = tiezhi.findViewById(R.id.kuang_img);
        // Editing and saving are gated, so the test waits until the member status from the server
        // has been cached.
        waitFor(() -> SharePManager.getCachedVip() == 1);

        // two stickers (blue tiezhi_1, green tiezhi_2), both in the 200 px box at the top left
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        // Each sticker adds one child to the root layout, so two stickers bring the count to 4.
        assertEquals(4, root.getChildCount());
        shadowOf(Looper.getMainLooper()).idle();
        // the green one is dragged across the photo, the blue one selected and deleted by its handle
        StickerViewTest.drag(root, 100, 100, 220, 280);
        // A tap without movement at (100, 100) selects the blue sticker; the tap at (12, 12) hits
        // its handle and removes it, dropping the count to 3.
        StickerViewTest.drag(root, 100, 100, 100, 100);
        StickerViewTest.drag(root, 12, 12, 12, 12);
        assertEquals(3, root.getChildCount());

        // a frame, then another in its place; "clear" hides it
        tiezhi.findViewById(R.id.tab_rb_kuang).performClick();
        grid.performItemClick(null, 1, 1);
        // Column 3 at mid-height lies on the frame's left border. Each frame's colour there shows
        // which frame image is loaded.
        waitFor(() -> pixel(frame, 3, 150) == Color.rgb(78, 94, 235));
        grid.performItemClick(null, 2, 2);
        waitFor(() -> pixel(frame, 3, 150) == Color.rgb(45, 190, 96));
        grid.performItemClick(null, 0, 0); // "clear"
        assertEquals(View.GONE, frame.getVisibility());
        grid.performItemClick(null, 2, 2);
        // Picking a frame after the clear item must make the hidden frame view visible again.
        assertEquals(View.VISIBLE, frame.getVisibility());
        waitFor(() -> pixel(frame, 3, 150) == Color.rgb(45, 190, 96));

        // the moved sticker is selected again (a frame ends editing); saving drops its edit frame
        StickerViewTest.drag(root, 220, 280, 220, 280);
        tiezhi.findViewById(R.id.save_img_tv).performClick();
        // Exactly one tiezhi_ file must appear, and its width must match the root layout, since
        // the whole editing area is saved.
        File[] saved = images.listFiles((dir, name) -> name.startsWith("tiezhi_"));
        assertEquals(1, saved.length);
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(root.getWidth(), picture.getWidth());
        int green = Color.rgb(45, 190, 96);
        assertEquals(green, picture.getPixel(220, 280));      // the moved sticker
        assertEquals(green, picture.getPixel(3, root.getHeight() / 2));   // the second frame
        // With the sticker's edit box spanning 88 px on each side of (220, 280), three of its
        // corners fall at (132, 192), (308, 192) and (308, 368). Yellow photo pixels there show
        // that the handles were left out of the saved picture.
        for (int[] at : new int[][]{{100, 100}, {132, 192}, {308, 192}, {308, 368}}) {
            // the photo where the blue sticker was and under the moved sticker's handles
            assertTrue(at[0] + "," + at[1], yellow(picture.getPixel(at[0], at[1])));
        }
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast must ask the media scanner to index exactly the saved file.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());

        Dialog done = ShadowDialog.getLatestDialog();
        // Dismissing the dialog that follows the save closes the editor.
        done.findViewById(R.id.cancel_button_tv).performClick();
        assertTrue(tiezhi.isFinishing());
    }

    @Test
    public void aSaveWhoseFileCannotBeOpenedSaysSoAndReportsNoPicture() throws Exception {
        logIn("u11");
        server.app.setMember("u11", "2099-12-31");
        File photo = writePhoto(new File(RuntimeEnvironment.getApplication().getCacheDir(), "cropImage.png"), 300, 300);
        // A plain file at the folder's path makes creating the directory impossible, so saving
        // cannot open its output.
        assertTrue(images.delete() && images.createNewFile()); // no Images folder can be made
        Intent intent = new Intent().putExtra("image_path", photo.getPath()).putExtra("cir_path", photo.getPath());
        TiezhiActivity tiezhi = Robolectric.buildActivity(TiezhiActivity.class, intent).setup().get();
        waitFor(() -> SharePManager.getCachedVip() == 1);
        tiezhi.findViewById(R.id.save_img_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        // A failed save shows its toast only: no done dialog and no media-scan broadcast.
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .noneMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())));
    }

    @Test
    public void nonMemberMeetsTheVipGateAndSavesNothing() throws Exception {
        logIn("u12");
        TiezhiActivity tiezhi = Robolectric.buildActivity(TiezhiActivity.class).setup().get();
        // The editor asks for both the free-use count and the member status. Its free-use request
        // must name the feature by the menu string resource.
        waitFor(() -> server.requests("api_lvjing/get_use_num_free").size() >= 1
                && server.requests("api_user/check_user_is_member").size() >= 1);
        assertEquals(tiezhi.getString(R.string.menu_DIYtouxing),
                server.requests("api_lvjing/get_use_num_free").get(0).get("use_name"));
        // Gives the answers half a second of real time to arrive and be handled before save is
        // tapped.
        long answered = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > answered);

        tiezhi.findViewById(R.id.save_img_tv).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.open_vip_tv).isShown());
        // The gate stops the save before any file is written.
        assertEquals(0, images.listFiles((dir, name) -> name.startsWith("tiezhi_")).length);
    }

    @Test
    public void nonMembersOnlyFreeUseSavesOnceAndTheNextSaveMeetsTheVipGate() throws Exception {
        logIn("u14");
        // One trial use is granted under the feature's display name, while the editor logs its
        // uses under use_name tx_diy.
        server.filters.grantTrial("u14", "DIY头像", 1);
        File photo = writePhoto(new File(images, "cropImage.png"), 300, 300);
        Intent intent = new Intent().putExtra("image_path", photo.getPath()).putExtra("cir_path", photo.getPath());
        for (int save = 0; save < 2; save++) {
            TiezhiActivity tiezhi = Robolectric.buildActivity(TiezhiActivity.class, intent).setup().get();
            // openFree is private, so it is read by reflection. Each new editor screen is awaited
            // until it reaches 1 before save is tapped.
            Field trial = TiezhiActivity.class.getDeclaredField("openFree");
            trial.setAccessible(true);
            waitFor(() -> trial.getInt(tiezhi) == 1);
            tiezhi.findViewById(R.id.save_img_tv).performClick();
            // The count must still be exactly 1 after the second save, so the second screen logs
            // no further use.
            waitFor(() -> server.requests("api_lvjing/add_use_log").stream().filter(r -> "tx_diy".equals(r.get("use_name"))).count() == 1);
        }
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.open_vip_tv).isShown());
        // Only the first save wrote a picture; the second met the gate.
        assertEquals(1, images.listFiles((dir, name) -> name.startsWith("tiezhi_")).length);
    }

    @Test
    public void makeAsksForLoginFirstAndACropErrorIsToasted() throws IOException {
        TiezhiTypeActivity type = Robolectric.buildActivity(TiezhiTypeActivity.class).setup().get();
        type.findViewById(R.id.to_zhizuo_tv).performClick();
        // Without a login, make must open the login screen with type 1 and start nothing else.
        Intent login = shadowOf(type).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("type", 0));
        assertEquals(null, shadowOf(type).getNextStartedActivity());

        logIn("u13");
        // The file is never written, so decoding it fails: the crop screen finishes at once with
        // an error and the type screen starts nothing.
        assertEquals(null, pickAndCrop(type, new File(type.getCacheDir(), "not-an-image.png")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("无法裁剪选择图片,请重新选择", ShadowToast.getTextOfLatestToast());
    }
}
