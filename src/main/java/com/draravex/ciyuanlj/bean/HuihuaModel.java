/*
 * Stores the settings and results of one generated image as eight strings, and it can be written
 * with Java serialization. Each field is public and also has a getter that turns null or "" into
 * "". Code that reads a field directly sees null where the getter would give "". Setters store
 * values exactly as given.
 */
package com.draravex.ciyuanlj.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class HuihuaModel implements Serializable {

    /**
     *     show_text: '', // 用来判断是喇叭播放文案还是自动播放列表的 ,空表示是自动播放列表，喇叭播放显示文案
     *     style: '', // 单图风格
     *     resolution: '', //尺寸
     *     type_id: '', //单图分类uuid
     *
     *     user_name: '',//生成立即生成名字
     *     prompt: '',// ai绘图自定义 文案，用来重新生成的时候复制内容
     *     img_url: '', //变装原图地址
     *     img_url_suoluetu: '', //变装生成完成的缩略图地址
     */

    public String show_text;
    public String style;
    public String resolution;
    public String type_id;
    public String user_name;
    public String prompt;
    public String img_url;
    public String img_url_suoluetu;

    /**
     * Per the note above, an empty show_text selects the auto-play list. Because this getter
     * reports both null and "" as "", callers can test it with isEmpty without a separate null
     * check.
     */
    public String getShow_text() {
        if (TextUtils.isEmpty(show_text)) {
            return "";
        }
        return show_text;
    }

    public void setShow_text(String show_text) {
        this.show_text = show_text;
    }

    public String getStyle() {
        if (TextUtils.isEmpty(style)) {
            return "";
        }
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    /**
     * resolution and style are free strings, and nothing here checks them against a fixed set of
     * values.
     */
    public String getResolution() {
        if (TextUtils.isEmpty(resolution)) {
            return "";
        }
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getType_id() {
        if (TextUtils.isEmpty(type_id)) {
            return "";
        }
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getUser_name() {
        if (TextUtils.isEmpty(user_name)) {
            return "";
        }
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    /**
     * prompt is kept so that a regenerate step can copy it. An unset prompt comes back as "", not
     * null, so the copied text is empty rather than missing.
     */
    public String getPrompt() {
        if (TextUtils.isEmpty(prompt)) {
            return "";
        }
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    /**
     * img_url and img_url_suoluetu are independent: setting the original image neither clears nor
     * updates the thumbnail, so each must be set on its own.
     */
    public String getImg_url() {
        if (TextUtils.isEmpty(img_url)) {
            return "";
        }
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getImg_url_suoluetu() {
        if (TextUtils.isEmpty(img_url_suoluetu)) {
            return "";
        }
        return img_url_suoluetu;
    }

    public void setImg_url_suoluetu(String img_url_suoluetu) {
        this.img_url_suoluetu = img_url_suoluetu;
    }
}
