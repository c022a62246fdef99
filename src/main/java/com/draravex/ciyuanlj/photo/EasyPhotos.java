package com.draravex.ciyuanlj.photo;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.draravex.ciyuanlj.photo.builder.AlbumBuilder;
import com.draravex.ciyuanlj.photo.engine.ImageEngine;

public class EasyPhotos {

    public static AlbumBuilder createAlbum(Activity activity, boolean isShowCamera, boolean isUseWidth,
                                           ImageEngine imageEngine) {
        return new AlbumBuilder(activity, null, false, isShowCamera, isUseWidth, imageEngine);
    }

    public static AlbumBuilder createAlbum(Fragment fragment, boolean isShowCamera, boolean isUseWidth,
                                           ImageEngine imageEngine) {
        return new AlbumBuilder(null, fragment, false, isShowCamera, isUseWidth, imageEngine);
    }

    public static AlbumBuilder createCamera(Activity activity, boolean isUseWidth) {
        return new AlbumBuilder(activity, null, true, true, isUseWidth, null);
    }
}
