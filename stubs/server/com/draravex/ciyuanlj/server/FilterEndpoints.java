/*
 * Part of the server stand-in: the trial counter (get_use_num_free) and the cartoon-style filters
 * (img_manhua). The trial is a billing matter: nobody has free uses unless a test's own call grants
 * them (grantTrial); each img_manhua result then uses one. The AI conversion can't be had, so the
 * result is the uploaded image decoded and re-encoded as PNG, stored and served under /files/.
 */
package com.draravex.ciyuanlj.server;

import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class FilterEndpoints {
    private static final List<String> AI_TYPES = Arrays.asList("anime", "3d", "handdrawn", "sketch", "artstyle");
    private final Map<String, Integer> trials = new ConcurrentHashMap<>();
    private final AtomicInteger made = new AtomicInteger();

    FilterEndpoints(final StubServer server) {
        server.route("api_lvjing/get_use_num_free", r -> {
            Integer left = trials.get(r.field("id_user") + "/" + r.field("use_name"));
            JSONObject free = new JSONObject();
            free.put("is_shiyong_open", left == null ? 0 : 1);
            free.put("free_num", left == null ? 0 : left);
            return StubServer.ok(free);
        });
        server.route("api_lvjing/img_manhua", r -> {
            if (!AI_TYPES.contains(r.field("aitype"))) {
                return StubServer.status("1002", "不支持的风格");
            }
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(r.field("img"))));
            if (image == null) {
                return StubServer.status("1002", "图片无法识别");
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            trials.computeIfPresent(r.field("id_user") + "/" + r.field("manhua_name"), (k, n) -> Math.max(n - 1, 0));
            return StubServer.ok(server.saveFile(r.field("aitype") + "-" + made.incrementAndGet() + ".png", png.toByteArray()));
        });
    }

    /** A test's call: opens the trial of a feature (use_name) for a user with this many free uses. */
    public void grantTrial(String idUser, String useName, int count) {
        trials.put(idUser + "/" + useName, count);
    }

    /** Spends one of a user's free uses of a feature (use_name), if its trial is open. */
    void useTrial(String idUser, String useName) {
        trials.computeIfPresent(idUser + "/" + useName, (k, n) -> Math.max(n - 1, 0));
    }
}
