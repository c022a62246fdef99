/*
 * Starts directly the screens no menu leads to: the legacy MainActivity home with its tiles, tool
 * grid, rotating banner, drawer and update check, the splash ad on return from the background, the
 * pixel colour picker in CeShiActivity and the FaxCropActivity crop. Navigation is checked by
 * reading the class of the next started activity through opened, and logIn sets the user before a
 * screen needs it. Update checks run against the stub server from the test base. The update test
 * sets the package manager's signatures for the app and for the downloaded archive, so the app's
 * comparison of the two decides whether the installer starts.
 */
package com.draravex.ciyuanlj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.draravex.ciyuanlj.activity.CeShiActivity;
import com.draravex.ciyuanlj.activity.FeedActivity;
import com.draravex.ciyuanlj.activity.LoginActivity;
import com.draravex.ciyuanlj.activity.MainActivity;
import com.draravex.ciyuanlj.activity.SetActivity;
import com.draravex.ciyuanlj.activity.SplashSkipActivity;
import com.draravex.ciyuanlj.activity.TiezhiTypeActivity;
import com.draravex.ciyuanlj.actmenu.FaXingActivity;
import com.draravex.ciyuanlj.actmenu.FaxCropActivity;
import com.draravex.ciyuanlj.actmenu.ManHua3DActivity;
import com.draravex.ciyuanlj.actmenu.ManHuaActivity;
import com.draravex.ciyuanlj.actmenu.OldExamActivity;
import com.draravex.ciyuanlj.actmenu.SexActivity;
import com.draravex.ciyuanlj.actmenu.ShouhuiActivity;
import com.draravex.ciyuanlj.actmenu.SumiaoActivity;
import com.draravex.ciyuanlj.actmenu.YishuStyleActivity;
import com.draravex.ciyuanlj.actmenu.ZhengjianActivity;
import com.draravex.ciyuanlj.bean.UserBean;
import com.draravex.ciyuanlj.photo.ui.EasyPhotosActivity;
import com.draravex.ciyuanlj.utils.adutil.TTAdManagerHolder;
import com.draravex.ciyuanlj.utils.baseutil.LoginCache;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.qiyukf.unicorn.api.Unicorn;

import me.pqpo.smartcropperlib.view.CropImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/** Screens that no menu reaches, each started directly. */
public class UnreachedScreensTest extends AppTestBase {

    /**
     * Consumes the next started intent, so each call checks one navigation; it fails if nothing
     * was started.
     */
    private static String opened(android.app.Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Always the user u15, which the drawer, member and service checks match against.
     */
    private static void logIn() {
        UserBean user = new UserBean();
        user.setId_user("u15");
        user.setNick_name("小明");
        LoginCache.setLoginInfo(user);
    }

    @Test
    public void legacyHomeTilesGridAndThemedBannerOpenTheirScreens() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // tiles[i] must open tileScreens[i].
        int[] tiles = {R.id.katonglian_lay, R.id.katong_3d_lay, R.id.shouhui_lay, R.id.yishu_style_lay,
                R.id.sumiao_lay, R.id.diy_lay};
        Class<?>[] tileScreens = {ManHuaActivity.class, ManHua3DActivity.class, ShouhuiActivity.class,
                YishuStyleActivity.class, SumiaoActivity.class, TiezhiTypeActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            assertEquals(tileScreens[i].getName(), opened(main));
        }
        GridView grid = main.findViewById(R.id.tool_view);
        Class<?>[] cellScreens = {SumiaoActivity.class, SexActivity.class, ShouhuiActivity.class,
                ZhengjianActivity.class, ShouhuiActivity.class, FaXingActivity.class, YishuStyleActivity.class,
                OldExamActivity.class};
        // The grid must hold exactly one child per expected screen; two cells open
        // ShouhuiActivity.
        assertEquals(cellScreens.length, grid.getChildCount());
        for (int i = 0; i < cellScreens.length; i++) {
            grid.performItemClick(grid.getChildAt(i), i, i);
            assertEquals(cellScreens[i].getName(), opened(main));
        }
        // the age filter's cell starts with the photo choice
        logIn();
        // With login and both storage permissions in place, the age screen's choose button goes
        // straight to the picker dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Cell 7 is the last one, which opens OldExamActivity.
        grid.performItemClick(grid.getChildAt(7), 7, 7);
        // This click starts a fresh intent, because opened consumed the one from the earlier loop.
        OldExamActivity ages = Robolectric.buildActivity(OldExamActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ages.findViewById(R.id.manhua_choose_btn).performClick();
        // choose_button_tv picks the gallery option, which starts EasyPhotosActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_button_tv).performClick();
        assertEquals(EasyPhotosActivity.class.getName(), opened(ages));
        // each resume shows another banner, and the banner opens the screen it advertises
        int[] banners = {R.mipmap.shouye_mid_1, R.mipmap.shouye_mid_2, R.mipmap.shouye_mid_3,
                R.mipmap.shouye_mid_4, R.mipmap.shouye_mid_5};
        // bannerScreens pairs with banners by index; binarySearch on banners relies on those ids
        // being in ascending order.
        Class<?>[] bannerScreens = {ManHua3DActivity.class, YishuStyleActivity.class, ShouhuiActivity.class,
                TiezhiTypeActivity.class, ManHuaActivity.class};
        ImageView banner = main.findViewById(R.id.shouye_mid_iv);
        // getCreatedFromResId tells which mipmap the banner drawable came from.
        int before = shadowOf(banner.getDrawable()).getCreatedFromResId();
        // A pause followed by a resume must switch to another banner.
        controller.pause().resume();
        int shown = shadowOf(banner.getDrawable()).getCreatedFromResId();
        assertNotEquals(before, shown);
        banner.performClick();
        // The index of the shown banner picks the screen its tap must open.
        assertEquals(bannerScreens[Arrays.binarySearch(banners, shown)].getName(), opened(main));

        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // know_user_app closes the prompt and keeps the home open.
        exit.findViewById(R.id.know_user_app).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void legacyHomeDrawerShowsProfileAndMemberStateAndOpensItsItems() throws Exception {
        logIn();
        // The stub server reports u15 as a member until this date, which the drawer shows.
        server.app.setMember("u15", "2030-01-01");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the member state is cached as vip 1 before opening the drawer.
        waitFor(() -> SharePManager.getCachedVip() == 1);

        main.findViewById(R.id.wode_iv).performClick();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        for (int frame = 0; frame < 60; frame++) { // Robolectric draws no frames: play them for the slide
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // computeScroll moves the drawer one step for each 16 ms that passes, so 60 frames
            // cover about one second of sliding.
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        assertEquals("小明", ((TextView) main.findViewById(R.id.nickname_tv)).getText().toString());
        assertEquals("VIP会员", ((TextView) main.findViewById(R.id.vip_type_tv)).getText().toString());
        assertEquals("2030-01-01到期", ((TextView) main.findViewById(R.id.vip_warn_tv)).getText().toString());

        main.findViewById(R.id.more_set_lay).performClick();
        assertEquals(SetActivity.class.getName(), opened(main));
        main.findViewById(R.id.feed_lay).performClick();
        assertEquals(FeedActivity.class.getName(), opened(main));
        main.findViewById(R.id.kefu_lay).performClick();
        // Customer service opens Unicorn with source main_five, the newest entry in its opened
        // list, and passes the logged-in id.
        assertEquals("main_five", Unicorn.getOpenedSources().get(Unicorn.getOpenedSources().size() - 1).uri);
        assertEquals("u15", Unicorn.getUserInfo().userId);
        main.findViewById(R.id.share_lay).performClick();
        // Share opens a popup window.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void legacyHomeDrawerSendsLoggedOutUsersToLoginAndNeedsThePhonePermissionForService() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.wode_iv).performClick();
        assertEquals("点击登录", ((TextView) main.findViewById(R.id.nickname_tv)).getText().toString());
        // Each of these items needs a login, so a logged-out tap opens LoginActivity instead.
        for (int item : new int[]{R.id.user_info_lay, R.id.feed_lay, R.id.kefu_lay, R.id.vip_kaitong_lay}) {
            main.findViewById(item).performClick();
            assertEquals(LoginActivity.class.getName(), opened(main));
        }
        logIn();
        // Counted before the tap, to show that service is not opened.
        int opened = Unicorn.getOpenedSources().size();
        main.findViewById(R.id.kefu_lay).performClick();
        // Runs pending main-looper work so the toast is shown.
        shadowOf(Looper.getMainLooper()).idle();
        // READ_PHONE_STATE is not granted here, so service stops at a toast even when logged in.
        assertEquals("未授予获取设备信息权限，无法使用该功能", ShadowToast.getTextOfLatestToast());
        assertEquals(opened, Unicorn.getOpenedSources().size());
    }

    @Test
    public void updateInstallsOnlyAnApkSignedLikeTheApp() throws Exception {
        // Published far above the installed version, so the update dialog is shown.
        server.app.publishVersion("99.0", "修复问题");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the host's package manager: this app's signature, and the one it reads from the downloaded archive
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        String self = RuntimeEnvironment.getApplication().getPackageName();
        // Only equality matters: two signatures from different bytes count as different.
        Signature ours = new Signature("0a0b");
        // Edits the package manager's own record for this app, which the signature check reads.
        shadowOf(pm).getInternalMutablePackageInfo(self).signatures = new Signature[]{ours};
        String apk = RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/download/update.apk";
        PackageInfo archive = new PackageInfo();
        archive.packageName = self;
        // The same archive object is registered for the path the download writes to, so changing
        // its signatures later changes what the next check reads.
        shadowOf(pm).setPackageArchiveInfo(apk, archive);

        archive.signatures = new Signature[]{new Signature("0c0d")};
        MainActivity foreign = downloadUpdate();
        // With a foreign signature the app logs the error message under tag ciyuanlj and starts no
        // installer.
        waitFor(() -> ShadowLog.getLogsForTag("ciyuanlj").stream().anyMatch(l -> l.msg.equals("数据错误")));
        assertNull(shadowOf(foreign).getNextStartedActivity());

        archive.signatures = new Signature[]{ours};
        MainActivity main = downloadUpdate();
        // peekNextStartedActivity leaves the intent in place for the getNextStartedActivity call
        // that follows.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file holds the bytes the stub server serves for version 99.0.
        assertEquals("apk 99.0", new String(java.nio.file.Files.readAllBytes(new File(apk).toPath()), "UTF-8"));
    }

    /** Starts the legacy home, waits for the update dialog and taps its download button. */
    private MainActivity downloadUpdate() throws Exception {
        // Reset, so the dialog found is the one this new activity shows and not the one from the
        // earlier run.
        ShadowDialog.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("修复问题", ((TextView) update.findViewById(R.id.update_info)).getText().toString());
        TextView progress = update.findViewById(R.id.update_progress_info);
        progress.performClick();
        // Waits until the progress text shows 100%.
        waitFor(() -> "100%".equals(progress.getText().toString()));
        assertEquals(100, ((ProgressBar) update.findViewById(R.id.update_progress)).getProgress());
        return main;
    }

    @Test
    public void backFromTheBackgroundShowsTheSplashAdButNotBackFromTheGallery() throws Exception {
        logIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Set before the home is built, like the two lines after it.
        SharePManager.setIS_ALLOW(true); // as the last activation left them
        TTAdManagerHolder.init(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // The first start shows no ad.
        assertNull(shadowOf(home.get()).getNextStartedActivity());
        home.pause().stop(); // the Home key
        // Coming back from stop starts SplashSkipActivity.
        home.restart().resume();
        Intent ad = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(SplashSkipActivity.class.getName(), ad.getComponent().getClassName());
        ActivityController<SplashSkipActivity> splash = Robolectric.buildActivity(SplashSkipActivity.class, ad).setup();
        waitFor(() -> splash.get().isFinishing()); // the ad stand-in has no ad
        splash.pause().stop().destroy();

        home.get().findViewById(R.id.diy_lay).performClick();
        ActivityController<TiezhiTypeActivity> diy = Robolectric.buildActivity(TiezhiTypeActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup();
        // Home stops while the sticker-type screen covers it.
        home.pause().stop();
        // to_zhizuo_tv starts the system picker with ACTION_PICK.
        diy.get().findViewById(R.id.to_zhizuo_tv).performClick();
        assertEquals(Intent.ACTION_PICK, shadowOf(diy.get()).getNextStartedActivity().getAction());
        diy.pause().stop(); // the system gallery covers the app, then the user comes back
        diy.restart().resume();
        // Coming back from the gallery starts no splash ad, and the open-camera flag is false
        // afterwards.
        assertNull(shadowOf(diy.get()).getNextStartedActivity());
        assertFalse(SharePManager.getIS_OPEN_CAMERA());
    }

    @Test
    @Config(qualifiers = "xhdpi") // a 96 px picture
    public void touchingThePictureGivesTheTextThatPixelsColour() {
        CeShiActivity ceshi = Robolectric.buildActivity(CeShiActivity.class).setup().get();
        ImageView picture = ceshi.findViewById(R.id.ceshi_view);
        TextView text = ceshi.findViewById(R.id.hua_bi_tv);
        assertEquals("点击图片取色", text.getText().toString());
        // the left edge of the picture as drawn, then its see-through corner
        float[] p = {1, picture.getDrawable().getIntrinsicHeight() / 2f, 1, 1};
        picture.getImageMatrix().mapPoints(p);
        // Only an up event is sent, and it alone sets the colour.
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p[0], p[1], 0));
        // The text takes the colour of the touched pixel.
        assertEquals(Color.rgb(0x4E, 0x5E, 0xEB), text.getCurrentTextColor());
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p[2], p[3], 0));
        // The corner pixel is transparent, and so is the text colour it gives.
        assertEquals(Color.TRANSPARENT, text.getCurrentTextColor());
    }

    @Test
    @Config(qualifiers = "mdpi") // a 48 px picture
    public void touchingThePicturesRightOrBottomEdgeGivesItsLastPixelsColour() {
        CeShiActivity ceshi = Robolectric.buildActivity(CeShiActivity.class).setup().get();
        ImageView picture = ceshi.findViewById(R.id.ceshi_view);
        TextView text = ceshi.findViewById(R.id.hua_bi_tv);
        Bitmap bitmap = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // x = w and y = h lie one past the last column and row; for the 48 px picture the expected
        // colours are those of pixel 47, so a touch on the edge gives the last pixel's colour.
        float[] p = {w, h / 2f, w / 2f, h};
        picture.getImageMatrix().mapPoints(p);
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p[0], p[1], 0));
        assertEquals(bitmap.getPixel(w - 1, h / 2), text.getCurrentTextColor());
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p[2], p[3], 0));
        assertEquals(bitmap.getPixel(w / 2, h - 1), text.getCurrentTextColor());
    }

    @Test
    public void cropReturnsTheCroppedPictureWithResult112() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.png");
        // A blank 120 by 80 ARGB page written as PNG, for the crop screen to load from image_path.
        Bitmap page = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FaxCropActivity crop = Robolectric.buildActivity(FaxCropActivity.class,
                new Intent().putExtra("image_path", picture.getPath())).setup().get();
        // drag the two right-hand corners to the middle: the left half stays
        CropImageView cropView = crop.findViewById(R.id.iv_crop);
        // Pairs of from and to points in bitmap coordinates: 120,0 to 60,0 and 120,80 to 60,80,
        // then mapped into view coordinates.
        float[] p = {120, 0, 60, 0, 120, 80, 60, 80};
        cropView.getImageMatrix().mapPoints(p);
        // Steps of 4, so each pass drags one corner from its from point to its to point.
        for (int i = 0; i < 8; i += 4) {
            cropView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p[i], p[i + 1], 0));
            cropView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, p[i + 2], p[i + 3], 0));
            cropView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p[i + 2], p[i + 3], 0));
        }
        crop.findViewById(R.id.confirm_sync_btn).performClick();
        // 1600 ms covers the wait before the crop is saved and the result is set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(crop.isFinishing());
        // A successful crop ends with result code 112 and the saved file's path in imgcrop_path.
        assertEquals(112, shadowOf(crop).getResultCode());
        Bitmap cropped = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("imgcrop_path"));
        // The left half of a 120 by 80 page is 60 by 80.
        assertEquals(60, cropped.getWidth());
        assertEquals(80, cropped.getHeight());

        // a plain file where the Images folder belongs: the crop cannot be written, so nothing is returned
        File images = new File(Environment.getExternalStorageDirectory(), "Images");
        // Removes the crop file the first run wrote and its folder, so a plain file can take the
        // folder's name.
        assertTrue(new File(images, "裁剪.png").delete() && images.delete() && images.createNewFile());
        FaxCropActivity failed = Robolectric.buildActivity(FaxCropActivity.class,
                new Intent().putExtra("image_path", picture.getPath())).setup().get();
        failed.findViewById(R.id.confirm_sync_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // A failed save shows a toast, keeps the screen open and sets no result intent.
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        assertFalse(failed.isFinishing());
        assertNull(shadowOf(failed).getResultIntent());
    }
}
