/*
 * Drives the membership purchase screen under Robolectric, against the server that AppTestBase
 * supplies, and checks what the user sees and what reaches that server. Each test is logged in as
 * user u6 by the @Before hook. Each test opens VipActivity through openVip, clicks views, then
 * uses waitFor to wait for asynchronous work such as server answers, SDK log lines, toasts and
 * countdown ticks. It then checks view texts, the recorded request parameters and the cached
 * payment result. WeChat results are sent through the WeChat SDK's own message channel to
 * WXPayEntryActivity. VipActivity is paused before the answer and resumed after it, and the result
 * toast is checked only after resume.
 */
package com.draravex.ciyuanlj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draravex.ciyuanlj.activity.HomeActivity;
import com.draravex.ciyuanlj.activity.VipActivity;
import com.draravex.ciyuanlj.bean.UserBean;
import com.draravex.ciyuanlj.utils.baseutil.CacheShare;
import com.draravex.ciyuanlj.utils.baseutil.LoginCache;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.draravex.ciyuanlj.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

public class VipTest extends AppTestBase {
    /**
     * The Robolectric application, used for the package name, the shared preferences and the queue
     * of started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test so the plan request and the stored pay order carry the id u6.
     */
    @Before
    public void logIn() {
        UserBean user = new UserBean();
        user.setId_user("u6");
        user.setNick_name("小满");
        LoginCache.setLoginInfo(user);
    }

    /**
     * setup() runs create, start and resume, with the given intent or none. A RecyclerView creates
     * its row views only during layout, so after its adapter is set the list is measured and laid
     * out at 1000 by 400. This turns the plan rows into children that getChildAt can reach. Laying
     * out before the adapter exists would give no rows.
     */
    private ActivityController<VipActivity> openVip(Intent intent) throws Exception {
        ActivityController<VipActivity> controller = Robolectric.buildActivity(VipActivity.class, intent).setup();
        RecyclerView plans = controller.get().findViewById(R.id.pay_guige_view);
        waitFor(() -> plans.getAdapter() != null);
        plans.measure(0, 0);
        plans.layout(0, 0, 1000, 400);
        return controller;
    }

    /**
     * Throws if the id is absent or is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches from the decor view, so it works for both an activity's window and a dialog's
     * window.
     */
    private static String text(Window window, int id) {
        return text(window.getDecorView(), id);
    }

    @Test
    public void plansFromTheServerShowAndOneCanBePicked() throws Exception {
        // Starts from the home screen so the intent VipActivity receives is the one the home
        // screen builds. Robolectric records started activities instead of launching them, so the
        // test takes that intent and builds the activity from it by hand.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_rb_ds).performClick();
        waitFor(() -> true);
        home.findViewById(R.id.vip_kaitong_lay).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), next.getComponent().getClassName());

        VipActivity vip = openVip(next).get();
        assertEquals("您暂未开通会员", text(vip.getWindow(), R.id.is_vip_tv));
        // The plan list request is sent with the logged-in user's id.
        assertEquals("u6", server.requests("api_user/getlist_guige").get(0).get("id_user"));
        RecyclerView plans = vip.findViewById(R.id.pay_guige_view);
        // The first row is the lifetime plan and the second the monthly one.
        assertEquals(2, plans.getChildCount());
        View forever = plans.getChildAt(0), month = plans.getChildAt(1);
        assertEquals("永久会员", text(forever, R.id.shiji_days));
        assertEquals("原价￥198", text(forever, R.id.yuanjia_tv));
        assertEquals("￥0.1/天", text(forever, R.id.shiji_danjia));
        assertEquals("￥25/月", text(month, R.id.shiji_danjia));
        // Before any pick, the bottom price is the first plan's 68. Clicking the monthly row's
        // middle layout switches it to 25.
        assertEquals("￥68", text(vip.getWindow(), R.id.pay_piece_tv));
        month.findViewById(R.id.middle_lay).performClick();
        assertEquals("￥25", text(vip.getWindow(), R.id.pay_piece_tv));
        assertEquals(5, ((ListView) vip.findViewById(R.id.pingjia_view)).getAdapter().getCount());
    }

    /** WeChat's side: sends the pay result to the app's WXPayEntryActivity over the SDK's message channel. */
    private void weChatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The token pair marks the bundle as a message from WeChat's channel. The bare bundle in
        // weChatResultsRouteToTheirMessages lacks it.
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        // The content names the response together with the app's WeChat app id from SharePManager.
        args.content = "weixin://sendresp?appid=" + SharePManager.getWX_APP_ID();
        MMessageActV2.send(app, args);
        // The SDK starts WXPayEntryActivity from the application context, so the recorded intent
        // is taken from the app and the entry activity is built from it. The entry must finish
        // once it has handled the response.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void weChatPayReachesTheSdkAndACancelShowsTheCancelResult() throws Exception {
        // No plan or payment method is picked, so the lifetime plan with WeChat as the default
        // method is what gets ordered.
        ActivityController<VipActivity> controller = openVip(null);
        controller.get().findViewById(R.id.pay_bottom_lay).performClick();
        // The WeChat app's signature check fails under Robolectric. This SDK log line shows that
        // the pay request built from the order reached the SDK.
        waitFor(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(log -> log.msg.equals("sendReq failed for wechat app signature check failed")));
        Map<String, String> order = server.requests("api_user/buy_member").get(0);
        assertEquals("永久会员", order.get("guige_name"));
        // The order names the plan and WeChat config id 3. The merchant id checked next is stored
        // from the order answer.
        assertEquals("3", order.get("id_sys_wx_config"));
        assertEquals("1900000109", SharePManager.getWX_SHANGHU_ID());
        String kept = app.getSharedPreferences("user_info_sp", 0).getString("WxPayBean", "");
        // The pending order is kept as JSON in user_info_sp under WxPayBean, with the amount 68,
        // an order id starting with wx and the user u6, in that order within the string.
        assertTrue(kept, kept.matches(".*\"amount\":\"68\".*\"orderid\":\"wx.*\"userid\":\"u6\".*"));

        // The pause and resume bracket the answer as if the user had switched to WeChat and back.
        // A cancel shows the cancel toast and caches error in payciyuan/payrescy.
        controller.pause();
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        controller.resume();
        waitFor(() -> "取消支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("error", CacheShare.getValue(app, "payciyuan", "payrescy", ""));
    }

    /**
     * The real Alipay SDK: under Robolectric the clock starts near 0, so its 3-second guard against repeated
     * calls answers resultStatus 5000 at once (past 3 s it would call Alipay's gateway and answer 4000).
     */
    @Test
    public void alipayWithoutTheAlipayAppFails() throws Exception {
        VipActivity vip = openVip(null).get();
        // Choosing the Alipay layout sends the order to buy_member_ai, and the WeChat order
        // endpoint is never called.
        vip.findViewById(R.id.zfb_lay).performClick();
        vip.findViewById(R.id.pay_bottom_lay).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("永久会员", server.requests("api_user/buy_member_ai").get(0).get("guige_name"));
        assertTrue(server.requests("api_user/buy_member").isEmpty());
    }

    @Test
    public void backAsNonMemberOffersTheFirstPlanWithACountdown() throws Exception {
        VipActivity vip = openVip(null).get();
        ((RecyclerView) vip.findViewById(R.id.pay_guige_view)).getChildAt(1).findViewById(R.id.middle_lay).performClick();
        vip.onBackPressed();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("20元", text(offer.getWindow(), R.id.wanliu_youhui_piece));
        // Joins the hour, minute and second fields. For example, 23, 59 and 58 read as 235958.
        Callable<String> clock = () -> text(offer.getWindow(), R.id.vip_hours_tv)
                + text(offer.getWindow(), R.id.vip_minutes_tv) + text(offer.getWindow(), R.id.vip_seconds_tv);
        // The first wait shows the countdown started just under 24 hours. The second wait shows it
        // keeps ticking.
        waitFor(() -> clock.call().startsWith("2359"));
        String shown = clock.call();
        waitFor(() -> !shown.equals(clock.call()));

        // Claiming the offer places the order for the first plan and closes the dialog.
        offer.findViewById(R.id.ling_button_tv).performClick();
        waitFor(() -> !server.requests("api_user/buy_member").isEmpty());
        assertEquals("永久会员", server.requests("api_user/buy_member").get(0).get("guige_name"));
        assertFalse(offer.isShowing());
        String closed = clock.call();
        // Real time passes and the main looper runs. The digits must not move, so closing the
        // dialog stops the countdown's updates.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the countdown stops with the offer", closed, clock.call());
        // After the offer has been handled, a second back finishes the screen.
        vip.onBackPressed();
        assertTrue(vip.isFinishing());

        // A fresh screen shows the offer again, and its cancel button also finishes the screen.
        VipActivity again = openVip(null).get();
        again.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_vip_button).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void memberSeesTheExpiryDateAndLeavesWithoutAnOffer() throws Exception {
        // The server marks u6 as a member until the given date, so the label shows the expiry
        // instead of the non-member text.
        server.app.setMember("u6", "2030-12-31");
        VipActivity vip = openVip(null).get();
        waitFor(() -> "2030-12-31到期".equals(text(vip.getWindow(), R.id.is_vip_tv)));
        Dialog before = ShadowDialog.getLatestDialog();
        vip.onBackPressed();
        assertTrue(vip.isFinishing());
        // The latest dialog is unchanged after back, so no retention offer was shown.
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void weChatResultsRouteToTheirMessages() throws Exception {
        ActivityController<VipActivity> controller = openVip(null);
        controller.pause();
        // A general error is cached as fail as soon as the entry handles it, while VipActivity is
        // still paused. The failure toast appears only after resume.
        weChatAnswers(BaseResp.ErrCode.ERR_COMM);
        assertEquals("fail", CacheShare.getValue(app, "payciyuan", "payrescy", ""));
        controller.resume();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        // the exported entry takes no result that did not come through WeChat's channel
        Bundle forged = new Bundle();
        // A bare PayResp bundle sent straight by intent, with no channel token and no content. The
        // entry finishes, and the cached result goes from fail to error.
        new PayResp().toBundle(forged);
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, new Intent().putExtras(forged)).setup().get().isFinishing());
        assertEquals("error", CacheShare.getValue(app, "payciyuan", "payrescy", ""));
    }
}
