package com.draravex.ciyuanlj.photo;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.draravex.ciyuanlj.photo.builder.AlbumBuilder;
import com.draravex.ciyuanlj.photo.engine.ImageEngine;

/**
 * The photo picker: createAlbum shows the device's photos (DCIM and Pictures, newest first) and one
 * tap picks; createCamera asks the camera app for a new photo through the FileProvider. The callback
 * gets the absolute file path on the main thread. isShowCamera and isUseWidth are not used.
 */
public class EasyPhotos {

    public static AlbumBuilder createAlbum(Activity activity, boolean isShowCamera, boolean isUseWidth,
                                           ImageEngine imageEngine) {
        return new AlbumBuilder(activity, null, false, imageEngine);
    }

    public static AlbumBuilder createAlbum(Fragment fragment, boolean isShowCamera, boolean isUseWidth,
                                           ImageEngine imageEngine) {
        // The fragment's activity is looked up only in start, so the fragment must be attached by
        // then.
        return new AlbumBuilder(null, fragment, false, imageEngine);
    }

    public static AlbumBuilder createCamera(Activity activity, boolean isUseWidth) {
        // Camera requests need setFileProviderAuthority before start; no image engine is used.
        return new AlbumBuilder(activity, null, true, null);
    }
}
