package com.draravex.ciyuanlj.photo.models.album.entity;

/**
 * One picked image. path is an absolute file path.
 */
public class Photo {
    /**
     * Set from File.getAbsolutePath when the photo is picked.
     */
    public String path;
}
