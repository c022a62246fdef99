/*
 * Carries a failure status and message. Its getters replace a null status with an empty string and
 * a null message with a default network-error message.
 */
package com.draravex.ciyuanlj.utils.netutil;

public class ErrorBean {
    private String message;
    private String status;

    public void setStatus(String status) {
        this.status = status;
    }
    public String getStatus() {
        return status == null ? "" : status;
    }
    public String getMessage() {
        return message == null ? "网络问题请退出重试" : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
