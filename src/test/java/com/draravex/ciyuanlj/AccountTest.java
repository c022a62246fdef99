/*
 * Robolectric tests that click through the home screen's profile tab, the login screen, the WeChat
 * callback activity and the feedback screen. They check the started intents, toasts, cached values
 * and the requests the inherited test server records per path. Work that finishes in the
 * background is awaited with waitFor from AppTestBase. getNextStartedActivity removes each intent
 * it returns from Robolectric's queue, so successive calls see successive launches. weChatAnswers
 * plays WeChat's side of a login by sending a response through the SDK's own message channel.
 */
package com.draravex.ciyuanlj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draravex.ciyuanlj.activity.FeedActivity;
import com.draravex.ciyuanlj.activity.HomeActivity;
import com.draravex.ciyuanlj.activity.LoginActivity;
import com.draravex.ciyuanlj.activity.VipActivity;
import com.draravex.ciyuanlj.activity.WebActivity;
import com.draravex.ciyuanlj.bean.UserBean;
import com.draravex.ciyuanlj.utils.baseutil.LoginCache;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.draravex.ciyuanlj.wxapi.WXEntryActivity;
import com.qiyukf.unicorn.api.Unicorn;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.utils.Log;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** WeChat login, the profile page, feedback, customer service and sharing the app (issue 5). */
public class AccountTest extends AppTestBase {
    /**
     * This application is used for granting permissions, reading the package name and taking
     * intents that were started outside any activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Home with the profile tab (MyFrg) shown. */
    private static ActivityController<HomeActivity> profile() {
        // setup() runs create, start and resume. The tab is then clicked so the profile fragment
        // is what the tests see.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.tab_rb_ds).performClick();
        return home;
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String started(Activity activity) {
        // Takes the next queued launch and returns its class name. It throws NullPointerException
        // if nothing was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String toast() {
        // Toasts are shown through the main looper, so the looper is drained before the latest one
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Caches a user without a picture, so screens that read the login cache treat the app as
     * logged in.
     */
    private static void logIn(String id, String nickname) {
        UserBean user = new UserBean();
        user.setId_user(id);
        user.setNick_name(nickname);
        LoginCache.setLoginInfoNoImage(user);
    }

    /** WeChat's part: it answers the app's SendAuth.Req by starting the app's WXEntryActivity. */
    private WXEntryActivity weChatAnswers(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "wechat_sdk_demo_test";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=" + app.getString(R.string.wx_id);
        args.launchMode = 1;
        args.bundle = new Bundle();
        // Writes the response fields into the bundle, so the entry activity's handleIntent can
        // read them back.
        resp.toBundle(args.bundle);
        // The SDK starts an activity in the target package. Robolectric only records that launch,
        // and the next line takes it.
        MMessageActV2.send(app, args);
        // Adds the token extra that a reply from WeChat carries, so the SDK accepts the intent.
        Intent intent = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // setup() runs onCreate, which passes the intent to the SDK and so delivers the response.
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    @Test
    public void weChatLoginFromTheProfile() throws Exception {
        ActivityController<HomeActivity> home = profile();
        // While logged out, tapping the user area opens the login screen. Its intent is reused to
        // build LoginActivity.
        home.get().findViewById(R.id.user_info_lay).performClick();
        Intent toLogin = shadowOf(home.get()).getNextStartedActivity();
        // Home is paused here, so the resume() further down makes it reread the cached login.
        home.pause();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, toLogin).setup();
        LoginActivity login = controller.get();
        login.findViewById(R.id.login_lay).performClick();
        // The first tap is refused because the agreement box is not ticked.
        assertEquals("请先勾选并同意用户协议", toast());
        login.findViewById(R.id.wx_gouxuan_iv).performClick();
        login.findViewById(R.id.login_lay).performClick();
        // Under Robolectric no WeChat app is installed, so the screen reports that, and the test
        // then plays WeChat's reply itself.
        assertEquals("您的设备未安装微信客户端", toast());

        // The assertions below show the test server turning code "c1" into unionid "unionid-c1"
        // and the nickname "微信用户c1".
        WXEntryActivity entry = weChatAnswers(BaseResp.ErrCode.ERR_OK, "c1");
        waitFor(entry::isFinishing);
        // Pausing and resuming the login screen makes it act on the WeChat login that the entry
        // activity finished. It then finishes itself.
        controller.pause().resume();
        waitFor(login::isFinishing);
        Map<String, String> sent = server.requests("api_user/user_Login_wx").get(0);
        assertEquals("unionid-c1", sent.get("unionid"));
        assertEquals("微信用户c1", sent.get("nick_name"));
        String id = SharePManager.getCachedUserid();
        assertFalse(id.isEmpty());
        // After login a membership check is sent for the new user; the wait lasts until one
        // carries the cached id.
        waitFor(() -> server.requests("api_user/check_user_is_member").stream().anyMatch(r -> id.equals(r.get("id_user"))));

        home.resume();
        waitFor(() -> text(home.get(), R.id.nickname_tv).equals("微信用户c1"));
        // No membership was set for this user, so the profile shows the not-a-member line.
        assertEquals("您当前未开通会员", text(home.get(), R.id.vip_warn_tv));
    }

    @Test
    public void loginLinksOpenTheAgreementsAndCancelGoesHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.wx_yonghuxieyi_tv).performClick();
        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // Both links open WebActivity: the first with type "1", the second with type "2".
        assertEquals("1", web.getStringExtra("type"));
        login.findViewById(R.id.wx_yinsizhengce_tv).performClick();
        assertEquals("2", shadowOf(login).getNextStartedActivity().getStringExtra("type"));
        login.findViewById(R.id.wx_cancle_tv).performClick();
        // Cancel starts HomeActivity and finishes the login screen.
        assertEquals(HomeActivity.class.getName(), started(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void refusedOrFailedWeChatSignInCachesNothing() throws Exception {
        // Built without an intent, the entry activity cannot hand anything to the SDK and finishes
        // at once.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
        // A cancelled reply finishes the screen without asking for an access token.
        assertTrue(weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null).isFinishing());
        assertTrue(server.requests("sns/oauth2/access_token").isEmpty());

        // An OK reply with an empty code still fails. It shows the failure toast and leaves the
        // cached WeChat info as the empty string.
        WXEntryActivity entry = weChatAnswers(BaseResp.ErrCode.ERR_OK, "");
        waitFor(entry::isFinishing);
        assertEquals("微信登录失败", toast());
        assertEquals("", SharePManager.getCACHED_WX_INFO());
    }

    @Test
    public void profileShowsMembershipAndRoutesByLogin() throws Exception {
        ActivityController<HomeActivity> home = profile();
        HomeActivity activity = home.get();
        assertEquals("点击登录", text(activity, R.id.nickname_tv));
        // Each of the three entries sends a logged-out user to login. started() takes each intent
        // off the queue, so one check cannot see another's launch.
        for (int id : new int[]{R.id.vip_kaitong_lay, R.id.feed_lay, R.id.kefu_lay}) {
            activity.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), started(activity));
        }

        logIn("7", "小明");
        server.app.setMember("7", "2030-01-01");
        // Pause and resume make the profile reload; the membership answer comes back in the
        // background, hence the wait.
        home.pause().resume();
        waitFor(() -> text(activity, R.id.vip_type_tv).equals("VIP会员"));
        assertEquals("小明", text(activity, R.id.nickname_tv));
        assertEquals("2030-01-01到期", text(activity, R.id.vip_warn_tv));
        assertEquals("立即续费", text(activity, R.id.tv_open_vip));
        activity.findViewById(R.id.vip_kaitong_lay).performClick();
        assertEquals(VipActivity.class.getName(), started(activity));
    }

    @Test
    public void feedbackOfOneCharacterIsRefusedAndOfTwentyIsSent() throws Exception {
        logIn("7", "小明");
        HomeActivity home = profile().get();
        home.findViewById(R.id.feed_lay).performClick();
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        EditText edit = feed.findViewById(R.id.feed_edit);
        // A single character is refused with the same prompt as empty input.
        edit.setText("好");
        feed.findViewById(R.id.tijiao_feed).performClick();
        assertEquals("请输入意见反馈", toast());

        // This text is 20 characters, punctuation included.
        String text = "滤镜效果很好，希望多加几种卡通风格谢谢！";
        edit.setText(text);
        Thread.sleep(1000); // the submit button ignores a second tap within a second
        feed.findViewById(R.id.tijiao_feed).performClick();
        waitFor(feed::isFinishing);
        assertEquals("提交成功", toast());
        Map<String, String> sent = server.requests("api_user/user_feedback").get(0);
        assertEquals(text, sent.get("comments"));
        assertEquals("7", sent.get("id_user"));
    }

    @Test
    public void feedbackFiltersCharactersAndStopsAtTwoHundred() {
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        EditText edit = feed.findViewById(R.id.feed_edit);
        // Spaces, the emoji, the newline and "#" are filtered out while "?" is kept, leaving 5
        // characters, which is what the counter shows.
        edit.setText(" 好用 😀\n#ok? ");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("好用ok?", edit.getText().toString());
        assertEquals("5", text(feed, R.id.editcount_feed_tv));

        // A 201-character string: the zero chars of a fresh array, each replaced by 好.
        edit.setText(new String(new char[201]).replace('\0', '好'));
        // One character over the limit triggers the toast, and the text is cut back to exactly
        // 200.
        assertEquals("输入内容不能超过200字", toast());
        assertEquals(200, edit.getText().length());
        assertEquals("200", text(feed, R.id.editcount_feed_tv));
    }

    @Test
    public void customerServiceNeedsThePhonePermission() {
        logIn("7", "小明");
        HomeActivity home = profile().get();
        // The number of sessions already opened is recorded, so the next assertion can show that
        // the refused tap opened none.
        int opened = Unicorn.getOpenedSources().size();
        home.findViewById(R.id.kefu_lay).performClick();
        assertEquals("未授予获取设备信息权限，无法使用该功能", toast());
        assertEquals(opened, Unicorn.getOpenedSources().size());

        // With READ_PHONE_STATE granted, the same tap passes the user id and a data string with
        // the nickname, then opens a session with source uri "main_four".
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        home.findViewById(R.id.kefu_lay).performClick();
        assertEquals("7", Unicorn.getUserInfo().userId);
        assertTrue(Unicorn.getUserInfo().data.contains("小明"));
        assertEquals("main_four", Unicorn.getOpenedSources().get(opened).uri);
    }

    @Test
    public void shareChoicesReachTheWeChatSdk() {
        // The finally block below runs even when an assertion fails, so the SDK's log
        // implementation is always reset before the next test.
        final List<String> sdkErrors = captureWeChatSdkErrors();
        try {
            HomeActivity home = profile().get();
            // The expected error count is min(i + 1, 2). The two share targets each add one error
            // (1, then 2). Tapping the dialog's own layout only closes the popup and adds none, so
            // the count stays 2.
            int[] choices = {R.id.share_friend_tv, R.id.share_ciycle_tv, R.id.dialog_lay};
            for (int i = 0; i < choices.length; i++) {
                home.findViewById(R.id.share_lay).performClick();
                PopupWindow pop = shadowOf(app).getLatestPopupWindow();
                assertTrue(pop.isShowing());
                pop.getContentView().findViewById(choices[i]).performClick();
                assertFalse(pop.isShowing());
                // WeChat is absent: the SDK refuses each request after its signature check
                assertEquals(Math.min(i + 1, 2), sdkErrors.size());
            }
            // After the share popup has been used, the cached IS_OPEN_CAMERA flag is true.
            assertTrue(SharePManager.getIS_OPEN_CAMERA());
        } finally {
            Log.setLogImpl(null);
        }
    }
}
