/*
 * Holds four user strings, id_user, nick_name, phone and wechat_photo, with plain getters and
 * setters. Each reads null until set, and nothing is checked on the way in.
 */
package com.draravex.ciyuanlj.bean;

public class UserBean {
    private String id_user;
    private String nick_name;
    private String phone;
    private String wechat_photo;

    public String getId_user() {
        return id_user;
    }

    public void setId_user(String id_user) {
        this.id_user = id_user;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWechat_photo() {
        return wechat_photo;
    }

    public void setWechat_photo(String wechat_photo) {
        this.wechat_photo = wechat_photo;
    }
}
