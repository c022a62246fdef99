/*
 * Holds one option from a server list as four strings and an int, with plain getters and setters.
 * OldYoungActivity builds its option strip from a list of these and reads action_value when one is
 * tapped.
 */
package com.draravex.ciyuanlj.bean;

public class TypeBean {
    private String name;
    private String type_name;
    private String small_url;
    private String shili_img_url;
    /**
     * uploadAge sends this as the age field; it reads 0 until set.
     */
    private int action_value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getSmall_url() {
        return small_url;
    }

    public void setSmall_url(String small_url) {
        this.small_url = small_url;
    }

    public String getShili_img_url() {
        return shili_img_url;
    }

    public void setShili_img_url(String shili_img_url) {
        this.shili_img_url = shili_img_url;
    }

    public int getAction_value() {
        return action_value;
    }

    public void setAction_value(int action_value) {
        this.action_value = action_value;
    }
}
