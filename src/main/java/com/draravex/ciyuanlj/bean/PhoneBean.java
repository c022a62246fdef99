/*
 * Holds five device strings: IP address, OS, model, vendor and CPU, as listed in the note above.
 * Each getter turns null or "" into "", so a reader can build a request or display line from them
 * without null checks. The cost is that an unset field can't be told apart from one set to "".
 */
package com.draravex.ciyuanlj.bean;

import android.text.TextUtils;

public class PhoneBean {
      /*
        "phone_ip":"",		//ip地址
		"phone_os":"",		//系统
		"phone_model":"",	//型号
		"phone_vendor":"",	//广商
		"phone_cpu":"",		//CPU
     */

    private String phone_ip;
    private String phone_os;
    private String phone_model;
    private String phone_vendor;
    private String phone_cpu;

    /**
     * Values are stored as given and nothing here checks that phone_ip is a well-formed address; a
     * value such as "abc" is kept and returned unchanged.
     */
    public String getPhone_ip() {
        if (TextUtils.isEmpty(phone_ip)){
            return "";
        }
        return phone_ip;
    }

    public void setPhone_ip(String phone_ip) {
        this.phone_ip = phone_ip;
    }

    public String getPhone_os() {
        if (TextUtils.isEmpty(phone_os)){
            return "";
        }
        return phone_os;
    }

    public void setPhone_os(String phone_os) {
        this.phone_os = phone_os;
    }

    public String getPhone_model() {
        if (TextUtils.isEmpty(phone_model)){
            return "";
        }
        return phone_model;
    }

    public void setPhone_model(String phone_model) {
        this.phone_model = phone_model;
    }

    public String getPhone_vendor() {
        if (TextUtils.isEmpty(phone_vendor)){
            return "";
        }
        return phone_vendor;
    }

    public void setPhone_vendor(String phone_vendor) {
        this.phone_vendor = phone_vendor;
    }

    /**
     * Like the other four getters, this one reads an unset CPU as "", never null.
     */
    public String getPhone_cpu() {
        if (TextUtils.isEmpty(phone_cpu)){
            return "";
        }
        return phone_cpu;
    }

    public void setPhone_cpu(String phone_cpu) {
        this.phone_cpu = phone_cpu;
    }
}
