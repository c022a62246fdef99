/*
 * Carries the options chosen for one tool run: type codes for hairstyle, expression, tool and
 * video category, a size code, an image path and a tool-specific id. It can be written with Java
 * serialization. The two strings come back as "" when null or empty, while the ints have no
 * fallback.
 */
package com.draravex.ciyuanlj.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class StyleBean implements Serializable {

    /**
     * fa_type, biaoqing_type and tool_type start at 0, a value none of their comments list, so 0
     * can only mean not chosen.
     */
    private int fa_type; // 1 热门发型
    private int biaoqing_type; // 1 少女 2 上班族 3 少年 4 可爱 5 ddung
    private int tool_type; // 功能类型 1是换图片换表情 2 图片主题单图 3是唱歌视频工具 4是漫画脸视频工具
    /**
     * Because this starts at 1, a new StyleBean reports the 9:16 size until setChicun changes it,
     * while every other int field starts at 0.
     */
    private int chicun = 1; // 尺寸 1 9:16 2 3:4 3 5:4 4 1:1
    private String img_path;//图片地址
    /**
     * The meaning of this one string depends on tool_type: it may be an expression tool id, a song
     * id or an original drawing id. Read tool_type before interpreting it.
     */
    private String attribute_01;//换图片换表情工具id 唱歌视频音乐id或者漫画脸原画id
    /**
     * An unset value reads as 0, below the 1 to 9 range the comment lists.
     */
    private int tool_manhua_type; // 功能类型 1争霸赛视频工具 2 民族视频工具 3装逼必备视频工具 4领导集团视频工具
  //5 黑马视频工具 6变老视频工具 7 逆袭视频工具 8网红现象视频工具 9 财富视频工具

    public int getFa_type() {
        return fa_type;
    }

    public void setFa_type(int fa_type) {
        this.fa_type = fa_type;
    }

    public int getBiaoqing_type() {
        return biaoqing_type;
    }

    public void setBiaoqing_type(int biaoqing_type) {
        this.biaoqing_type = biaoqing_type;
    }

    public int getChicun() {
        return chicun;
    }

    public void setChicun(int chicun) {
        this.chicun = chicun;
    }

    public int getTool_type() {
        return tool_type;
    }

    public void setTool_type(int tool_type) {
        this.tool_type = tool_type;
    }

    public String getImg_path() {
        if (TextUtils.isEmpty(img_path)){
            return "";
        }
        return img_path;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }

    public String getAttribute_01() {
        if (TextUtils.isEmpty(attribute_01)){
            return "";
        }
        return attribute_01;
    }

    public void setAttribute_01(String attribute_01) {
        this.attribute_01 = attribute_01;
    }

    public int getTool_manhua_type() {
        return tool_manhua_type;
    }

    public void setTool_manhua_type(int tool_manhua_type) {
        this.tool_manhua_type = tool_manhua_type;
    }
}
