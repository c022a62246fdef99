/*
 * Describes one banner entry as a set of text fields plus an int type code, and it can be written
 * with Java serialization. Each String getter maps null or "" to "", so callers can compare or
 * join the results without null checks. The field itself is left untouched, so a later set
 * replaces it directly.
 */
package com.draravex.ciyuanlj.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class BannerBean implements Serializable {

    private String uuid;
    private String title;
    private String litpic;
    private String content_url;
    /**
     * The three times are kept as raw strings and are not parsed or checked here, so whoever reads
     * them does any comparison or formatting.
     */
    private String create_time;
    private String time_from;
    private String time_to;
    /**
     * The order is stored as a string, and sorting it as text puts "10" before "9", so numeric
     * ordering needs parsing first.
     */
    private String order_num;
    /**
     * Unlike the text fields this has no fallback: an unset value reads as the int default 0,
     * which can't be told apart from an explicit 0.
     */
    private int banner_type;
    /**
     * app_action and app_action_ios are two separate strings, and nothing here derives one from
     * the other.
     */
    private String app_action;
    private String app_action_ios;


    public String getUuid() {
        if (TextUtils.isEmpty(uuid)) {
            return "";
        }
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTitle() {
        if (TextUtils.isEmpty(title)) {
            return "";
        }
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLitpic() {
        if (TextUtils.isEmpty(litpic)) {
            return "";
        }
        return litpic;
    }

    public void setLitpic(String litpic) {
        this.litpic = litpic;
    }

    public String getContent_url() {
        if (TextUtils.isEmpty(content_url)) {
            return "";
        }
        return content_url;
    }

    public void setContent_url(String content_url) {
        this.content_url = content_url;
    }

    public String getCreate_time() {
        if (TextUtils.isEmpty(create_time)) {
            return "";
        }
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getTime_from() {
        if (TextUtils.isEmpty(time_from)) {
            return "";
        }
        return time_from;
    }

    public void setTime_from(String time_from) {
        this.time_from = time_from;
    }

    public String getTime_to() {
        if (TextUtils.isEmpty(time_to)) {
            return "";
        }
        return time_to;
    }

    public void setTime_to(String time_to) {
        this.time_to = time_to;
    }

    public String getOrder_num() {
        if (TextUtils.isEmpty(order_num)) {
            return "";
        }
        return order_num;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public int getBanner_type() {
        return banner_type;
    }

    public void setBanner_type(int banner_type) {
        this.banner_type = banner_type;
    }

    public String getApp_action() {
        if (TextUtils.isEmpty(app_action)) {
            return "";
        }
        return app_action;
    }

    public void setApp_action(String app_action) {
        this.app_action = app_action;
    }

    public String getApp_action_ios() {
        if (TextUtils.isEmpty(app_action_ios)) {
            return "";
        }
        return app_action_ios;
    }

    public void setApp_action_ios(String app_action_ios) {
        this.app_action_ios = app_action_ios;
    }
}
