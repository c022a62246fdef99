/*
 * Part of the server stand-in: the age filter change_age (its options are the "shiguang" list of
 * stubs/data/gongneng.json, served by PhotoToolEndpoints). The AI ageing can't be had: the result is
 * the uploaded photo decoded and redrawn in grey, one step lighter for each year under 40 and darker
 * for each year over, stored and served under /files/; an age that is not one of the options is
 * refused. Each result spends one of the user's free uses of 时光滤镜.
 */
package com.draravex.ciyuanlj.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class AgeEndpoints {
    private final AtomicInteger made = new AtomicInteger();

    AgeEndpoints(final StubServer server) throws IOException {
        JSONArray ages = JSON.parseObject(StubServer.data("gongneng.json")).getJSONArray("shiguang");
        server.route("api_lvjing/change_age", r -> {
            if (ages.stream().noneMatch(o -> r.field("age").equals(((JSONObject) o).getString("action_value")))) {
                return StubServer.status("1002", "不支持的年龄");
            }
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(r.field("img"))));
            if (image == null) {
                return StubServer.status("1002", "图片无法识别");
            }
            BufferedImage grey = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
            grey.getGraphics().drawImage(image, 0, 0, null);
            new RescaleOp(1f, 40 - Integer.parseInt(r.field("age")), null).filter(grey, grey);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(grey, "png", png);
            server.filters.useTrial(r.field("id_user"), "时光滤镜");
            return StubServer.ok(server.saveFile("age-" + r.field("age") + "-" + made.incrementAndGet() + ".png", png.toByteArray()));
        });
    }
}
