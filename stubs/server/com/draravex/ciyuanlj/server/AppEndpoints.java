/*
 * Part of the server stand-in: device activation, use log, version check and membership. Membership
 * is a billing service: nobody is a member unless a test's own call sets it (setMember). The use log
 * of a DIY avatar's save (tx_diy) spends one of the user's free uses of DIY头像.
 */
package com.draravex.ciyuanlj.server;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppEndpoints {
    private final StubServer server;
    private final Map<String, String> members = new ConcurrentHashMap<>();
    private volatile String newestVersion;
    private volatile JSONObject update;

    AppEndpoints(final StubServer server) {
        this.server = server;
        server.route("api_toutiao_hui/toutiao_jihuo", r -> StubServer.status("1001", "激活成功"));
        server.route("api_lvjing/add_use_log", r -> {
            if ("tx_diy".equals(r.field("use_name"))) {
                server.filters.useTrial(r.field("id_user"), "DIY头像");
            }
            return StubServer.status("1001", "记录成功");
        });
        server.route("api_user/check_versions", r -> newestVersion != null
                && compareVersions(newestVersion, r.field("versions")) > 0
                ? StubServer.ok(update) : StubServer.status("1002", "已是最新版本"));
        server.route("api_user/check_user_is_member", r -> {
            JSONObject vip = new JSONObject();
            String timeTo = members.get(r.field("id_user"));
            vip.put("is_member", timeTo == null ? 0 : 1);
            vip.put("time_to", timeTo == null ? "" : timeTo);
            return StubServer.ok(vip);
        });
    }

    /** A test's call: makes the user a member until the given date. */
    public void setMember(String idUser, String timeTo) {
        members.put(idUser, timeTo);
    }

    /** Tells the server of a newer version; its APK is served for the download. */
    public void publishVersion(String version, String message) throws IOException {
        update = new JSONObject();
        update.put("msg", message);
        update.put("download_url", server.saveFile("ciyuanlj-" + version + ".apk",
                ("apk " + version).getBytes(StandardCharsets.UTF_8)));
        newestVersion = version;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }
}
