/*
 * Holds one sticker entry: an int id, an int type code and two optional image resource numbers. It
 * can be written with Java serialization.
 */
package com.draravex.ciyuanlj.bean;

import java.io.Serializable;

public class TieZhiAllBean implements Serializable {

    private int tieId;
    private Integer tieImg;
    private Integer tanImg;
    /**
     * An unset int reads as 0, and 0 marks the hot type, so a sticker whose type was never set
     * counts as hot.
     */
    private int tieType; //0为热门贴纸



    /**
     * tanImg and tieImg are boxed and stay null until set, and unboxing null throws
     * NullPointerException.
     */
    public Integer getTanImg() {
        return tanImg;
    }

    public void setTanImg(Integer tanImg) {
        this.tanImg = tanImg;
    }

    public int getTieType() {
        return tieType;
    }

    public void setTieType(int tieType) {
        this.tieType = tieType;
    }

    public int getTieId() {
        return tieId;
    }

    public void setTieId(int tieId) {
        this.tieId = tieId;
    }

    public Integer getTieImg() {
        return tieImg;
    }

    public void setTieImg(Integer tieImg) {
        this.tieImg = tieImg;
    }
}
