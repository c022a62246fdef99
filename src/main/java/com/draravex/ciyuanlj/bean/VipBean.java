/*
 * Holds membership state as two ints and the time_to string, with getters and setters; the ints
 * read 0 and time_to reads null until set.
 */
package com.draravex.ciyuanlj.bean;

public class VipBean {
    private int is_member;
    private String time_to;
    private int member_type;

    public int getIs_member() {
        return is_member;
    }

    public void setIs_member(int is_member) {
        this.is_member = is_member;
    }

    public String getTime_to() {
        return time_to;
    }

    public void setTime_to(String time_to) {
        this.time_to = time_to;
    }

    public int getMember_type() {
        return member_type;
    }

    public void setMember_type(int member_type) {
        this.member_type = member_type;
    }
}
