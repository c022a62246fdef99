/*
 * Holds two int settings, an open flag and a free count, with no fallbacks; both read as 0 until
 * set.
 */
package com.draravex.ciyuanlj.bean;

public class FreeBean {
    /**
     * is_shiyong_open : 1
     * free_num : 5
     */

    private int is_shiyong_open;
    private int free_num;

    /**
     * The getters report whatever was stored, so a 0 here may be either unset or sent; the sample
     * above uses 1 for the flag and 5 for the count.
     */
    public int getIs_shiyong_open() {
        return is_shiyong_open;
    }

    public void setIs_shiyong_open(int is_shiyong_open) {
        this.is_shiyong_open = is_shiyong_open;
    }

    public int getFree_num() {
        return free_num;
    }

    public void setFree_num(int free_num) {
        this.free_num = free_num;
    }
}
