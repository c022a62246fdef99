/*
 * Generic callback set for a request's payload, an ErrorBean failure, a thrown error and
 * completion.
 */
package com.draravex.ciyuanlj.utils.netutil;

public interface BaseObserverListener<T> {
    //请求成功的回调
    void onSuccess(T t);
    //请求失败的回调
    void onStatus(ErrorBean errorBean);
    //请求错误的回调
    void onError(Throwable t);
    //请求完成的回调
    void onComplete();
}
