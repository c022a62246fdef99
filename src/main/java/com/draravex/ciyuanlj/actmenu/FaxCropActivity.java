/*
 * Lets the user crop an image file passed in as the "image_path" extra and hands the path of the
 * cropped copy back to the caller. onCreate decodes a downscaled bitmap into the CropImageView,
 * with the crop frame set to the whole image. The confirm button crops it, writes the crop to an
 * Images folder on external storage and shows a loading dialog. A runnable posted 1600 ms later
 * sets result code 112 with the saved path under "imgcrop_path" and finishes; onDestroy cancels
 * that runnable and recycles the decoded bitmap.
 */
package com.draravex.ciyuanlj.actmenu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.base.BaseActivity;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;
import com.draravex.ciyuanlj.utils.baseutil.ToastHelper;
import com.draravex.ciyuanlj.utils.dialogutil.DialogSwitchLoading;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import me.pqpo.smartcropperlib.view.CropImageView;

/**
 * @描述 传真图片裁剪
 */
public class FaxCropActivity extends BaseActivity implements View.OnClickListener {
    CropImageView ivCrop;
    TextView reUpTv;
    /**
     * Decoded source image, owned by this activity and recycled in onDestroy; stays null when
     * decoding fails or no path was given.
     */
    Bitmap selectedBitmap;
    private String ImagePath;
    File mCroppedFile;
    /**
     * Set by the confirm click before the runnable is posted, and setImage relies on that order to
     * send a real path.
     */
    private String cropPath;
    private Activity activity;
    private DialogSwitchLoading loading;
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            setImage();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fax_crop);
        activity = this;

        AppUtil.setStatusBarColor(FaxCropActivity.this, R.color.white);
        AppUtil.setBarTextColor(activity, true);
        RelativeLayout backLay = findViewById(R.id.back_lay);
        ivCrop = findViewById(R.id.iv_crop);
        reUpTv = findViewById(R.id.re_up_title);
        backLay.setOnClickListener(this);
        reUpTv.setOnClickListener(this);
        ImagePath = getIntent().getStringExtra("image_path");

        // With an empty path only a toast is shown, and the screen stays open with nothing loaded
        // into the crop view.
        if (!TextUtils.isEmpty(ImagePath)) {
            initBitmap();
        } else {
            ToastHelper.showCenterToast("图片链接错误，请重新选择图片");
        }
        createFiles();
        TextView next = findViewById(R.id.confirm_sync_btn);
        next.setOnClickListener(this);
    }

    private void initBitmap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the width and height into options, so the sample size is
        // chosen before any pixels are loaded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(ImagePath, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateSampleSize(options);
        selectedBitmap = BitmapFactory.decodeFile(ImagePath, options);
        // decodeFile gives null for a missing or non-image file, which gets the same toast as an
        // empty path.
        if (selectedBitmap == null) {
            ToastHelper.showCenterToast("图片链接错误，请重新选择图片");
        } else {
            ivCrop.setImageToCrop(selectedBitmap);
            ivCrop.setFullImgCrop();

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_lay) {
            finish();
        } else if (id == R.id.re_up_title) {//重新上传
            // Re-upload and back both finish without setting a result.
            finish();
        } else if (id == R.id.confirm_sync_btn) {//确定

            // Every confirm writes to the same file name in the Images folder, so each crop
            // replaces the one before.
            cropPath = Environment.getExternalStorageDirectory() + "/Images/";
            File file = new File(cropPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            cropPath = cropPath + "裁剪.png";
            mCroppedFile = new File(file, "裁剪.png");
            // When canRightCrop is false no file is written; when crop() returns null nothing is
            // shown and the screen stays open.
            if (ivCrop.canRightCrop()) {
                Bitmap crop = ivCrop.crop();
                if (crop != null) {
                    if (!saveImage(crop, mCroppedFile)) {
                        ToastHelper.showCenterToast("保存失败");
                        return;
                    }

                    // The dialog is built on the first confirm and reused on later ones.
                    if (loading != null) {
                        loading.showLoading();
                    } else {
                        loading = new DialogSwitchLoading(activity);
                        loading.showLoading();
                    }
                    handler.postDelayed(runnable, 1600);
                }
            } else {
                ToastHelper.showCenterToast("裁剪功能暂无法使用");
            }

        }
    }

    private void createFiles() {
        // Only the Images folder is created here; cropImage.png itself is never written.
        String path = Environment.getExternalStorageDirectory() + "/Images/cropImage.png";
        File outPutFile = new File(path);
        File fileParentFile = outPutFile.getParentFile();
        if (fileParentFile != null && !fileParentFile.exists()) {
            File parentFile = new File(path).getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs();
            }
        }
    }

    private void setImage() {
        Intent intent = new Intent(activity, KouCrop2Activity.class);
        intent.putExtra("imgcrop_path", cropPath);
        // The caller receives result code 112 and the path under imgcrop_path; the class named in
        // the intent is not started.
        setResult(112, intent);
        finish();
    }

    private boolean saveImage(Bitmap crop, File mCroppedFile) {
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(mCroppedFile);
            // Quality is 100, and the bitmap is recycled right after compressing, so the crop
            // passed in must not be drawn again.
            crop.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            crop.recycle();
            stream.flush();
            stream.close();
            return true;
        } catch (IOException e) {

            e.printStackTrace();
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
            return false;
        }
    }

    private int calculateSampleSize(BitmapFactory.Options options) {
        // Divides the longer side by 1000 with integer division: 4000 wide by 3000 high gives 4000
        // / 1000 = 4, while 1800 high by 900 wide gives 1800 / 1000 = 1, so any image under 2000
        // px on its long side is decoded at full size.
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        int maxWidth = 1000;
        int maxHeight = 1000;
        if (height > maxWidth || width > maxHeight) {
            if (height > width) {
                inSampleSize = height / maxHeight;
            } else {
                inSampleSize = width / maxWidth;
            }
        }
        if (inSampleSize < 1) {
            inSampleSize = 1;
        }
        return inSampleSize;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        setContentView(R.layout.view_null);
        // Removing the pending runnable keeps setImage from calling setResult and finish on a
        // destroyed activity.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            handler = null;
            runnable = null;
        }
        // Nulling the field after recycling keeps the same bitmap from being recycled twice.
        if (selectedBitmap != null) {
            selectedBitmap.recycle();
            selectedBitmap=null;
        }
    }
}
