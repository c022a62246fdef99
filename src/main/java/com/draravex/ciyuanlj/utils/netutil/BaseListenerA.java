/*
 * Four-callback contract; BaseWResponse here is a type variable, not a class.
 */
package com.draravex.ciyuanlj.utils.netutil;

public interface BaseListenerA<BaseWResponse> {
    void onSuccess(BaseWResponse response);

    void onStatus(ErrorBean errorBean);

    void onError(Throwable throwable);

    void onComplete();
}
