/*
 * Part of the server stand-in: membership plans and orders. Payment is a billing service and is not
 * rebuilt: the plans (stubs/data/vip_plans.json, with the time left on a coupon offer) and the WeChat
 * merchant config (wx_config.json) are answered as stored, an order for a known plan gets what the
 * client needs to open the payment (a WeChat prepay id and nonce, or an Alipay order string), and no
 * order ever pays. Membership comes only from a test's call (AppEndpoints.setMember).
 */
package com.draravex.ciyuanlj.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.time.LocalDateTime;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class VipEndpoints {
    /** When each user first saw the plans: a plan's coupon offer runs for 24 hours from then. */
    private final Map<String, Long> offerStart = new ConcurrentHashMap<>();

    VipEndpoints(StubServer server) {
        server.route("api_user/getlist_guige", r -> StubServer.ok(plans(r.field("id_user"))));
        server.route("api_user/get_wx_config", r -> StubServer.ok(wxConfig()));
        server.route("api_user/buy_member", r -> {
            if (plan(r.field("guige_name")) == null
                    || !wxConfig().getString("id_sys_wx_config").equals(r.field("id_sys_wx_config"))) {
                return StubServer.status("1002", "下单失败");
            }
            JSONObject prepay = new JSONObject();
            prepay.put("orderNo", "wx" + UUID.randomUUID().toString().replace("-", ""));
            prepay.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
            return StubServer.ok(prepay);
        });
        server.route("api_user/buy_member_ai", r -> {
            JSONObject plan = plan(r.field("guige_name"));
            return plan == null ? StubServer.status("1002", "下单失败") : StubServer.ok(alipayOrder(plan));
        });
    }

    /** The plans; one with a coupon carries the time left on the user's offer. */
    private JSONArray plans(String user) throws IOException {
        JSONArray plans = JSON.parseArray(StubServer.data("vip_plans.json"));
        offerStart.putIfAbsent(user, System.currentTimeMillis());
        int left = (int) Math.max(0, 24 * 3600 - (System.currentTimeMillis() - offerStart.get(user)) / 1000);
        for (int i = 0; i < plans.size(); i++) {
            JSONObject plan = plans.getJSONObject(i);
            if (plan.containsKey("coupon_money")) {
                plan.put("yu_time_hour", left / 3600);
                plan.put("yu_time_minute", left / 60 % 60);
                plan.put("yu_time_second", left % 60);
                plan.put("yu_time_second_total", left);
            }
        }
        return plans;
    }

    private static JSONObject plan(String name) throws IOException {
        for (Object plan : JSON.parseArray(StubServer.data("vip_plans.json"))) {
            if (((JSONObject) plan).getString("guige_name").equals(name)) {
                return (JSONObject) plan;
            }
        }
        return null;
    }

    private static JSONObject wxConfig() throws IOException {
        return JSON.parseObject(StubServer.data("wx_config.json"));
    }

    /** An app-pay order string (unsigned: there is no merchant key) for a new order of the plan. */
    private static String alipayOrder(JSONObject plan) throws IOException {
        JSONObject biz = new JSONObject();
        biz.put("out_trade_no", UUID.randomUUID().toString().replace("-", ""));
        biz.put("total_amount", plan.getString("zhekou_money"));
        biz.put("subject", plan.getString("guige_name"));
        biz.put("product_code", "QUICK_MSECURITY_PAY");
        return "app_id=2021000000000000&biz_content=" + URLEncoder.encode(biz.toJSONString(), "UTF-8")
                + "&charset=utf-8&method=alipay.trade.app.pay&timestamp="
                + URLEncoder.encode(LocalDateTime.now().withNano(0).toString().replace('T', ' '), "UTF-8")
                + "&version=1.0";
    }
}
