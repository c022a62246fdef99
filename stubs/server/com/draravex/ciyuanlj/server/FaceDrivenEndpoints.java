/*
 * Part of the server stand-in: photo animation. change_imgs (action_type face_driven) makes the
 * uploaded photo's video, spends a free use of 图片做动图 and answers a task id; get_face_driven_result
 * answers, for a known task, the URL of the video it serves (failure status otherwise). The face
 * animation itself can't be had: a task's video is ten frames of its own photo (160 px on the long
 * side) sliding in a direction its template id picks, encoded by jcodec.
 */
package com.draravex.ciyuanlj.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.jcodec.api.awt.AWTSequenceEncoder;

public class FaceDrivenEndpoints {
    /** Task id -> the upload's template id. */
    public final Map<String, String> tasks = new ConcurrentHashMap<>();

    FaceDrivenEndpoints(final StubServer server) {
        server.action("face_driven", r -> {
            BufferedImage photo = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(r.field("img"))));
            if (photo == null) {
                return StubServer.status("1002", "图片无法识别");
            }
            String taskId = "task" + (tasks.size() + 1);
            animate(photo, r.field("templateId"), new File(server.fileDir, taskId + ".mp4"));
            tasks.put(taskId, r.field("templateId"));
            server.filters.useTrial(r.field("id_user"), "图片做动图");
            return StubServer.ok(taskId);
        });
        server.route("api_lvjing/get_face_driven_result", r -> {
            String taskId = r.field("taskId");
            if (!tasks.containsKey(taskId)) {
                return StubServer.status("1002", "制作失败，请重新制作");
            }
            return StubServer.ok(server.url() + "files/" + taskId + ".mp4");
        });
    }

    /** Ten frames of the photo on black, sliding 1/40 of its size a frame at templateId * 45 degrees. */
    private static void animate(BufferedImage image, String templateId, File mp4) throws IOException {
        double fit = 160.0 / Math.max(image.getWidth(), image.getHeight());
        int w = (int) (image.getWidth() * fit) & ~1, h = (int) (image.getHeight() * fit) & ~1;
        double angle = Math.toRadians(Integer.parseInt(templateId) * 45);
        AWTSequenceEncoder encoder = AWTSequenceEncoder.createSequenceEncoder(mp4, 10);
        for (int i = 0; i < 10; i++) {
            BufferedImage frame = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            frame.createGraphics().drawImage(image, (int) (Math.cos(angle) * i * w / 40),
                    (int) (Math.sin(angle) * i * h / 40), w, h, null);
            encoder.encodeImage(frame);
        }
        encoder.finish();
    }
}
