package com.draravex.ciyuanlj.photo.builder;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.draravex.ciyuanlj.photo.callback.SelectCallback;
import com.draravex.ciyuanlj.photo.engine.ImageEngine;
import com.draravex.ciyuanlj.photo.ui.EasyPhotosActivity;

/**
 * Holds one album or camera request. start opens EasyPhotosActivity, which takes the request from
 * pending and answers the callback itself, so the caller's onActivityResult is not involved.
 */
public class AlbumBuilder {
    /** The request EasyPhotosActivity is serving. */
    public static AlbumBuilder pending;

    final Activity activity;
    final Fragment fragment;
    public final boolean isCamera;
    public final ImageEngine imageEngine;
    public String fileProviderAuthority;
    public SelectCallback callback;

    public AlbumBuilder(Activity activity, Fragment fragment, boolean isCamera, ImageEngine imageEngine) {
        this.activity = activity;
        this.fragment = fragment;
        this.isCamera = isCamera;
        this.imageEngine = imageEngine;
    }

    /** Only the album's one-tap single pick exists, so there is no puzzle menu. */
    public AlbumBuilder setPuzzleMenu(boolean puzzleMenu) {
        return this;
    }

    /** One tap picks one photo; every caller asks for one. */
    public AlbumBuilder setCount(int count) {
        return this;
    }

    public AlbumBuilder setFileProviderAuthority(String fileProviderAuthority) {
        this.fileProviderAuthority = fileProviderAuthority;
        return this;
    }

    public void start(SelectCallback callback) {
        this.callback = callback;
        // Only one request is served at a time: a second start before the first answers replaces
        // pending.
        pending = this;
        // activity is used when it is set; otherwise requireActivity throws if the fragment is
        // detached.
        Activity host = activity != null ? activity : fragment.requireActivity();
        host.startActivity(new Intent(host, EasyPhotosActivity.class));
    }
}
