package com.draravex.ciyuanlj.photo.builder;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.draravex.ciyuanlj.photo.callback.SelectCallback;
import com.draravex.ciyuanlj.photo.engine.ImageEngine;

/**
 * Holds one album or camera request. start only keeps the callback for now: no picking happens
 * yet, so the callback is never called.
 */
public class AlbumBuilder {
    final Activity activity;
    final Fragment fragment;
    final boolean isCamera;
    final boolean isShowCamera;
    final boolean isUseWidth;
    final ImageEngine imageEngine;
    int count = 1;
    boolean puzzleMenu;
    String fileProviderAuthority;
    SelectCallback callback;

    public AlbumBuilder(Activity activity, Fragment fragment, boolean isCamera, boolean isShowCamera,
                        boolean isUseWidth, ImageEngine imageEngine) {
        this.activity = activity;
        this.fragment = fragment;
        this.isCamera = isCamera;
        this.isShowCamera = isShowCamera;
        this.isUseWidth = isUseWidth;
        this.imageEngine = imageEngine;
    }

    public AlbumBuilder setPuzzleMenu(boolean puzzleMenu) {
        this.puzzleMenu = puzzleMenu;
        return this;
    }

    public AlbumBuilder setCount(int count) {
        this.count = count;
        return this;
    }

    public AlbumBuilder setFileProviderAuthority(String fileProviderAuthority) {
        this.fileProviderAuthority = fileProviderAuthority;
        return this;
    }

    public void start(SelectCallback callback) {
        this.callback = callback;
    }
}
