/*
 * Part of the server stand-in: AI drawing. get_hualang answers the gallery works of
 * stubs/data/hualang.json and serves their sample images. The drawing itself can't be had:
 * text_to_img answers a stand-in image, the uploaded photo with its colours inverted or, without a
 * photo, a plain image in a colour taken from the prompt; an empty prompt gets status 1002. Each
 * drawing spends one of the user's free uses of ai_huihua.
 */
package com.draravex.ciyuanlj.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class AiDrawEndpoints {
    private final AtomicInteger drawings = new AtomicInteger();

    AiDrawEndpoints(StubServer server) {
        server.route("api_aidraw/get_hualang", r -> {
            JSONArray works = JSON.parseArray(StubServer.data("hualang.json"));
            for (int i = 0; i < works.size(); i++) {
                JSONObject work = works.getJSONObject(i);
                for (String key : new String[]{"img_url", "img_url_suoluetu"}) {
                    try (InputStream in = StubServer.class.getResourceAsStream("/" + work.getString(key))) {
                        work.put(key, server.saveFile(work.getString(key), in.readAllBytes()));
                    }
                }
            }
            return StubServer.ok(works);
        });
        server.route("api_aidraw/text_to_img", r -> {
            String prompt = r.field("content");
            if (prompt.isEmpty()) {
                return StubServer.status("1002", "请输入画面描述");
            }
            byte[] photo = r.files.get("img");
            BufferedImage image;
            if (photo != null) {
                image = ImageIO.read(new ByteArrayInputStream(photo));
                for (int x = 0; x < image.getWidth(); x++) {
                    for (int y = 0; y < image.getHeight(); y++) {
                        image.setRGB(x, y, image.getRGB(x, y) ^ 0xFFFFFF);
                    }
                }
            } else {
                image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
                Graphics g = image.getGraphics();
                g.setColor(new Color(prompt.hashCode()));
                g.fillRect(0, 0, 256, 256);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            server.filters.useTrial(r.field("id_user"), "ai_huihua");
            return StubServer.ok(server.saveFile("huihua_" + drawings.incrementAndGet() + ".png", out.toByteArray()));
        });
    }
}
