/*
 * Part of the server stand-in: photo animation. change_imgs (action_type face_driven) stores the
 * uploaded photo and answers a task id; get_face_driven_result answers, for a known task, the URL of
 * the video it serves. The face animation itself can't be had: every task's video is the plain clip
 * stubs/data/face_driven.mp4. Also the free-trial count (get_use_num_free): a feature's trial is
 * closed for a user unless a test's own call opens it (grantTrial).
 */
package com.draravex.ciyuanlj.server;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class FaceDrivenEndpoints {
    /** Task id -> the upload's template id. */
    public final Map<String, String> tasks = new ConcurrentHashMap<>();
    private final Map<String, Integer> trials = new ConcurrentHashMap<>();

    FaceDrivenEndpoints(final StubServer server) {
        server.route("api_lvjing/change_imgs", r -> {
            if (!"face_driven".equals(r.field("action_type"))) {
                return StubServer.status("1002", "未知操作");
            }
            byte[] photo = Base64.getMimeDecoder().decode(r.field("img"));
            if (ImageIO.read(new ByteArrayInputStream(photo)) == null) {
                return StubServer.status("1002", "图片错误");
            }
            String taskId = "task" + (tasks.size() + 1);
            server.saveFile(taskId + ".jpg", photo);
            tasks.put(taskId, r.field("templateId"));
            return StubServer.ok(taskId);
        });
        server.route("api_lvjing/get_face_driven_result", r -> {
            String taskId = r.field("taskId");
            if (!tasks.containsKey(taskId)) {
                return StubServer.status("1002", "制作失败，请重新制作");
            }
            try (InputStream in = FaceDrivenEndpoints.class.getResourceAsStream("/face_driven.mp4")) {
                return StubServer.ok(server.saveFile(taskId + ".mp4", in.readAllBytes()));
            }
        });
        server.route("api_lvjing/get_use_num_free", r -> {
            Integer uses = trials.get(r.field("id_user") + "/" + r.field("use_name"));
            JSONObject free = new JSONObject();
            free.put("is_shiyong_open", uses == null ? 0 : 1);
            free.put("free_num", uses == null ? 0 : uses);
            return StubServer.ok(free);
        });
    }

    /** A test's call: opens a feature's (use_name) trial for a user with this many free uses. */
    public void grantTrial(String idUser, String useName, int uses) {
        trials.put(idUser + "/" + useName, uses);
    }
}
