/*
 * Drives the settings screen and the app update flow through Robolectric activities and the stub
 * `server` from the test base. Each test publishes a version or sets a route on the server, builds
 * HomeActivity or SetActivity, and waits with the inherited waitFor for the update dialog or a
 * toast. updateAndExpectInstall then grants storage, taps the download button and checks the
 * started install intent and the written APK bytes against the file the server serves.
 * openSettings reaches SetActivity only after home's own startup check has moved on, so later
 * version checks are the ones a test triggers. logIn fills LoginCache and Unicorn before the
 * screen is built, and that state decides which account rows appear.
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
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.draravex.ciyuanlj.activity.HomeActivity;
import com.draravex.ciyuanlj.activity.SetActivity;
import com.draravex.ciyuanlj.bean.UserBean;
import com.draravex.ciyuanlj.server.StubServer;
import com.draravex.ciyuanlj.utils.baseutil.LoginCache;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Settings (MyFrg set_iv → SetActivity) and the app update from home and from settings. */
public class SettingsUpdateTest extends AppTestBase {

    /**
     * Reads the current text of the view with this id inside the dialog; the cast fails if the
     * view is not a TextView, and the call fails if the dialog has no such view.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Blocks until the update dialog is the latest dialog shown, then checks that its release
     * notes are the text the test published.
     */
    private Dialog waitForUpdateDialog(String message) throws Exception {
        // The null check comes first so findViewById is never called on a missing dialog, and a
        // dialog without update_info, such as another prompt, keeps the wait going.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.update_info) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, text(dialog, R.id.update_info));
        return dialog;
    }

    /** Tap "update" with the storage permission granted: the APK reaches 100% and goes to the installer. */
    private void updateAndExpectInstall(Activity activity, Dialog dialog) throws Exception {
        // Granting before the tap makes the download start at once instead of going through a
        // permission request, as refusedStoragePermissionDownloadsNothing shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The update_progress_info view is the download button and later shows the percentage.
        dialog.findViewById(R.id.update_progress_info).performClick();
        // A one-element array lets the lambda keep the intent it polls for.
        Intent[] install = new Intent[1];
        // getNextStartedActivity consumes the intent, so it is stored in the same call that tests
        // it, or it would be lost.
        waitFor(() -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // Progress is checked only once the install intent exists, so the download has ended by
        // then.
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.update_progress)).getProgress());
        assertEquals("100%", text(dialog, R.id.update_progress_info));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The download must land in download/update.apk under the app's external files dir, and
        // the intent must carry its FileProvider URI built with the authority in
        // R.string.file_name.
        File apk = new File(activity.getExternalFilesDir(null), "download/update.apk");
        assertEquals(FileProvider.getUriForFile(activity, activity.getString(R.string.file_name), apk),
                install[0].getData());
        // Compares byte for byte with the first file listed in the server's directory.
        assertArrayEquals(Files.readAllBytes(server.fileDir.listFiles()[0].toPath()), Files.readAllBytes(apk.toPath()));
    }

    /** Home (its own update check answered), My tab, set_iv. */
    private SetActivity openSettings() throws Exception {
        // Home runs its own update check on setup; the tests that call this publish their version
        // only afterwards.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits for the permission-prompt flag, which the startup update check reaches once it is
        // done, so that check cannot answer later with a dialog the test did not ask for.
        waitFor(SharePManager::getIS_TAN_QUANXIAN);
        // tab_rb_ds is the My tab, which holds set_iv.
        home.findViewById(R.id.tab_rb_ds).performClick();
        // Used only for the waiting it does, so the tab switch settles before set_iv is looked up.
        waitFor(() -> true);
        home.findViewById(R.id.set_iv).performClick();
        // The intent home started is reused to build SetActivity, so whatever home puts in it
        // reaches the settings screen.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SetActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SetActivity.class, intent).setup().get();
    }

    /**
     * Stores a user with the given id in LoginCache and gives Unicorn a non-null user info, so the
     * logout tests can check that both get cleared.
     */
    private void logIn(String idUser) {
        UserBean user = new UserBean();
        user.setId_user(idUser);
        user.setNick_name("测试用户");
        LoginCache.setLoginInfo(user);
        Unicorn.setUserInfo(new YSFUserInfo(), null);
    }

    @Test
    public void homeShowsNewerVersionAndInstallsTheDownload() throws Exception {
        // The version must be newer than the installed 1.0.0 for the dialog to appear.
        server.app.publishVersion("1.1.0", "修复了一些问题");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        updateAndExpectInstall(home, waitForUpdateDialog("修复了一些问题"));
    }

    @Test
    public void refusedStoragePermissionDownloadsNothing() throws Exception {
        server.app.publishVersion("1.1.0", "修复了一些问题");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Without the permission granted, the tap asks for it instead of downloading.
        waitForUpdateDialog("修复了一些问题").findViewById(R.id.update_progress_info).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // Robolectric answers no permission request, so the denial is delivered to the activity by
        // hand.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        waitFor(() -> "未授权相关权限，该功能无法使用".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(home.getExternalFilesDir(null), "download/update.apk").exists());
        // The request itself was recorded as a started REQUEST_PERMISSIONS intent, and no install
        // intent follows it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aFailedDownloadCanBeTappedAgain() throws Exception {
        server.app.publishVersion("1.1.0", "修复了一些问题");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Dialog dialog = waitForUpdateDialog("修复了一些问题");
        // Deleting the served file makes the server answer 404, which the app puts in its failure
        // toast.
        assertTrue(new File(server.fileDir, "ciyuanlj-1.1.0.apk").delete());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog.findViewById(R.id.update_progress_info).performClick();
        waitFor(() -> "下载失败：404".equals(ShadowToast.getTextOfLatestToast()));
        // Publishing the same version again writes the file back, so a second tap on the same
        // dialog's button must now succeed.
        server.app.publishVersion("1.1.0", "修复了一些问题");
        updateAndExpectInstall(home, dialog);
    }

    @Test
    public void settingsCheckFindsNewerVersionAndInstalls() throws Exception {
        SetActivity set = openSettings();
        // Published after openSettings, so the startup check found nothing and only the banben_lay
        // tap can show the dialog.
        server.app.publishVersion("1.0.1", "新版本");
        // banben_lay starts the manual version check.
        set.findViewById(R.id.banben_lay).performClick();
        updateAndExpectInstall(set, waitForUpdateDialog("新版本"));
    }

    @Test
    public void aFailedDownloadIsToastedAndATapRetriesIt() throws Exception {
        SetActivity set = openSettings();
        server.app.publishVersion("1.0.1", "新版本");
        set.findViewById(R.id.banben_lay).performClick();
        Dialog dialog = waitForUpdateDialog("新版本");
        // Renaming instead of deleting keeps the bytes, so the file can be restored unchanged and
        // still match in updateAndExpectInstall.
        File served = server.fileDir.listFiles()[0];
        File away = new File(served.getPath() + ".away");
        assertTrue(served.renameTo(away));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog.findViewById(R.id.update_progress_info).performClick();
        waitFor(() -> "下载失败：404".equals(ShadowToast.getTextOfLatestToast()));
        // Restoring the file before the second tap lets the retry on the same dialog succeed.
        assertTrue(away.renameTo(served));
        updateAndExpectInstall(set, dialog);
    }

    @Test
    public void settingsCheckWithoutNewerVersionSaysLatestAndLoggedOutSeesNoAccountRows() throws Exception {
        SetActivity set = openSettings();
        // Nothing is published, so the version row shows the installed version.
        assertEquals("1.0.0", ((TextView) set.findViewById(R.id.banben_tv)).getText().toString());
        // Logged out, the logout and account-deletion rows are hidden.
        assertEquals(View.GONE, set.findViewById(R.id.exit_login).getVisibility());
        assertEquals(View.GONE, set.findViewById(R.id.zhuxiao_lay).getVisibility());
        // Kept so the test can show the manual check opens no new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        set.findViewById(R.id.banben_lay).performClick();
        waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void logOutClearsTheUserAndGoesBack() throws Exception {
        // Logged in before openSettings, so SetActivity is built with the account rows visible.
        logIn("u1");
        SetActivity set = openSettings();
        set.findViewById(R.id.exit_login).performClick();
        // exit_user_app is the confirm button in the logout dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_user_app).performClick();
        // An empty cached user id means logged out.
        assertEquals("", SharePManager.getCachedUserid());
        assertNull(Unicorn.getUserInfo());
        assertTrue(set.isFinishing());
    }

    @Test
    public void deleteAccountRemovesTheUserOnTheServerAndLogsOut() throws Exception {
        // The stub server knows u1, so the log-off request has a user to remove.
        server.accounts.users.add("u1");
        logIn("u1");
        SetActivity set = openSettings();
        set.findViewById(R.id.zhuxiao_lay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.queren_zhuxiao).performClick();
        waitFor(() -> "注销成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(set.isFinishing());
        // The first log-off request carries the logged-in id as id_user.
        assertEquals("u1", server.requests("api_user/user_log_off").get(0).get("id_user"));
        assertFalse(server.accounts.users.contains("u1"));
        assertEquals("", SharePManager.getCachedUserid());
        assertNull(Unicorn.getUserInfo());
    }

    @Test
    public void aRefusedDeletionWithoutMessageSaysItFailedAndKeepsTheUser() throws Exception {
        // The route answers status 1002 with an empty message, so the app falls back to its
        // generic failure toast.
        server.route("api_user/user_log_off", r -> StubServer.status("1002", ""));
        logIn("u1");
        SetActivity set = openSettings();
        set.findViewById(R.id.zhuxiao_lay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.queren_zhuxiao).performClick();
        waitFor(() -> "注销失败".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the screen stays open and the cached user is kept.
        assertFalse(set.isFinishing());
        assertEquals("u1", SharePManager.getCachedUserid());
    }
}
