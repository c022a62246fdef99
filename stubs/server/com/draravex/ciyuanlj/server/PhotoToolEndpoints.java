/*
 * Part of the server stand-in: the AI photo tools of part 2. get_gongneng_by_type answers a type's
 * options from stubs/data/gongneng.json, each with an icon and a sample drawn in the option's colour
 * and served under /files/. Colorizing (img_shangse), the opposite sex (change_gender) and the
 * change_imgs action types old_img_xiufu, faxing_bianji and biaoqing_bianji need an AI that can't be
 * had: their result is the uploaded image decoded and re-encoded as PNG. get_zhengjian does what
 * needs no AI for real: the middle of the photo at the ID photo's aspect ratio, scaled to the chosen
 * size in pixels; the person is taken as the cut-out stand-in takes it (KoutuEndpoints.cutOut: inside
 * the inscribed ellipse) and set on the chosen option's background colour. Each result spends one
 * of the user's free uses of that feature (the trial counter of FilterEndpoints).
 */
package com.draravex.ciyuanlj.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class PhotoToolEndpoints {
    /** get_zhengjian's size: 1 one inch, 2 two inches, in pixels. */
    private static final Map<String, int[]> SIZES = new HashMap<>();

    static {
        SIZES.put("1", new int[]{295, 413});
        SIZES.put("2", new int[]{413, 579});
    }

    private final StubServer server;
    private final AtomicInteger made = new AtomicInteger();

    PhotoToolEndpoints(StubServer server) throws IOException {
        this.server = server;
        JSONObject options = JSON.parseObject(StubServer.data("gongneng.json"));
        server.route("api_lvjing/get_gongneng_by_type", r -> {
            JSONArray list = options.getJSONArray(r.field("type"));
            if (list == null) {
                return StubServer.status("1002", "未知类型");
            }
            JSONArray answer = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                JSONObject option = list.getJSONObject(i);
                Color color = Color.decode(option.getString("color"));
                String name = r.field("type") + i;
                JSONObject item = new JSONObject();
                item.put("name", option.getString("name"));
                item.put("type_name", r.field("type"));
                item.put("action_value", option.getIntValue("action_value"));
                item.put("small_url", server.saveFile(name + "-icon.png", png(solid(90, 90, color))));
                item.put("shili_img_url", server.saveFile(name + "-sample.png", png(solid(300, 420, color))));
                answer.add(item);
            }
            return StubServer.ok(answer);
        });
        server.route("api_lvjing/img_shangse", r -> result(r, decode(r), "黑白上色", "shangse"));
        server.route("api_lvjing/change_gender", r -> result(r, decode(r), "颜值变性", "gender"));
        server.action("old_img_xiufu", r -> result(r, decode(r), "照片修复", "xiufu"));
        server.action("faxing_bianji", r -> result(r, decode(r), "一键换发型", "faxing"));
        server.action("biaoqing_bianji", r -> result(r, decode(r), "表情包制作", "biaoqing"));
        server.route("api_lvjing/get_zhengjian", r -> {
            int[] size = SIZES.get(r.field("size"));
            byte[] photo = r.files.get("img");
            BufferedImage image = photo == null ? null : ImageIO.read(new ByteArrayInputStream(photo));
            Color background = null;
            for (Object option : options.getJSONArray("zhengjian")) {
                if (r.field("color").equals(((JSONObject) option).getString("action_value"))) {
                    background = Color.decode(((JSONObject) option).getString("color"));
                }
            }
            if (size == null || image == null || background == null) {
                return StubServer.status("1002", "图片、尺寸或底色错误");
            }
            int w = Math.min(image.getWidth(), image.getHeight() * size[0] / size[1]);
            int h = Math.min(image.getHeight(), image.getWidth() * size[1] / size[0]);
            int x = (image.getWidth() - w) / 2;
            int y = (image.getHeight() - h) / 2;
            BufferedImage crop = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
            Graphics2D g = crop.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(image, 0, 0, size[0], size[1], x, y, x + w, y + h, null);
            g.dispose();
            BufferedImage out = solid(size[0], size[1], background);
            g = out.createGraphics();
            g.drawImage(KoutuEndpoints.cutOut(crop), 0, 0, null);
            g.dispose();
            return result(r, out, "证件照", "zhengjian");
        });
    }

    private static BufferedImage decode(StubServer.Request r) throws IOException {
        return ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(r.field("img"))));
    }

    /** Stores the result image, spends a free use of the feature (useName) and answers the result's URL. */
    private Object result(StubServer.Request r, BufferedImage image, String useName, String name) throws IOException {
        if (image == null) {
            return StubServer.status("1002", "图片无法识别");
        }
        server.filters.useTrial(r.field("id_user"), useName);
        return StubServer.ok(server.saveFile(name + "-" + made.incrementAndGet() + ".png", png(image)));
    }

    private static BufferedImage solid(int width, int height, Color color) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        return image;
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
