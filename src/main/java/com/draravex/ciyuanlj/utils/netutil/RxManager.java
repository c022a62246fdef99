package com.draravex.ciyuanlj.utils.netutil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class RxManager {
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    public void addObserver(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    /** Disposes the requests added so far; later ones can still be added. */
    public void clear() {
        compositeDisposable.clear();
    }
}
