package com.draravex.ciyuanlj.photo.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Loads the album thumbnails for the picker.
 */
public interface ImageEngine {
    /**
     * uri is a file Uri. imageView may be a reused grid cell still showing an earlier photo.
     */
    void loadPhoto(Context context, Uri uri, ImageView imageView);
}
