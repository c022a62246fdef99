/*
 * Tests EasyPhotosActivity as ManHuaActivity's choose dialog starts it. The album lists photos
 * from external storage folders, backing out returns nothing, and a camera shot comes back through
 * the FileProvider uri. Each pick ends in a CropImageActivity intent whose StyleBean holds the
 * chosen file's path. Static helpers here for writing photos, picking the first album photo and
 * logging in are shared with PhotoAnimationTest. The last test denies storage access and calls
 * every screen's own permission method by reflection. It then checks that each request names read
 * and write storage.
 */
package com.draravex.ciyuanlj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import com.draravex.ciyuanlj.activity.HomeActivity;
import com.draravex.ciyuanlj.activity.ImageGifActivity;
import com.draravex.ciyuanlj.activity.TiezhiTypeActivity;
import com.draravex.ciyuanlj.actmenu.AutobiaoqingActivity;
import com.draravex.ciyuanlj.actmenu.AutofaxingActivity;
import com.draravex.ciyuanlj.actmenu.CropImageActivity;
import com.draravex.ciyuanlj.actmenu.FaXingActivity;
import com.draravex.ciyuanlj.actmenu.HuaLangDetailsActivity;
import com.draravex.ciyuanlj.actmenu.KoutuShowActivity;
import com.draravex.ciyuanlj.actmenu.ManHua3DActivity;
import com.draravex.ciyuanlj.actmenu.ManHuaActivity;
import com.draravex.ciyuanlj.actmenu.ManhuaExamActivity;
import com.draravex.ciyuanlj.actmenu.OldCropActivity;
import com.draravex.ciyuanlj.actmenu.OldExamActivity;
import com.draravex.ciyuanlj.actmenu.SexActivity;
import com.draravex.ciyuanlj.actmenu.ShangseActivity;
import com.draravex.ciyuanlj.actmenu.ShouhuiActivity;
import com.draravex.ciyuanlj.actmenu.SumiaoActivity;
import com.draravex.ciyuanlj.actmenu.XiufuActivity;
import com.draravex.ciyuanlj.actmenu.YishuStyleActivity;
import com.draravex.ciyuanlj.bean.StyleBean;
import com.draravex.ciyuanlj.bean.UserBean;
import com.draravex.ciyuanlj.photo.ui.EasyPhotosActivity;
import com.draravex.ciyuanlj.utils.baseutil.LoginCache;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/** The photo picker as an intro screen uses it: album pick, cancel, and the camera app's photo. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPickerTest extends AppTestBase {
    /**
     * Set by openIntro before each test, logged in as u1, with storage and camera access granted.
     */
    private ManHuaActivity intro;

    /** Writes a small solid-colour PNG into a folder of external storage. */
    static File writePhoto(File dir, String name, int color, long modified) throws Exception {
        // The mkdirs result is ignored, because the folder may already exist.
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The last-modified time decides the album order, newest first.
        file.setLastModified(modified);
        return file;
    }

    /** Taps the first photo of the album that screen opened. */
    static void pickFirstPhoto(Activity screen) {
        // The picker is built from the intent the screen last started, so the caller must just
        // have opened the album.
        GridView grid = Robolectric.buildActivity(EasyPhotosActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get().findViewById(R.id.photo_grid);
        // Clicks item 0, both as position and as id.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
    }

    static void logIn(String idUser) {
        UserBean user = new UserBean();
        user.setId_user(idUser);
        user.setNick_name("测试用户");
        // The login is only stored in LoginCache; nothing is sent to the server.
        LoginCache.setLoginInfo(user);
    }

    @Before
    public void openIntro() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        logIn("u1");
        intro = Robolectric.buildActivity(ManHuaActivity.class).setup().get();
    }

    private EasyPhotosActivity choose(int button) {
        intro.findViewById(R.id.manhua_choose_btn).performClick();
        // The button id chooses the dialog's entry: album or camera.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        Intent picker = shadowOf(intro).getNextStartedActivity();
        return Robolectric.buildActivity(EasyPhotosActivity.class, picker).setup().get();
    }

    private String croppedPath() {
        Intent crop = shadowOf(intro).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The cropper gets the chosen file as a StyleBean extra, and its image path is what the
        // tests compare.
        return ((StyleBean) crop.getSerializableExtra("choose_bean")).getImg_path();
    }

    @Test
    public void albumListsDevicePhotosNewestFirstAndOneTapPicks() throws Exception {
        // Three photos in three folders, modified at 1,000,000, 2,000,000 and 1,500,000 ms.
        File older = writePhoto(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES),
                "older.png", Color.RED, 1_000_000L);
        File newer = writePhoto(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"),
                "newer.jpg", Color.BLUE, 2_000_000L);
        // a result the app saved
        File saved = writePhoto(new File(Environment.getExternalStorageDirectory(), "Images"),
                "koutu_1.png", Color.GREEN, 1_500_000L);
        EasyPhotosActivity picker = choose(R.id.choose_button_tv);
        GridView grid = picker.findViewById(R.id.photo_grid);
        assertEquals(3, grid.getCount());
        // Newest first: 2,000,000 (newer), then 1,500,000 (saved), then 1,000,000 (older). A file
        // the app saved under Images is listed too.
        assertEquals(newer, grid.getItemAtPosition(0));
        assertEquals(saved, grid.getItemAtPosition(1));
        // Position 2 is the oldest photo. One tap both finishes the picker and passes its path to
        // the crop screen.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertTrue(picker.isFinishing());
        assertEquals(older.getAbsolutePath(), croppedPath());
    }

    @Test
    public void backOutOfTheAlbumChangesNothing() throws Exception {
        writePhoto(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES), "a.png", Color.RED, 1_000_000L);
        EasyPhotosActivity picker = choose(R.id.choose_button_tv);
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        // Nothing was started from the intro, so backing out hands no photo to the crop screen.
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void cameraReturnsTheFileTheCameraWrote() throws Exception {
        EasyPhotosActivity picker = choose(R.id.camera_button_tv);
        // The camera is started for a result, so its answer comes back through the picker's result
        // handling.
        Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera app writes its photo where the FileProvider's "external" root says
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.file_name), output.getAuthority());
        // The path after the FileProvider's external root maps onto external storage. For example,
        // /external/a/b.jpg becomes a/b.jpg there.
        File shot = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length()));
        writePhoto(shot.getParentFile(), shot.getName(), Color.GREEN, System.currentTimeMillis());
        // The result carries no data, so the picker must take the photo from the output uri it
        // chose itself.
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(shot.getAbsolutePath(), croppedPath());
    }

    /** Each screen that checks read access before its picker asks for it (with write access, for the files it writes). */
    @Test
    public void pickersAskForTheReadPermissionTheyCheck() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Nineteen screens, with HomeActivity checked through its fragments rather than itself.
        List<Class<? extends Activity>> screens = Arrays.asList(ImageGifActivity.class, TiezhiTypeActivity.class, AutobiaoqingActivity.class,
                AutofaxingActivity.class, FaXingActivity.class, HuaLangDetailsActivity.class, KoutuShowActivity.class,
                ManHua3DActivity.class, ManHuaActivity.class, ManhuaExamActivity.class, OldCropActivity.class,
                OldExamActivity.class, SexActivity.class, ShangseActivity.class, ShouhuiActivity.class,
                SumiaoActivity.class, XiufuActivity.class, YishuStyleActivity.class, HomeActivity.class);
        int checked = 0;
        for (Class<? extends Activity> screen : screens) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            Object owner = activity;
            if (activity instanceof HomeActivity) {
                // the cut-out tab, the tool tab and the profile tab
                for (int tab : new int[]{R.id.tab_rb_cs, R.id.tab_rb_bs, R.id.tab_rb_ds}) {
                    // Clicking these three tabs creates their fragments, so the fragment manager
                    // lists them below.
                    activity.findViewById(tab).performClick();
                }
                waitFor(() -> true);
            }
            for (Object part : activity instanceof HomeActivity
                    ? ((HomeActivity) activity).getSupportFragmentManager().getFragments().toArray() : new Object[]{owner}) {
                Method ask = null;
                // Only declared methods are searched, not inherited ones. If a class declares both
                // names, the last one found is used.
                for (Method m : part.getClass().getDeclaredMethods()) {
                    if (m.getParameterCount() == 0 && (m.getName().equals("initStoragePermission")
                            || m.getName().equals("initPermission"))) {
                        ask = m;
                    }
                }
                // Parts without such a method are skipped and not counted.
                if (ask == null) {
                    continue;
                }
                ask.setAccessible(true);
                ask.invoke(part);
                // The request is read from the host activity's shadow, also when a fragment asked.
                ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
                // The failure message names the class whose request lacked read or write storage.
                assertTrue(part.getClass().getSimpleName(), Arrays.asList(asked.requestedPermissions)
                        .containsAll(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)));
                checked++;
            }
        }
        // 21 is how many parts across these screens declare such a method. Adding or removing one
        // changes this count.
        assertEquals(21, checked);
    }
}
