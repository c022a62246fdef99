/*
 * Receives the picker's answer: onResult with the picked photos and an original flag, or onCancel.
 */
package com.draravex.ciyuanlj.photo.callback;

import com.draravex.ciyuanlj.photo.models.album.entity.Photo;

import java.util.ArrayList;

public abstract class SelectCallback {
    public abstract void onResult(ArrayList<Photo> photos, boolean isOriginal);

    public abstract void onCancel();
}
