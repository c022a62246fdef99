/*
 * Part of the server stand-in: WeChat's sign-in service, which can't be had (sns/oauth2/access_token
 * and sns/userinfo answer a profile derived from the code, with an avatar drawn for it), the app's
 * user_Login_wx (creates or finds the user by unionid) and user_feedback (kept in `received`).
 */
package com.draravex.ciyuanlj.server;

import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class LoginEndpoints {
    private final Map<String, String> users = new ConcurrentHashMap<>();

    LoginEndpoints(final StubServer server) {
        // Any non-empty code is accepted and appid and secret go unchecked, unlike WeChat, which
        // checks them and also answers a refresh_token.
        server.route("sns/oauth2/access_token", r -> {
            String code = r.field("code");
            if (code.isEmpty()) {
                return wxError(40029, "invalid code");
            }
            JSONObject token = new JSONObject();
            token.put("access_token", "token-" + code);
            token.put("expires_in", 7200);
            token.put("openid", "openid-" + code);
            token.put("scope", "snsapi_userinfo");
            return token;
        });
        server.route("sns/userinfo", r -> {
            String code = r.field("access_token").replaceFirst("^token-", "");
            if (!r.field("openid").equals("openid-" + code)) {
                return wxError(40001, "invalid credential");
            }
            BufferedImage head = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics g = head.getGraphics();
            g.setColor(new Color(code.hashCode() & 0xFFFFFF));
            g.fillRect(0, 0, 64, 64);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(head, "png", png);
            // Unlike WeChat's profile, this one has no sex, province, city, country or privilege
            // fields.
            JSONObject info = new JSONObject();
            info.put("openid", "openid-" + code);
            info.put("unionid", "unionid-" + code);
            info.put("nickname", "微信用户" + code);
            info.put("headimgurl", server.saveFile("head-" + code + ".png", png.toByteArray()));
            return info;
        });
        server.route("api_user/user_Login_wx", r -> {
            if (r.field("unionid").isEmpty()) {
                return StubServer.status("1002", "登录失败");
            }
            JSONObject user = new JSONObject();
            String id = users.computeIfAbsent(r.field("unionid"), k -> String.valueOf(10001 + users.size()));
            server.accounts.users.add(id);
            user.put("id_user", id);
            user.put("nick_name", r.field("nick_name"));
            user.put("wechat_photo", r.field("wechat_photo"));
            user.put("phone", "");
            return StubServer.ok(user);
        });
        server.route("api_user/user_feedback", r -> StubServer.status("1001", "提交成功"));
    }

    private static JSONObject wxError(int code, String message) {
        JSONObject error = new JSONObject();
        error.put("errcode", code);
        error.put("errmsg", message);
        return error;
    }
}
