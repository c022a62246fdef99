package com.draravex.ciyuanlj.utils.netutil;

import android.util.Log;

/**
 * onSuccess and onStatus are left to each request; errors are only logged.
 */
public abstract class RxObserverListener<T> implements BaseObserverListener<T> {

    @Override
    public void onError(Throwable t) {
        Log.e("ciyuanlj", "请求错误: " + t);
    }

    @Override
    public void onComplete() {
    }
}
