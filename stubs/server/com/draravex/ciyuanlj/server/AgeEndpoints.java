/*
 * Part of the server stand-in: the option lists of get_gongneng_by_type (stubs/data/gongneng_<type>.json)
 * and the age filter change_age. The AI ageing can't be had: the result is the uploaded photo decoded
 * and redrawn in grey, stored and served under /files/; an age that is not one of the "shiguang"
 * options is refused.
 */
package com.draravex.ciyuanlj.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class AgeEndpoints {
    private final AtomicInteger made = new AtomicInteger();

    AgeEndpoints(final StubServer server) {
        server.route("api_lvjing/get_gongneng_by_type", r -> {
            String name = "gongneng_" + r.field("type") + ".json";
            return StubServer.class.getResource("/" + name) == null ? StubServer.status("1002", "暂无数据")
                    : StubServer.ok(JSON.parseArray(StubServer.data(name)));
        });
        server.route("api_lvjing/change_age", r -> {
            boolean known = JSON.parseArray(StubServer.data("gongneng_shiguang.json")).stream()
                    .anyMatch(o -> r.field("age").equals(((JSONObject) o).getString("action_value")));
            if (!known) {
                return StubServer.status("1002", "不支持的年龄");
            }
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(r.field("img"))));
            if (image == null) {
                return StubServer.status("1002", "图片无法识别");
            }
            BufferedImage grey = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
            grey.getGraphics().drawImage(image, 0, 0, null);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(grey, "png", png);
            return StubServer.ok(server.saveFile("age-" + r.field("age") + "-" + made.incrementAndGet() + ".png", png.toByteArray()));
        });
    }
}
