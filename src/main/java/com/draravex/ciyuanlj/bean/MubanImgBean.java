/*
 * Describes one single-image or template item: an int type code and eight strings for an action
 * name, ids and image addresses. It can be written with Java serialization. Each String getter
 * turns null or "" into "" without changing the field.
 */
package com.draravex.ciyuanlj.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class MubanImgBean implements Serializable {

    /**
     * uuid : 50000022
     * type : 1
     * suoluetu_url : f61c5d8a-cd04-5cbf-aef4-7edc7530d905.jpg
     * type:0  单图 ； 1 模板
     */

    private String action_name_android;
    /**
     * By the note above, 0 means a single image and 1 a template. An unset int reads as 0, so any
     * check on this value treats an item whose type was never set as a single image.
     */
    private int type;
    private String user_img;
    private String uuid;
    private String shili_img_url;
    /**
     * The example, thumbnail, background and foreground addresses each have their own setter and
     * none is derived from another. Changing one leaves the others as they were.
     */
    private String suoluetu_url;
    private String bg_img_url;
    private String fg_img_url;
    /**
     * color_value is stored as text with no format check, and an unset value reads as "", so
     * parsing it as a color must allow for an empty string.
     */
    private String color_value;



    /**
     * Returns "" when no action name is set, so an empty result is the only sign that no action
     * was given.
     */
    public String getAction_name_android() {
        if (TextUtils.isEmpty(action_name_android)) {
            return "";
        }
        return action_name_android;
    }

    public void setAction_name_android(String action_name_android) {
        this.action_name_android = action_name_android;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * user_img is kept apart from the template's own image addresses and is read the same way, as
     * "" when unset.
     */
    public String getUser_img() {
        if (TextUtils.isEmpty(user_img)) {
            return "";
        }
        return user_img;
    }

    public void setUser_img(String user_img) {
        this.user_img = user_img;
    }

    public String getUuid() {
        if (TextUtils.isEmpty(uuid)) {
            return "";
        }
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getShili_img_url() {
        if (TextUtils.isEmpty(shili_img_url)) {
            return "";
        }
        return shili_img_url;
    }

    public void setShili_img_url(String shili_img_url) {
        this.shili_img_url = shili_img_url;
    }

    public String getSuoluetu_url() {
        if (TextUtils.isEmpty(suoluetu_url)) {
            return "";
        }
        return suoluetu_url;
    }

    public void setSuoluetu_url(String suoluetu_url) {
        this.suoluetu_url = suoluetu_url;
    }

    public String getBg_img_url() {
        if (TextUtils.isEmpty(bg_img_url)) {
            return "";
        }
        return bg_img_url;
    }

    public void setBg_img_url(String bg_img_url) {
        this.bg_img_url = bg_img_url;
    }

    public String getFg_img_url() {
        if (TextUtils.isEmpty(fg_img_url)) {
            return "";
        }
        return fg_img_url;
    }

    public void setFg_img_url(String fg_img_url) {
        this.fg_img_url = fg_img_url;
    }

    public String getColor_value() {
        if (TextUtils.isEmpty(color_value)) {
            return "";
        }
        return color_value;
    }

    public void setColor_value(String color_value) {
        this.color_value = color_value;
    }
}
