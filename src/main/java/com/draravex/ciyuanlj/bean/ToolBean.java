/*
 * Plain holder of three ints and a menu_name string, with getters and setters that store values as
 * given.
 */
package com.draravex.ciyuanlj.bean;

public class ToolBean {
    /**
     * The int fields read 0 until set; menu_name reads null.
     */
    private int image;
    private int image_type;
    private String menu_name;
    private int type;

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public int getImage_type() {
        return image_type;
    }

    public void setImage_type(int image_type) {
        this.image_type = image_type;
    }

    public String getMenu_name() {
        return menu_name;
    }

    public void setMenu_name(String menu_name) {
        this.menu_name = menu_name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
