/*
 * Loads images into ImageView targets through Glide and prepares local image files for upload.
 * Each loader builds one Glide request from a context, a source (a URL string or an Integer
 * resource id), a RequestOptions preset and the target view. Most presets come from MyOptions; the
 * GIF loaders use presets built in this class. Separately, getimage decodes a file at a reduced
 * sample size, turns it upright with changeImageLocate and hands it to compressImage, which writes
 * a JPEG and returns its path. encodeFile turns a whole file into a Base64 string.
 */
package com.draravex.ciyuanlj.utils.imageutil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.utils.baseutil.LogUtil;
import com.draravex.ciyuanlj.utils.screenutil.DensityUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.apache.commons.io.FileUtils;
import org.apache.commons.codec.binary.Base64;

public class ImageUtil {
    /**
     * Glide.with(Activity) ties the request to that activity's lifecycle, so it pauses and is
     * cleared with the activity. The transforms call on the builder replaces the 20-pixel corner
     * transformation in options(), so only the radius computed by DensityUtil.dip2px(c, dp) takes
     * effect.
     */
    public static void loadRoundImg(final Activity c, String imgUrl, ImageView img, int dp) {
        RequestOptions requestOptions = MyOptions.options();
        Glide.with(c)
                .asDrawable()
                .apply(requestOptions)
                .load(imgUrl)
                .transforms(new RoundedCornersTransformation(DensityUtil.dip2px(c, dp), 0, RoundedCornersTransformation.CornerType.ALL))
                .into(img);
    }
    /**
     * Same chain as the Activity overload; Glide scopes the request by whatever kind of context is
     * passed.
     */
    public static void loadRoundImg(Context contex, String imgUrl, ImageView img, int dp) {
        RequestOptions requestOptions = MyOptions.options();
        Glide.with(contex)
                .asDrawable()
                .apply(requestOptions)
                .load(imgUrl)
                .transforms(new RoundedCornersTransformation(DensityUtil.dip2px(contex, dp), 0, RoundedCornersTransformation.CornerType.ALL))
                .into(img);
    }

    /**
     * syOptions rounds all corners with radius 60, skips disk caching and shows the load-error
     * image on failure.
     */
    public static void loadSyImg(Context contex, String imgUrl, ImageView img) {
        RequestOptions requestOptions = MyOptions.syOptions();
        Glide.with(contex)
                .asDrawable()
                .apply(requestOptions)
                .load(imgUrl)
                .into(img);
    }

    /**
     * The boxed Integer picks Glide's resource-id load path rather than a URL string.
     */
    public static void loadSyImg(Context contex, Integer imgRes, ImageView img) {
        RequestOptions requestOptions = MyOptions.syOptions();
        Glide.with(contex)
                .asDrawable()
                .apply(requestOptions)
                .load(imgRes)
                .into(img);
    }

    /**
     * options() is applied unchanged: 20-pixel corners on all sides, the loading image while
     * pending and transparent colour on error.
     */
    public static void loadImg(final Activity c, String imgUrl, ImageView img) {
        RequestOptions requestOptions = MyOptions.options();
        Glide.with(c)
                .asDrawable()
                .apply(requestOptions)
                .load(imgUrl)
                .into(img);
    }

    public static void loadImg(Context c, String url, ImageView img) {
        RequestOptions requestOptions = MyOptions.options();
        Glide.with(c)
                .asDrawable()
                .apply(requestOptions)
                .load(url)
                .into(img);
    }
    public static void loadImg(Context c, Integer imgRes, ImageView img) {
        RequestOptions requestOptions = MyOptions.options();
        Glide.with(c)
                .asDrawable()
                .apply(requestOptions)
                .load(imgRes)
                .into(img);
    }
    /**
     * Same rounding as options(), but the placeholder is transparent colour instead of the loading
     * image.
     */
    public static void loadItemImg(Context c, Integer imgRes, ImageView img) {
        RequestOptions requestOptions = MyOptions.itemOptions();
        Glide.with(c)
                .asDrawable()
                .apply(requestOptions)
                .load(imgRes)
                .into(img);
    }
    /**
     * fitCenter keeps the whole image inside the view, and both caches are bypassed, so each call
     * fetches and decodes again.
     */
    public static void loadNoCacheImg(Context c, String url, ImageView img) {
        RequestOptions requestOptions = MyOptions.noCacheOptions();
        Glide.with(c)
                .asDrawable()
                .apply(requestOptions)
                .load(url)
                .into(img);
    }
    public static void loadNoCacheImg(Context c, Integer imgRes, ImageView img) {
        RequestOptions requestOptions = MyOptions.noCacheOptions();
        Glide.with(c)
                .asDrawable()
                .apply(requestOptions)
                .load(imgRes)
                .into(img);
    }

    /**
     * CenterCrop runs before RoundedCorners(16), so the corners are cut on the cropped frame
     * rather than on the raw image.
     */
    public static void loadSyMenuImg(Context c, String url, ImageView img) {
        RequestOptions requestOptions = MyOptions.syImgOptions();
        Glide.with(c)
                .asDrawable()
                .apply(requestOptions)
                .load(url)
                .into(img);
    }

    /**
     * Builds the same request as loadSyMenuImg.
     */
    public static void loadVipMenuImg(Context con, String url, ImageView img) {
        RequestOptions requestOptions = MyOptions.syImgOptions();
        Glide.with(con)
                .asDrawable()
                .apply(requestOptions)
                .load(url)
                .into(img);
    }

    /**
     * optionNoCorner adds no transformation, so the image is shown as decoded, with no disk
     * caching.
     */
    public static void loadImgNoCorner(Context con, String url, ImageView img) {
        RequestOptions requestOptions = MyOptions.optionNoCorner();
        Glide.with(con)
                .asDrawable()
                .apply(requestOptions)
                .load(url)
                .into(img);
    }

    public static void loadImgNoCorner(Context con, Integer imgRes, ImageView img) {
        RequestOptions requestOptions = MyOptions.optionNoCorner();
        Glide.with(con)
                .asDrawable()
                .apply(requestOptions)
                .load(imgRes)
                .into(img);
    }
    /**
     * Only the two bottom corners are rounded, with radius 16 and no margin.
     */
    public static void loadMenuBot(Context con, Integer imgRes, ImageView img) {
        RequestOptions requestOptions = MyOptions.menuOptions();
        Glide.with(con)
                .asDrawable()
                .apply(requestOptions)
                .load(imgRes)
                .into(img);
    }

    /**
     * optionZj uses transparent colour for both placeholder and error and applies no
     * transformation.
     */
    public static void loadImgZhijiao(Context con, Integer imgRes, ImageView img) {
        RequestOptions requestOptions = MyOptions.optionZj();
        Glide.with(con)
                .asDrawable()
                .apply(requestOptions)
                .load(imgRes)
                .into(img);
    }


    /**
     * optiondef has the loading and error images, no transformation and no disk cache; loadImgFaX
     * uses the same preset.
     */
    public static void loadImgZj(Context con, String url, ImageView img) {
        RequestOptions requestOptions = MyOptions.optiondef();
        Glide.with(con)
                .asDrawable()
                .apply(requestOptions)
                .load(url)
                .into(img);
    }
    public static void loadImgZhijiao(Context con, String url, ImageView img) {
        RequestOptions requestOptions = MyOptions.optionZj();
        Glide.with(con)
                .asDrawable()
                .apply(requestOptions)
                .load(url)
                .into(img);
    }

    /**
     * No options are applied, so Glide's default caching, placeholder and transformation settings
     * are used.
     */
    public static void loadImgNoPre(final Activity c, String url, ImageView img) {
        Glide.with(c)
                .asDrawable()
                .load(url)
                .into(img);
    }

    public static void loadImgNoPre(final Activity c, Integer imgRes, ImageView img) {
        Glide.with(c)
                .asDrawable()
                .load(imgRes)
                .into(img);
    }

    public static void loadImgs(Context c, String url, ImageView img) {
        Glide.with(c)
                .asDrawable()
                .load(url)
                .into(img);
    }

    /**
     * asGif decodes only GIF data; a source that is not a GIF fails and the transparent error
     * colour is shown. optiong rounds corners by 12 without cropping.
     */
    public static void loadImgGif(Context c, Integer imgRes, ImageView img) {
        RequestOptions requestOptions = optiong();
        Glide.with(c)
                .asGif()
                .apply(requestOptions)
                .load(imgRes)
                .into(img);

    }

    public static void loadShouImgGif(Context c, Integer imgRes, ImageView img) {
        RequestOptions requestOptions = shouOption();
        Glide.with(c)
                .asGif()
                .apply(requestOptions)
                .load(imgRes)
                .into(img);

    }



    /**
     * option() adds no transformation, so the GIF keeps its own shape.
     */
    public static void loadImgGif(Context c, String url, ImageView img) {
        RequestOptions requestOptions = option();
        Glide.with(c)
                .asGif()
                .apply(requestOptions)
                .load(url)
                .into(img);

    }
    /**
     * CenterCrop then 16-pixel corners, with RGB_565 decoding requested, which stores 2 bytes per
     * pixel instead of 4.
     */
    public static RequestOptions shouOption() {
        RequestOptions requestOptions = new RequestOptions().placeholder(R.color.translate)
                .error(R.color.translate)
                .skipMemoryCache(true)
                .format(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        // transforms changes this unlocked RequestOptions in place, so the setting holds even
        // though the returned value is not kept.
        requestOptions.transforms(new CenterCrop(), new RoundedCorners(16));
        return requestOptions;
    }

    public static RequestOptions option() {
        return new RequestOptions().placeholder(R.color.translate)
                .error(R.color.translate)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    /**
     * Rounds corners by 12 on the uncropped image, with both caches bypassed.
     */
    public static RequestOptions optiong() {
        RequestOptions requestOptions = new RequestOptions().placeholder(R.color.translate)
                .error(R.color.translate)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        requestOptions.transforms(new RoundedCorners(12));
        return requestOptions;
    }

    /**
     * Same crop and 16-pixel corners as shouOption, but without the RGB_565 format request.
     */
    public static RequestOptions optiong16() {
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.color.translate)
                .error(R.color.translate)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        requestOptions.transforms(new CenterCrop(), new RoundedCorners(16));
        return requestOptions;
    }

    public static void loadImgFaX(Context c, String url, ImageView img) {
        RequestOptions requestOptions = MyOptions.optiondef();
        Glide.with(c)
                .asDrawable()
                .apply(requestOptions)
                .load(url)
                .into(img);
    }

    /**
     * Reads the whole file into memory before encoding. On an IOException the empty string is
     * returned, so a failed read and an empty file give the same result.
     */
    public static String encodeFile(File imgFile)
    {
        String encodedFile = "";
        try
        {
            byte byteArray[] = FileUtils.readFileToByteArray(imgFile);
            encodedFile = Base64.encodeBase64String(byteArray);
        }
        catch(IOException exception)
        {
            exception.printStackTrace();
        }
        return encodedFile;
    }

    /**
     * Wraps the path in a File and delegates, so behaviour on failure is the same.
     */
    public static String encodeFile(String imgFile)
    {
        return encodeFile(new File(imgFile));
    }


    /**图片的缩放方法
     *
     * @return 压缩后图片的路径
     */
    public static String getimage(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, newOpts);//此时返回bm为空

        // Must be reset before the second decode, or that decode would again return only bounds
        // and no bitmap.
        newOpts.inJustDecodeBounds = false;
        int width = newOpts.outWidth;
        int height = newOpts.outHeight;
        //最大宽高按720*1280计算采样率

        float maxWidth = 720f;
        float maxHeight = 1280f;
        int be = 1;
        // The sample rate comes only from the longer side. For example, 3000x2000 gives 3000/720 =
        // 4 (truncated); a square image counts by its width. One within both limits keeps be = 1.
        if (width >= height && width > maxWidth) {
            be = (int) (newOpts.outWidth / maxWidth);
        } else if (width < height && height > maxHeight) {
            be = (int) (newOpts.outHeight / maxHeight);
        }
        if (be <= 0) be = 1;
        // The decoder rounds inSampleSize down to a power of two: a 3000x2000 image gives be = 4,
        // used as is, while a 2200-pixel-wide one gives be = 3, which decodes at 2.
        newOpts.inSampleSize = be;//设置采样率
        //现在开始加载实际采样率的Bitmap
        Bitmap bm = BitmapFactory.decodeFile(srcPath, newOpts);
        // Rotation happens after sampling, so the Matrix works on the smaller bitmap. If the file
        // cannot be decoded, an empty string is returned, as encodeFile does for an unreadable file.
        if (bm == null) {
            return "";
        }
        // Orientation is read again from the file at srcPath, since the decoded bitmap carries no
        // EXIF data.
        bm=changeImageLocate(srcPath,bm);
        return compressImage(bm);
    }

  //按照EXIF中的方向信息旋转图片
  public static Bitmap changeImageLocate( String path, Bitmap bitmap) {
        // Returns either the same bitmap or a new rotated copy, depending on the EXIF orientation.
        try {
            ExifInterface exif = new ExifInterface(path);
            // A file with no orientation tag falls back to ORIENTATION_NORMAL, giving degree 0.
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            LogUtil.log("degree========ori===="+ori);

            int degree = 0;
            // Only the three plain rotations are mapped; mirrored and other orientation values
            // keep degree 0, so the bitmap is returned unchanged.
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
            LogUtil.log("degree============"+degree);

            if (degree != 0) {
                LogUtil.log("degree============degree != 0");
                Matrix m = new Matrix();
                m.postRotate(degree);
                // The matrix rotation swaps width and height for 90 and 270 degrees, for example
                // 720x1280 becomes 1280x720; filtering smooths the resampled pixels.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), m, true); }

        } catch (IOException e) {
            // When the EXIF data cannot be read, the input bitmap is returned without rotation.
            e.printStackTrace();
        }
        return bitmap;
    }
    /**
     * The first encode uses quality 60, and the loop below re-encodes only if that result is over
     * the limit. Every call writes to the same Images/压缩.jpg file under the external storage root,
     * so it replaces the previous result. bmp is recycled on both the success and the
     * write-failure path, so the caller must not use it afterwards.
     */
    public static String compressImage(Bitmap bmp) {
        //把Bitmap转换成二进制
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 60, baos);

        //超过300KB时逐步降低质量重新压缩
        int options = 90;

        // The size is measured in whole KB, so output up to 300KB plus 1023 bytes passes. Quality
        // falls by 10 each pass: 90, 80, 70 and so on, down to 0; the pass at 0 is the last.
        while (baos.toByteArray().length / 1024 > 300 && options >= 0) {
            // Clearing the stream keeps only the current pass's bytes; without it each pass would
            // append to the last.
            baos.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }

        //将字节输出流转换成文件写入手机根目录中
        String imgPath = Environment.getExternalStorageDirectory() + "/Images";
        File f =new File(imgPath);
        if(!f.exists()){
            // The result of mkdirs is not checked; if the folder still does not exist, opening the
            // file throws and the empty string is returned below.
            f.mkdirs();
        }
        File file = new File(f.getPath(), "压缩" + ".jpg");
        FileOutputStream fos;
        try {
            // When opening or writing the file fails, an empty string is returned instead of the
            // path, which would name a missing or stale file.
            fos = new FileOutputStream(file);
            try {
                fos.write(baos.toByteArray());
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            recycleBitmap(bmp);
            return "";
        }
        //回收Bitmap在内存中被占的空间
        recycleBitmap(bmp);
        // The path is rebuilt from the same folder and file name used for the write above.
        return imgPath+"/压缩" + ".jpg";
    }


    /**
     * 回收传进来的位图资源
     */
    public static void recycleBitmap(Bitmap... bmps) {
        // Covers an explicit null array passed in place of the varargs.
        if (bmps == null) {
            return;
        }
        for (Bitmap bmp : bmps) {
            // Null entries and bitmaps already recycled are skipped, so passing the same bitmap
            // twice does no harm.
            if (null != bmp && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
    }



    /**
     * Any exception, including a missing file, is caught and gives null, as does data the decoder
     * cannot read.
     */
    public static Bitmap getBitmap(String path) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(new FileInputStream(path));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    public  static Bitmap getBitmapFormDrawable(Context appContext, int res) {
        WeakReference<Bitmap> wr = new WeakReference<Bitmap>(BitmapFactory.decodeResource(appContext.getResources(), res));
        // The result is always 60x60 pixels whatever the source shape, so a 120x60 image is
        // squeezed to half its width.
        return Bitmap.createScaledBitmap(wr.get(), 60, 60, true);
    }
    public static void clearImg(Context context, ImageView iv){
        if(iv != null){
            // Cancels any pending Glide load for the view and releases its resource; a null view
            // is ignored.
            Glide.with(context).clear(iv);
        }
    }
}
