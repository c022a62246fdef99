/*
 * Robolectric tests of the age filter, run with native graphics so bitmaps hold real decoded
 * pixels. Before each test, storage and camera permissions are granted and a red PNG is written to
 * Pictures. The main test goes home, then the intro, the chooser dialog, the picker, the crop
 * screen, the age options and the confirm screen, and ends by saving the picture. The others check
 * the crop screen's gate for a guest, a non-member and a trial user, and how the age screen
 * handles a refused request. The server's requests and the files it serves are compared byte for
 * byte with what the app sends and saves.
 */
package com.draravex.ciyuanlj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draravex.ciyuanlj.activity.HomeActivity;
import com.draravex.ciyuanlj.activity.LoginActivity;
import com.draravex.ciyuanlj.activity.VipActivity;
import com.draravex.ciyuanlj.actmenu.ConfirmChoseActivity;
import com.draravex.ciyuanlj.actmenu.OldCropActivity;
import com.draravex.ciyuanlj.actmenu.OldExamActivity;
import com.draravex.ciyuanlj.actmenu.OldYoungActivity;
import com.draravex.ciyuanlj.server.StubServer;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

/** The age filter: intro, crop behind the members' gate, the age options and their result. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AgeFilterTest extends AppTestBase {
    /**
     * Rewritten before every test by photoInPictures.
     */
    private File photo;

    @Before
    public void photoInPictures() throws Exception {
        // Granted up front so picking and saving never stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        photo = PhotoPickerTest.writePhoto(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES),
                "red.png", Color.rgb(220, 20, 20), 1_000_000L);
    }

    private static boolean showsGrey(ImageView view) {
        // Returns false until a bitmap is shown, so waitFor keeps polling while nothing or a
        // non-bitmap drawable is set.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The centre pixel counts as grey when its channels differ by less than 10 and red lies
        // strictly between 40 and 160. (90,92,88) passes; the picked red (220,20,20) fails; a
        // light grey such as (200,200,200) fails.
        int c = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // the picked red turned grey; the loading placeholder is a far lighter grey
        return Math.abs(Color.red(c) - Color.green(c)) < 10 && Math.abs(Color.green(c) - Color.blue(c)) < 10
                && Color.red(c) > 40 && Color.red(c) < 160;
    }

    /** Waits for the screen's four age options from the server. */
    private RecyclerView ageOptions(OldYoungActivity young) throws Exception {
        RecyclerView options = young.findViewById(R.id.old_young_view);
        // The four items appear only after the server's option list has been bound.
        waitFor(() -> options.getChildCount() == 4);
        return options;
    }

    @Test
    public void memberTakesAPickedPhotoThroughCropAndAnAgeToTheSavedResult() throws Exception {
        PhotoPickerTest.logIn("u13");
        server.app.setMember("u13", "2099-01-01");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.one_old_lay).performClick();
        OldExamActivity intro = Robolectric.buildActivity(OldExamActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        intro.findViewById(R.id.manhua_choose_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_button_tv).performClick();
        PhotoPickerTest.pickFirstPhoto(intro);

        OldCropActivity crop = Robolectric.buildActivity(OldCropActivity.class,
                shadowOf(intro).getNextStartedActivity()).setup().get();
        // Membership must be cached before confirming, or the crop gate does not let the user
        // through as a member.
        waitFor(() -> SharePManager.getCachedVip() == 1);
        crop.findViewById(R.id.confirm_sync_btn).performClick();
        // Advances the main looper's clock by 1.6 s, so work that the confirm posts with a delay
        // has run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals(OldYoungActivity.class.getName(), next.getComponent().getClassName());

        OldYoungActivity young = Robolectric.buildActivity(OldYoungActivity.class, next).setup().get();
        RecyclerView options = ageOptions(young);
        // The fourth option is "变老", and the request that follows carries age "70".
        assertEquals("变老", ((TextView) options.getChildAt(3).findViewById(R.id.tv_item_name)).getText().toString());
        options.getChildAt(3).findViewById(R.id.bg_lay).performClick();
        waitFor(young::isFinishing);
        assertEquals("70", server.requests("api_lvjing/change_age").get(0).get("age"));

        Intent result = shadowOf(young).getNextStartedActivity();
        // The confirm screen is opened with image type 5 and the server's result URL.
        assertEquals(5, result.getIntExtra("image_type", 0));
        ConfirmChoseActivity confirm = Robolectric.buildActivity(ConfirmChoseActivity.class, result).setup().get();
        // The polling stops once the picked red photo shows up turned grey in the middle.
        waitFor(() -> showsGrey(confirm.findViewById(R.id.chose_img_iv)));
        confirm.findViewById(R.id.confirm_sync_btn).performClick();
        // Saving has finished when a dialog with the close icon appears.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.iv_close_tan) != null);
        // Exactly one file with the "时光" prefix must be in the Images folder.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Images").listFiles((d, n) -> n.startsWith("时光"));
        assertEquals(1, saved.length);
        String served = result.getStringExtra("image_path");
        // The last path segment of the served URL names the file in the server's file directory.
        // The saved copy must match it byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(server.fileDir, served.substring(served.lastIndexOf('/') + 1)).toPath()),
                Files.readAllBytes(saved[0].toPath()));

        // 变年轻 of the same photo makes a lighter picture than 变老
        OldYoungActivity younger = Robolectric.buildActivity(OldYoungActivity.class, next).setup().get();
        // The same `next` intent opens a second options screen, and this time the first option is
        // tapped.
        ageOptions(younger).getChildAt(0).findViewById(R.id.bg_lay).performClick();
        waitFor(younger::isFinishing);
        String other = shadowOf(younger).getNextStartedActivity().getStringExtra("image_path");
        // The younger result's centre must have a red value more than 40 above the older one's.
        assertTrue(centreGrey(other) > centreGrey(served) + 40);
    }

    /**
     * Only the red channel is read; that is enough because both results are grey, with near-equal
     * channels.
     */
    private int centreGrey(String url) {
        Bitmap picture = BitmapFactory.decodeFile(new File(server.fileDir, url.substring(url.lastIndexOf('/') + 1)).getPath());
        return Color.red(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
    }

    /** Opens the crop screen on the photo for the logged-in user and waits for the gate's answers. */
    private OldCropActivity cropFor(String idUser) throws Exception {
        PhotoPickerTest.logIn(idUser);
        // The request count is noted first, so the wait ends on this screen's own request and not
        // an earlier test's.
        int asked = server.requests("api_lvjing/get_use_num_free").size();
        OldCropActivity crop = Robolectric.buildActivity(OldCropActivity.class,
                new Intent().putExtra("image_path", photo.getPath())).setup().get();
        waitFor(() -> server.requests("api_lvjing/get_use_num_free").size() > asked);
        // The gate asks for free uses under the filter's menu name.
        assertEquals(crop.getString(R.string.menu_shiguang), server.requests("api_lvjing/get_use_num_free").get(asked).get("use_name"));
        // Waits half a second of wall-clock time so the gate's other answers can arrive. Nothing
        // on screen shows them, so there is nothing else to poll.
        long answered = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > answered);
        crop.findViewById(R.id.confirm_sync_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        return crop;
    }

    @Test
    public void cropConfirmStopsAGuestAndANonMemberWithoutTrialAndLetsATrialUseThrough() throws Exception {
        // Without a login, confirm goes straight to LoginActivity.
        OldCropActivity guest = Robolectric.buildActivity(OldCropActivity.class,
                new Intent().putExtra("image_path", photo.getPath())).setup().get();
        guest.findViewById(R.id.confirm_sync_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        OldCropActivity crop = cropFor("u14");
        // u14 has no membership and no trial, so the members' prompt appears. Its button opens
        // VipActivity, and the null check shows nothing else was started.
        ShadowDialog.getLatestDialog().findViewById(R.id.open_vip_tv).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(crop).getNextStartedActivity());

        // One free use is granted for u16, and that user reaches the age options.
        server.filters.grantTrial("u16", crop.getString(R.string.menu_shiguang), 1);
        OldCropActivity trial = cropFor("u16");
        assertEquals(OldYoungActivity.class.getName(), shadowOf(trial).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTappedOptionsAgeGoesWithThePhotoAndARefusalStaysOnTheScreen() throws Exception {
        PhotoPickerTest.logIn("u15");
        OldYoungActivity young = Robolectric.buildActivity(OldYoungActivity.class,
                new Intent().putExtra("image_path", photo.getPath())).setup().get();
        RecyclerView options = ageOptions(young);
        // The options are fetched with type "shiguang".
        assertEquals("shiguang", server.requests("api_lvjing/get_gongneng_by_type").get(0).get("type"));
        // change_age now answers with status 1002, and the server's message is what the toast must
        // show.
        server.route("api_lvjing/change_age", r -> StubServer.status("1002", "未检测到人脸"));
        options.getChildAt(1).findViewById(R.id.bg_lay).performClick();
        waitFor(() -> "未检测到人脸".equals(ShadowToast.getTextOfLatestToast()));

        Map<String, String> sent = server.requests("api_lvjing/change_age").get(0);
        // The second option sends age "25", along with the logged-in user's id.
        assertEquals("25", sent.get("age"));
        assertEquals("u15", sent.get("id_user"));
        byte[] img = Base64.decode(sent.get("img"), Base64.DEFAULT);
        // The request's img field is the Base64 of the photo file's exact bytes.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), img);
        // The tapped option's name turns white.
        assertEquals(Color.WHITE, ((TextView) options.getChildAt(1).findViewById(R.id.tv_item_name)).getCurrentTextColor());
        // After the refusal the loading dialog is gone, the screen stays open and nothing is
        // started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(young.isFinishing());
        assertNull(shadowOf(young).getNextStartedActivity());
    }
}
