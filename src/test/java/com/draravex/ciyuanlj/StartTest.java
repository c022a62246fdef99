/*
 * Covers app start: SplashActivity's first-launch privacy dialog with agreeing or refusing, a
 * later launch that sends the activation request to the stub server, the two web pages behind the
 * agreement links, and the exit prompt on HomeActivity. The agreement flag in SharePManager
 * decides the splash path: unset shows the dialog, set skips it and goes on to home after
 * activation.
 */
package com.draravex.ciyuanlj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.draravex.ciyuanlj.activity.HomeActivity;
import com.draravex.ciyuanlj.activity.SplashActivity;
import com.draravex.ciyuanlj.activity.WebActivity;
import com.draravex.ciyuanlj.mvc.MainsView;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class StartTest extends AppTestBase {

    @Test
    public void firstLaunchAgreeReachesHomeWithFourTabs() throws Exception {
        // No agreement flag is saved yet, so setup shows the privacy dialog.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        // yes_tv accepts the agreement, which starts home and finishes splash.
        privacy.findViewById(R.id.yes_tv).performClick();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // The two arrays pair by index: tapping tabs[i] must show content[i].
        int[] tabs = {R.id.tab_rb_as, R.id.tab_rb_bs, R.id.tab_rb_cs, R.id.tab_rb_ds};
        int[] content = {R.id.one_topvideo_view, R.id.huihua_ai_lay, R.id.main_video_tab, R.id.set_iv};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            // Gives each tab switch time to settle before its content is checked.
            waitFor(() -> true);
            assertTrue(home.findViewById(content[i]).isShown());
        }
        ((MainsView) home.findViewById(R.id.main_view)).setShowMy("0");
        // Passing "0" to setShowMy hides the fourth tab.
        assertEquals(View.GONE, home.findViewById(R.id.tab_rb_ds).getVisibility());
        // no newer version: the update check goes on to the permission prompt
        waitFor(() -> !server.requests("api_user/check_versions").isEmpty() && SharePManager.getIS_TAN_QUANXIAN());
    }

    @Test
    public void disagreeThenExitClosesTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The first no_tv refuses and opens a second confirmation dialog, whose own no_tv exits.
        ShadowDialog.getLatestDialog().findViewById(R.id.no_tv).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.no_tv).performClick();
        assertTrue(splash.isFinishing());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        // Refusing never stores the agreement flag.
        assertFalse(SharePManager.getIS_READ_XIEYI());
    }

    @Test
    public void laterLaunchSendsActivationAndReachesHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before launch, so this path meets no permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The agreement is already accepted, so splash shows no dialog.
        SharePManager.setIS_READ_XIEYI(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(null, ShadowDialog.getLatestDialog());
        // Splash finishes asynchronously, after the activation call.
        waitFor(() -> splash.isFinishing());
        // The first recorded activation request must name android as its device.
        Map<String, String> activation = server.requests("api_toutiao_hui/toutiao_jihuo").get(0);
        assertEquals("android", activation.get("device"));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agreementAndPrivacyLinksShowTheirPages() {
        // Type "1" must load the user agreement page and type "2" the privacy policy.
        for (String type : new String[]{"1", "2"}) {
            Intent intent = new Intent().putExtra("type", type);
            WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
            String url = shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
            // The url is the assertion message, so a failure shows what was loaded.
            assertTrue(url, url.endsWith(type.equals("1") ? "user_agreement.html" : "privacy_policy.html"));
        }
    }

    @Test
    public void backOnHomeAsksBeforeExiting() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // know_user_app dismisses the prompt without exiting.
        exit.findViewById(R.id.know_user_app).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_view).getVisibility());
    }
}
