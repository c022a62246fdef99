/*
 * Holds one template's name, full image file name and small image file name. Each is read through
 * a getter that turns null or "" into "" without changing the stored field.
 */
package com.draravex.ciyuanlj.bean;

import android.text.TextUtils;

public class FaXItemBean {


    /**
     * template_name : 少女发型1
     * template_url : 400000_10_1.png
     * small_url : 400000_10_1.png
     */

    private String template_name;
    private String template_url;
    private String small_url;

    public String getTemplate_name() {
        if (TextUtils.isEmpty(template_name)) {
            return "";
        }
        return template_name;
    }

    public void setTemplate_name(String template_name) {
        this.template_name = template_name;
    }

    /**
     * The sample above shows template_url and small_url holding the same file name, and nothing
     * here requires them to differ or derives one from the other.
     */
    public String getTemplate_url() {
        if (TextUtils.isEmpty(template_url)) {
            return "";
        }
        return template_url;
    }

    public void setTemplate_url(String template_url) {
        this.template_url = template_url;
    }

    public String getSmall_url() {
        if (TextUtils.isEmpty(small_url)) {
            return "";
        }
        return small_url;
    }

    public void setSmall_url(String small_url) {
        this.small_url = small_url;
    }
}
