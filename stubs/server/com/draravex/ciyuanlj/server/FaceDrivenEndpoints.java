/*
 * Part of the server stand-in: photo animation. change_imgs (action_type face_driven) stores the
 * uploaded photo, spends a free use of 图片做动图 and answers a task id; get_face_driven_result
 * answers, for a known task, the URL of the video it serves (failure status otherwise). The face
 * animation itself can't be had: every task's video is the plain clip stubs/data/face_driven.mp4.
 */
package com.draravex.ciyuanlj.server;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class FaceDrivenEndpoints {
    /** Task id -> the upload's template id. */
    public final Map<String, String> tasks = new ConcurrentHashMap<>();

    FaceDrivenEndpoints(final StubServer server) {
        server.action("face_driven", r -> {
            byte[] photo = Base64.getDecoder().decode(r.field("img"));
            if (ImageIO.read(new ByteArrayInputStream(photo)) == null) {
                return StubServer.status("1002", "图片无法识别");
            }
            String taskId = "task" + (tasks.size() + 1);
            server.saveFile(taskId + ".jpg", photo);
            tasks.put(taskId, r.field("templateId"));
            server.filters.useTrial(r.field("id_user"), "图片做动图");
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
    }
}
