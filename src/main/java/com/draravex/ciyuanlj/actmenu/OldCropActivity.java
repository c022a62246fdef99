/*
 * Lets a user pick or photograph a picture, adjust a crop frame over it, and on confirmation save
 * the crop and open OldYoungActivity with it. The first image path comes from the launching intent
 * and is decoded with downsampling by initBitmap, then shown full-frame in the crop view. Choosing
 * a new picture goes through the chooser dialog, the permission checks and the album or camera
 * callbacks, then repeats that decode. Confirming checks login, VIP status and a free-use
 * allowance that is fetched asynchronously in onCreate and onResume. It then writes the crop to a
 * fixed file and opens the next screen through a delayed runnable, which onDestroy cancels.
 */
package com.draravex.ciyuanlj.actmenu;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.activity.LoginActivity;
import com.draravex.ciyuanlj.activity.VipActivity;
import com.draravex.ciyuanlj.base.BaseActivity;
import com.draravex.ciyuanlj.base.GlideEngine;
import com.draravex.ciyuanlj.bean.FreeBean;
import com.draravex.ciyuanlj.photo.EasyPhotos;
import com.draravex.ciyuanlj.photo.callback.SelectCallback;
import com.draravex.ciyuanlj.photo.models.album.entity.Photo;
import com.draravex.ciyuanlj.utils.TongJiUtil;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.draravex.ciyuanlj.utils.baseutil.ToastHelper;
import com.draravex.ciyuanlj.utils.dialogutil.DialogChoseImg;
import com.draravex.ciyuanlj.utils.dialogutil.DialogSwitchLoading;
import com.draravex.ciyuanlj.utils.dialogutil.VideoVipDialog;
import com.draravex.ciyuanlj.utils.imageutil.ImageUtil;
import com.draravex.ciyuanlj.utils.netutil.ErrorBean;
import com.draravex.ciyuanlj.utils.netutil.RetrofitManagers;
import com.draravex.ciyuanlj.utils.netutil.RxManager;
import com.draravex.ciyuanlj.utils.netutil.RxObserverListener;
import com.draravex.ciyuanlj.utils.permission.PermissionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.pqpo.smartcropperlib.view.CropImageView;

public class OldCropActivity extends BaseActivity implements View.OnClickListener {
    CropImageView ivCrop;
    TextView reUpTv;
    /**
     * Decoded, possibly downsampled source image; replaced on each reload and recycled in
     * onDestroy.
     */
    Bitmap selectedBitmap;
    private Activity activity;
    /**
     * Path of the image currently shown; starts from the "image_path" extra and is overwritten by
     * toNext when a new picture is chosen.
     */
    private String ImagePath;
    /**
     * 1 for camera, 2 for album; set in choseDialog and read once the permission callback returns,
     * because the listener passes no such argument.
     */
    private int choseType;

    /**
     * Full path of the saved crop, built in getCropImg and read later by runnable, so it must be
     * set before the post.
     */
    private String cropPath;
    private Handler handler = new Handler();
    private DialogSwitchLoading loading;
    File mCroppedFile;
    /**
     * Runs 1600 ms after a successful save; kept as a field so onDestroy can remove it from
     * handler.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            setImage(cropPath);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_crop);
        activity = this;
        AppUtil.setStatusBarColor(this, R.color.white);
        AppUtil.setBarTextColor(activity,true);
        ImagePath = getIntent().getStringExtra("image_path");
        initView();
    }

    private void initView() {

        RelativeLayout btnBack = findViewById(R.id.back_lay);
        ivCrop = findViewById(R.id.iv_crop);
        reUpTv = findViewById(R.id.re_up_title);
        // Must run after ivCrop is looked up above, since initBitmap loads the image into it.
        initBitmap();
        createFiles();
        TextView btnCrop = findViewById(R.id.confirm_sync_btn);
        btnBack.setOnClickListener(this);
        reUpTv.setOnClickListener(this);
        btnCrop.setOnClickListener(this);
        // Statistics and the free-count request run only for logged-in users, because the request
        // sends the cached user id.
        if (!TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            TongJiUtil.clickMenu(activity, "pre_bianlao");
            getFreeCount(activity,getString(R.string.menu_shiguang));
            TongJiUtil.getIsVip(activity);
        }

    }

    private void initBitmap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the dimensions, so calculateSampleSize can choose a factor without
        // allocating the full bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(ImagePath, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateSampleSize(options);
        selectedBitmap = BitmapFactory.decodeFile(ImagePath, options);
        if (selectedBitmap != null) {
            ivCrop.setImageToCrop(selectedBitmap);
            // The crop frame starts out covering the whole image.
            ivCrop.setFullImgCrop();
        } else {
            ToastHelper.showCenterToast("图片链接错误，请重新选择图片");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_lay:
                finish();
                break;
            case R.id.re_up_title:
                showType();
                break;
            case R.id.confirm_sync_btn:
                chargeToNext();
                break;
        }
    }

    /**
     * Gate for cropping: no user id opens LoginActivity; a cached VIP value other than 0 crops
     * directly. A non-VIP user needs openFree == 1 and freeCount > 0, otherwise the VIP dialog
     * appears. Until the async request answers, both fields are 0, so a non-VIP user sees the
     * dialog.
     */
    private void chargeToNext() {
        if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            toIntent(LoginActivity.class);
        } else {
            if (SharePManager.getCachedVip() == 0) {
                if (openFree==1){
                    if (freeCount>0){
                        getCropImg();
                    }else {
                        showVipDialog();
                    }
                }else {
                    showVipDialog();
                }

            } else {
                getCropImg();

            }
        }
    }

    private void getCropImg() {
        // Same Images directory that createFiles prepares; it is created again here if it has
        // since gone.
        cropPath= Environment.getExternalStorageDirectory() + "/Images/";
        File dstFile = new File(cropPath);
        if (!dstFile.exists()) {
            dstFile.mkdirs();
        }
        cropPath=cropPath+"裁剪.png";
        mCroppedFile = new File(dstFile, "裁剪.png");
        // The crop is taken only when canRightCrop accepts the current frame points; otherwise a
        // toast is shown.
        if (ivCrop.canRightCrop()) {
            Bitmap bitmap = ivCrop.crop();
            if (bitmap != null) {
                // A crop that could not be written stops here, so no stale or missing file goes on.
                if (!saveImage(bitmap, mCroppedFile)) {
                    return;
                }

                if (loading != null) {
                    loading.showLoading();
                } else {
                    loading = new DialogSwitchLoading(activity);
                    loading.showLoading();
                }
                // The loading dialog stays up for 1600 ms, then runnable calls setImage(cropPath)
                // to move on.
                handler.postDelayed(runnable, 1600);
            }
        } else {
            ToastHelper.showCenterToast("裁剪功能暂无法使用");
        }
    }


    /**
     * Makes sure the Images directory under external storage exists when the screen opens, so
     * later writes there have a parent folder.
     */
    private void createFiles() {
        String photoSavePath = Environment.getExternalStorageDirectory() + "/Images/cropImage.png";
        File photoFile = new File(photoSavePath).getParentFile();
        if (photoFile != null) {
            if (!photoFile.exists()) {
                File fileHeadParent = new File(photoSavePath).getParentFile();
                if (fileHeadParent != null) {
                    if (!fileHeadParent.exists()) {
                        fileHeadParent.mkdirs();
                    }
                }
            }
        }

    }

    /**
     * Passes the saved crop file through ImageUtil.getimage and hands the returned path to
     * OldYoungActivity as "image_path", dismissing the loading dialog first.
     */
    private void setImage(String path) {
        String msgImgPath = ImageUtil.getimage(path);
        if (loading != null) {
            loading.dismiss();
        }
        Intent intent = new Intent(activity, OldYoungActivity.class);
        intent.putExtra("image_path", msgImgPath);
        startActivity(intent);
    }


    /**
     * Returns true only when compress, flush and close all complete. On IOException it closes the
     * stream quietly, shows a toast and returns false, which makes getCropImg stop before the
     * loading dialog.
     */
    private boolean saveImage(Bitmap bitmap, File cropFile) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(cropFile);
            // Quality 100 is the highest setting for this format.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
            ToastHelper.showCenterToast("保存失败");
            return false;
        }
    }


    private int calculateSampleSize(BitmapFactory.Options options) {
        int hh = options.outHeight;
        int ww = options.outWidth;
        int size = 1;
        // Only images with a side over 1000 px are reduced, by the longer side divided by 1000 and
        // truncated. For example, 3000 high by 2000 wide gives 3, and 1999 by 500 gives 1.
        if (hh > 1000 || ww > 1000) {
            if (hh > ww)
                size = hh / 1000;
            else
                size = ww / 1000;
        }
        // Keeps the factor at least 1 for any dimensions that divide to 0.
        if (size < 1)
            size = 1;
        return size;
    }


    /**
     * Changing the picture also requires login, like cropping.
     */
    private void showType(){
        if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            toIntent(LoginActivity.class);
        } else {
            choseDialog();
        }
    }

    private void showVipDialog() {
        VideoVipDialog dialog = new VideoVipDialog(activity);
        dialog.showInfo();
        // Only toVip reacts; lookVideo does nothing, so that choice just closes on the dialog's
        // own terms.
        dialog.setOnClick(new VideoVipDialog.OnClick() {
            @Override
            public void lookVideo() {

            }

            @Override
            public void toVip() {
                ToastHelper.showCenterToast("开通会员可使用软件全部功能");
                toIntent(VipActivity.class);

            }
        });
    }
    private void choseDialog() {
        DialogChoseImg dialogChoseImg = new DialogChoseImg(activity);
        dialogChoseImg.showWarn();
        dialogChoseImg.setOnClick(new DialogChoseImg.OnClick() {
            @Override
            public void onCamera() {
                choseType = 1;
                initStoragePermission();
            }

            @Override
            public void onChose() {
                choseType = 2;
                initStoragePermission();
            }
        });
    }


    /**
     * The camera path requests CAMERA on top of the storage permissions already granted; any value
     * other than 1 opens the album.
     */
    private void showNextPage(int showType) {
        if (showType == 1) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                    @Override
                    public void onSucceed() {
                        openCamera();
                    }

                    @Override
                    public void onFailed(boolean isAlways) {
                        ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");
                    }
                }, Manifest.permission.CAMERA);
            } else {
                openCamera();
            }
        } else {
            chooseImage();
        }

    }

    /**
     * Read and write storage permissions are requested together. On success the flow continues
     * with the choice kept in choseType; on refusal only a toast is shown.
     */
    private void initStoragePermission() {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    showNextPage(choseType);
                }

                @Override
                public void onFailed(boolean isAlways) {
                    ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");
                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            showNextPage(choseType);
        }
    }


    private void chooseImage() {
        EasyPhotos.createAlbum(this, false, false, GlideEngine.getInstance())
                .setPuzzleMenu(false)
                .setCount(1)//参数说明：最大可选数
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        // setCount(1) limits the album to one photo, so only index 0 is read.
                        String path = photos.get(0).path;
                        toNext(path);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private void openCamera() {
        // Sets the cached camera flag before the camera screen starts.
        SharePManager.setIS_OPEN_CAMERA(true);
        EasyPhotos.createCamera(activity,true)
                .setFileProviderAuthority(getString(R.string.file_name))
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        String path = photos.get(0).path;
                        // An empty path stops here with a toast instead of reaching toNext.
                        if (TextUtils.isEmpty(path)) {
                            ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
                            return;
                        }
                        toNext(path);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private void toNext(String path) {
        // A path that does not exist gets the error toast instead of a reload.
        if (new File(path).exists()) {
            ImagePath = path;
            initBitmap();
        } else {
            ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
        }
    }

    private void toIntent(Class clazz) {
        Intent intent = new Intent(activity, clazz);
        startActivity(intent);
    }

    /**
     * Re-fetches VIP status and the free count on every return, for example from LoginActivity or
     * VipActivity, so the gate in chargeToNext uses fresh values.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            TongJiUtil.getIsVip(activity);
            getFreeCount(activity,getString(R.string.menu_shiguang));
        }
    }

    /**
     * Free uses left and the trial switch, written only by a successful getFreeCount callback; a
     * failed request leaves the earlier values in place.
     */
    int freeCount;
    int openFree;
    public void getFreeCount(Activity activity,String serviceName)  {
        RxManager manager = new RxManager();
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("id_user", SharePManager.getCachedUserid());
        stringMap.put("use_name", serviceName);
        stringMap.put("qudao", activity.getString(R.string.youmeng_channel));
        stringMap.put("versions", activity.getString(R.string.update_version));
        RetrofitManagers managers = RetrofitManagers.getInstance();
        // The base URL is set on the shared singleton before the request service is used to build
        // this call.
        managers.setHEADER_URL("https://api.example/lvjing_ciyuan/");
        manager.addObserver(managers.doRequest(

                managers.getRequestService().getFreeCount(stringMap),
                new RxObserverListener<FreeBean>() {
                    @Override
                    public void onSuccess(FreeBean entry) {
                        // A null response leaves both fields unchanged.
                        if (entry != null) {
                            freeCount=entry.getFree_num();
                            openFree=entry.getIs_shiyong_open();
                        }
                    }

                    @Override
                    public void onStatus(ErrorBean errorBean) {

                    }
                }));

    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        setContentView(R.layout.view_null);
        // Removing the pending runnable keeps setImage from starting OldYoungActivity after this
        // screen is destroyed.
        if (handler != null) {
            if (runnable != null) {
                handler.removeCallbacks(runnable);
                handler = null;
                runnable = null;
            }
        }
        // Frees the pixel memory of the decoded source at once instead of waiting for garbage
        // collection.
        if (selectedBitmap != null) {
            selectedBitmap.recycle();
            selectedBitmap = null;
        }

    }
}
