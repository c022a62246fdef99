/*
 * Shows an animated sample of the comic style and starts a pick from the camera or the album. The
 * make button opens the camera-or-album dialog, and the choice is kept in choseType. The flow then
 * passes the storage grant, creation of an Images folder on external storage, a login check and,
 * for camera picks, the camera grant. A picked file that exists is sent to KoutuCropActivity with
 * menu_type 1 and its path, and the sample image is cleared in onDestroy.
 */
package com.draravex.ciyuanlj.actmenu;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.activity.LoginActivity;
import com.draravex.ciyuanlj.base.BaseActivity;
import com.draravex.ciyuanlj.base.GlideEngine;
import com.draravex.ciyuanlj.base.MyApp;
import com.draravex.ciyuanlj.photo.EasyPhotos;
import com.draravex.ciyuanlj.photo.callback.SelectCallback;
import com.draravex.ciyuanlj.photo.models.album.entity.Photo;
import com.draravex.ciyuanlj.utils.TongJiUtil;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;
import com.draravex.ciyuanlj.utils.baseutil.LogUtil;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.draravex.ciyuanlj.utils.baseutil.ToastHelper;
import com.draravex.ciyuanlj.utils.dialogutil.DialogChoseImg;
import com.draravex.ciyuanlj.utils.imageutil.ImageUtil;
import com.draravex.ciyuanlj.utils.permission.PermissionUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 漫画风
 */
public class ManhuaExamActivity extends BaseActivity implements View.OnClickListener {

    private Activity activity;
    /**
     * 1 means camera and 2 means album; it is set by the dialog callbacks and read only at the end
     * of the permission chain.
     */
    private int choseType;//选择类型

    /**
     * Path last sent to the crop screen; written only after the file was found on disk.
     */
    private String imagePath = "";

    /**
     * Holds the animated sample; kept as a field so onDestroy can clear it.
     */
    ImageView showIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manhua_exam);
        activity = this;
        AppUtil.setBarTextColor(this, true);
        AppUtil.setStatusBarColor(activity, R.color.white);
        RelativeLayout backLay = findViewById(R.id.back_lay);
        TextView createBtn = findViewById(R.id.make_Tv);
        showIv = findViewById(R.id.show_iv);
        ImageUtil.loadImgGif(activity, R.mipmap.manhua_dongtu,showIv);
        backLay.setOnClickListener(this);
        createBtn.setOnClickListener(this);
        TongJiUtil.clickMenu(activity,"pre_manhuafeng");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_lay:
                finish();
                break;
            case R.id.make_Tv:
                showType();
                break;
        }
    }
    /**
     * The dialog only records the choice and starts the permission chain; the pick itself waits
     * for the grants.
     */
    private void showType() {
        DialogChoseImg choseImg = new DialogChoseImg(activity);
        choseImg.showWarn();
        choseImg.setOnClick(new DialogChoseImg.OnClick() {
            @Override
            public void onCamera() {
                choseType =  1;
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
     * Ensures the Images folder under external storage exists by taking the parent of a fixed
     * cropImage.png path and creating it with mkdirs when it is missing; the png file itself is
     * not created here.
     */
    private void createFiles() {
        String path = Environment.getExternalStorageDirectory() + "/Images/cropImage.png";

        File tmpFile = new File(path).getParentFile();
        if ((tmpFile != null && !tmpFile.exists()) ){
            File tmpFile1 = new File(path).getParentFile();
            if (tmpFile1 != null && !tmpFile1.exists()) {
                tmpFile1.mkdirs();
            }
        }
    }


    private void initStoragePermission() {

        // As in the anime screen, the check is on READ_EXTERNAL_STORAGE and the request is for it and
        // WRITE_EXTERNAL_STORAGE.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    showChooseImage();
                }

                @Override
                public void onFailed(boolean never) {
                    ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");
                }
            },Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }else {
            showChooseImage();
        }

    }

    private void showChooseImage() {
        // The folder is created before the login check, so it is made even when the user is sent
        // to log in.
        createFiles();
        // With no cached user id the login screen opens instead, and the pick does not continue
        // from here.
        if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            toIntent(LoginActivity.class);
        }else {
            showNextPage(choseType);
        }
    }

    /**
     * Any value other than 1 is treated as an album pick.
     */
    private void showNextPage(int choseType) {

        if (choseType == 1) {
            // The camera grant is asked for only on the camera path, after storage has been
            // granted.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                    @Override
                    public void onSucceed() {
                        openCamera();
                    }

                    @Override
                    public void onFailed(boolean never) {
                        ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");
                    }
                },Manifest.permission.CAMERA);
            } else {
                openCamera();
            }
        } else {//从相册选择
            chooseImage();

        }
    }
    private void openCamera() {
        SharePManager.setIS_OPEN_CAMERA(true);
        EasyPhotos.createCamera(activity, true)
                .setFileProviderAuthority(getString(R.string.file_name))
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        // Only the first photo is read; an empty path and a path that does not
                        // exist each give the same toast.
                        LogUtil.log(isOriginal+"照片路径"+photos.get(0).path);
                        if (!TextUtils.isEmpty(photos.get(0).path)) {
                            File file = new File(photos.get(0).path);
                            if (file.exists()) {
                                    imagePath = photos.get(0).path;
                                    Intent intent = new Intent(activity, KoutuCropActivity.class);
                                    // Camera and album results both open KoutuCropActivity with
                                    // the same two extras, menu_type 1 and image_path.
                                    intent.putExtra("menu_type", 1);
                                    intent.putExtra("image_path", imagePath);
                                    startActivity(intent);
                            } else {
                                ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
                            }
                        }else {
                            ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
                        }

                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }
    private void chooseImage() {
        EasyPhotos.createAlbum(this, false, false, GlideEngine.getInstance())
                .setPuzzleMenu(false)
                .setCount(1)
                .start(new SelectCallback() {

                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        // Only the first photo is read; setCount(1) asks for a single pick.
                        String path =  photos.get(0).path ;
                        File file = new File(path);
                        if (file.exists()) {
                            imagePath = path;
                            Intent intent = new Intent(activity, KoutuCropActivity.class);
                            intent.putExtra("menu_type", 1);
                            intent.putExtra("image_path", imagePath);
                            startActivity(intent);
                        }else {
                            ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
                        }

                    }

                    @Override
                    public void onCancel() {

                    }
                });

    }
    /**
     * Used only to open LoginActivity, always with the extra "type" set to 1.
     */
    private void toIntent(Class activityClass) {
        Intent intent = new Intent(activity, activityClass);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the animated sample from showIv using the application context rather than this
        // activity.
        if (showIv != null) {
            ImageUtil.clearImg(MyApp.getContext(),showIv);
        }
    }
}
