// Stand-in for the Qiyu (网易七鱼) customer-service SDK, which is not served; it records requests and shows nothing.
package com.qiyukf.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
