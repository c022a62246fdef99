/*
 * Describes one priced plan: coupon and price strings, remaining-time fields, flags, and a list of
 * notice strings. The getters for original_money, zhekou_money, desc and guige_name store "0" into
 * an empty field on first read. getCoupon_money returns "0" without storing it. The remaining-time
 * fields are set independently, and nothing here derives one from another.
 */
package com.draravex.ciyuanlj.bean;

import android.text.TextUtils;

import java.util.List;

public class PayBean {

    private String coupon_money;//优惠券面额 等于0则未使用价格面板使用优惠券功能
    private int is_forever;//是否是永久
    private int vip_days_yu; //积分永久到期 剩余 天数
    private int yu_time_days; //积分到期 剩余 天
    private int yu_time_hour; //积分到期 剩余 时
    private int yu_time_minute; //积分到期 剩余 分
    private int yu_time_second; //积分到期 剩余 秒
    /**
     * As an int, this total holds at most 2147483647 seconds, roughly 24855 days. A larger total
     * overflows to a negative value, which would sort below any valid total.
     */
    private int yu_time_second_total;  //积分到期 剩余 总秒 用于做列表排序
    private int days; //积分到期 自动返回的 天
    private int is_tuijian; // 是否是推荐
    private List<String> tishiList; //提示列表
    private String original_money; //原价
    private String zhekou_money; //折扣价
    private String desc; // 描述 如钻石会员
    private String guige_name; // vip4,vip1

    public int getYu_time_second_total() {
        return yu_time_second_total;
    }

    public void setYu_time_second_total(int yu_time_second_total) {
        this.yu_time_second_total = yu_time_second_total;
    }

    public String getCoupon_money() {
        // Both an unset field and an explicit "0" read as "0", which the field comment treats as
        // no coupon.
        if (TextUtils.isEmpty(coupon_money)) {
            return "0";
        }
        return coupon_money;
    }

    public void setCoupon_money(String coupon_money) {
        this.coupon_money = coupon_money;
    }

    /**
     * is_forever and is_tuijian are int flags with no fallback, so an unset value reads as 0.
     */
    public int getIs_forever() {
        return is_forever;
    }

    public void setIs_forever(int is_forever) {
        this.is_forever = is_forever;
    }

    public int getVip_days_yu() {
        return vip_days_yu;
    }

    public void setVip_days_yu(int vip_days_yu) {
        this.vip_days_yu = vip_days_yu;
    }

    public int getYu_time_days() {
        return yu_time_days;
    }

    public void setYu_time_days(int yu_time_days) {
        this.yu_time_days = yu_time_days;
    }

    public int getYu_time_hour() {
        return yu_time_hour;
    }

    public void setYu_time_hour(int yu_time_hour) {
        this.yu_time_hour = yu_time_hour;
    }

    public int getYu_time_minute() {
        return yu_time_minute;
    }

    public void setYu_time_minute(int yu_time_minute) {
        this.yu_time_minute = yu_time_minute;
    }

    public int getYu_time_second() {
        return yu_time_second;
    }

    public void setYu_time_second(int yu_time_second) {
        this.yu_time_second = yu_time_second;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getIs_tuijian() {
        return is_tuijian;
    }

    public void setIs_tuijian(int is_tuijian) {
        this.is_tuijian = is_tuijian;
    }

    /**
     * Unlike the other getters, this one has no fallback and returns null when no list was set, so
     * callers must check for null before iterating.
     */
    public List<String> getTishiList() {
        return tishiList;
    }

    public void setTishiList(List<String> tishiList) {
        this.tishiList = tishiList;
    }

    public String getOriginal_money() {
        // The "0" fallback is written into the field, so later reads return a stored "0" even
        // though no value was ever set. The desc, guige_name and zhekou_money getters behave the
        // same way.
        if (TextUtils.isEmpty(original_money)) {
            original_money = "0";
        }
        return original_money;
    }

    public void setOriginal_money(String original_money) {
        this.original_money = original_money;
    }

    public String getZhekou_money() {
        if (TextUtils.isEmpty(zhekou_money)) {
            zhekou_money = "0";
        }
        return zhekou_money;
    }

    public void setZhekou_money(String zhekou_money) {
        this.zhekou_money = zhekou_money;
    }

    public String getDesc() {
        // The fallback here is "0", not "", so an absent description reads as "0".
        if (TextUtils.isEmpty(desc)) {
            desc = "0";
        }
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getGuige_name() {
        if (TextUtils.isEmpty(guige_name)) {
            guige_name = "0";
        }
        return guige_name;
    }

    public void setGuige_name(String guige_name) {
        this.guige_name = guige_name;
    }
}
