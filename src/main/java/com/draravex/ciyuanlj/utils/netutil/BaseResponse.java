/*
 * Generic envelope for backend replies, with string status and message fields and three slots
 * typed T (result, ad and data).
 */
package com.draravex.ciyuanlj.utils.netutil;

public class BaseResponse<T> {
    public String status;
    public String message;
    public String msg;
    public String eno;
    public String res;
    public T result;

    public T ad;

    public T data;

    /**
     * Leaves out msg, eno, res and ad, so logged output never shows them.
     */
    @Override
    public String toString() {
        return "BaseResponse{" +
                "status='" + status + '\'' +
                ", message='" + message + '\'' +
                ", result=" + result +
                ", data=" + data +
                '}';
    }
}
