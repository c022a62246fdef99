/*
 * Builds Glide RequestOptions presets for the image loaders. Each method creates a new instance on
 * every call, so changes one caller makes never reach another. All presets request RGB_565
 * decoding and skip the memory cache; they differ in placeholder and error images, disk caching
 * (NONE or AUTOMATIC) and corner or crop transformation.
 */
package com.draravex.ciyuanlj.utils.imageutil;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.draravex.ciyuanlj.R;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class MyOptions {
    /**
     * Rounds only the bottom corners with radius 16 and margin 0, with transparent placeholder and
     * error and no disk caching.
     */
    public static RequestOptions menuOptions() {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions = requestOptions.placeholder(R.color.translate)
                .error(R.color.translate)
                .format(DecodeFormat.PREFER_RGB_565)
                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
        ;
        requestOptions.transforms(new RoundedCornersTransformation(16,0, RoundedCornersTransformation.CornerType.BOTTOM));
        return requestOptions;
    }

    /**
     * Matches options() except that the placeholder is transparent colour rather than the loading
     * image.
     */
    public static RequestOptions itemOptions() {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions = requestOptions.placeholder(R.color.translate)
                .error(R.color.translate)
                .format(DecodeFormat.PREFER_RGB_565)
                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        ;
        requestOptions.transforms(new RoundedCornersTransformation(20,0, RoundedCornersTransformation.CornerType.ALL));
        return requestOptions;
    }


    /**
     * The loading image shows while pending, but failures show transparent colour rather than the
     * error image. AUTOMATIC lets Glide choose what to keep on disk.
     */
    public static RequestOptions options() {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions = requestOptions.placeholder(R.mipmap.ic_img_load)
                .error(R.color.translate)
                .format(DecodeFormat.PREFER_RGB_565)
                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        ;
        requestOptions.transforms(new RoundedCornersTransformation(20,0, RoundedCornersTransformation.CornerType.ALL));
        return requestOptions;
    }

    /**
     * Radius 60 on all corners; on a view 120 pixels across this makes the image fully round at
     * its edges.
     */
    public static RequestOptions syOptions() {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions = requestOptions.placeholder(R.mipmap.ic_img_load)
                .error(R.mipmap.ic_img_loaderror)
                .format(DecodeFormat.PREFER_RGB_565)
                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
        ;
        requestOptions.transforms(new RoundedCornersTransformation(60,0, RoundedCornersTransformation.CornerType.ALL));
        return requestOptions;
    }

    /**
     * Uses fitCenter instead of corners. The disk-cache call on its own line still changes this
     * same instance.
     */
    public static RequestOptions noCacheOptions() {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions = requestOptions.placeholder(R.mipmap.ic_img_load)
                .error(R.mipmap.ic_img_loaderror)
                .format(DecodeFormat.PREFER_RGB_565)
                .fitCenter().skipMemoryCache(true);
        requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
        return requestOptions;
    }

    /**
     * Crops to fill the view before rounding by 16, so the rounded corners sit on the visible
     * frame.
     */
    public static RequestOptions syImgOptions() {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions = requestOptions.placeholder(R.mipmap.ic_img_load)
                .error(R.mipmap.ic_img_loaderror)
                .format(DecodeFormat.PREFER_RGB_565)
                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        ;
        requestOptions.transforms(new CenterCrop(), new RoundedCorners(16));
        return requestOptions;
    }



    /**
     * Loading and error drawables differ from optionZj, and no transformation is set.
     */
    public static RequestOptions optionNoCorner() {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions = requestOptions.placeholder(R.mipmap.ic_img_load)
                .error(R.color.translate)
                .format(DecodeFormat.PREFER_RGB_565)
                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        return requestOptions;
    }
    /**
     * Transparent colour for both placeholder and error, so nothing visible shows before or after
     * a failed load.
     */
    public static RequestOptions optionZj() {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions = requestOptions.placeholder(R.color.translate)
                .error(R.color.translate)
                .format(DecodeFormat.PREFER_RGB_565)
                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        return requestOptions;
    }


    /**
     * Loading and error images with no transformation and no disk caching.
     */
    public static RequestOptions optiondef() {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions = requestOptions.placeholder(R.mipmap.ic_img_load)
                .error(R.mipmap.ic_img_loaderror)
                .format(DecodeFormat.PREFER_RGB_565)
                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        return requestOptions;
    }


}
