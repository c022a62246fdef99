/*
 * Part of the server stand-in: cut-out. get_koutu_type (type "0": the template gallery's categories,
 * "1": the editor's background categories) and get_koutu_img_by_type (by type_id, "009" the cover
 * templates) answer stubs/data/koutu.json and serve the images it names. Segmentation can't be had:
 * change_imgs img_people_koutu / img_koutu take the photo (uploaded as "img", or named by "img_url"
 * among this server's files) and answer a PNG of it with everything outside its inscribed ellipse
 * made transparent.
 */
package com.draravex.ciyuanlj.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class KoutuEndpoints {
    private final AtomicInteger made = new AtomicInteger();

    KoutuEndpoints(StubServer server) {
        server.route("api_lvjing/get_koutu_type", r -> list(server, "types", r.field("type")));
        server.route("api_lvjing/get_koutu_img_by_type", r -> list(server, "images", r.field("type_id")));
        StubServer.Endpoint cutOut = r -> {
            BufferedImage photo = photo(server, r);
            if (photo == null) {
                return StubServer.status("1002", "图片无法识别");
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(cutOut(photo), "png", png);
            return StubServer.ok(server.saveFile("koutu-" + made.incrementAndGet() + ".png", png.toByteArray()));
        };
        server.action("img_people_koutu", cutOut);
        server.action("img_koutu", cutOut);
    }

    /** The stand-in's person: the photo inside its inscribed ellipse, transparent outside it. */
    static BufferedImage cutOut(BufferedImage photo) {
        int w = photo.getWidth(), h = photo.getHeight();
        BufferedImage cut = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                double dx = (x + 0.5) / w - 0.5, dy = (y + 0.5) / h - 0.5;
                if (dx * dx + dy * dy <= 0.25) {
                    cut.setRGB(x, y, photo.getRGB(x, y) | 0xFF000000);
                }
            }
        }
        return cut;
    }

    private static Object list(StubServer server, String group, String key) throws IOException {
        JSONArray items = JSON.parseObject(StubServer.data("koutu.json")).getJSONObject(group).getJSONArray(key);
        if (items == null) {
            return StubServer.status("1002", "没有该分类");
        }
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            for (String field : item.keySet()) {
                String name = item.getString(field);
                if (field.endsWith("_url") && !name.isEmpty()) {
                    try (InputStream in = StubServer.class.getResourceAsStream("/" + name)) {
                        item.put(field, server.saveFile(name, in.readAllBytes()));
                    }
                }
            }
        }
        return StubServer.ok(items);
    }

    private static BufferedImage photo(StubServer server, StubServer.Request r) throws IOException {
        String url = r.field("img_url");
        if (url.isEmpty()) {
            return ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(r.field("img"))));
        }
        File file = new File(server.fileDir, url.substring(url.lastIndexOf('/') + 1));
        return url.startsWith(server.url() + "files/") && file.isFile() ? ImageIO.read(file) : null;
    }
}
