/*
 * Shows a template's example image and starts the cutout flow from it. Tapping make logs the
 * click, sends a logged-out user to login, and otherwise checks storage permission and opens a
 * single-photo album picker. A chosen file that exists is handed to KoutuCropActivity with menu
 * type 0 and is_person 1, together with the same template bean, and this screen finishes.
 */
package com.draravex.ciyuanlj.actmenu;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.activity.LoginActivity;
import com.draravex.ciyuanlj.base.BaseActivity;
import com.draravex.ciyuanlj.base.GlideEngine;
import com.draravex.ciyuanlj.bean.MubanImgBean;
import com.draravex.ciyuanlj.photo.EasyPhotos;
import com.draravex.ciyuanlj.photo.callback.SelectCallback;
import com.draravex.ciyuanlj.photo.models.album.entity.Photo;
import com.draravex.ciyuanlj.utils.TongJiUtil;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.draravex.ciyuanlj.utils.baseutil.ToastHelper;
import com.draravex.ciyuanlj.utils.imageutil.ImageUtil;
import com.draravex.ciyuanlj.utils.permission.PermissionUtil;

import java.io.File;
import java.util.ArrayList;

public class KoutuShowActivity extends BaseActivity {
    RelativeLayout makeLay;
    private Activity activity;
    int manhuaPosition;
    ImageView showIv;
    MubanImgBean imgBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_koutu_show);
        activity = this;
        AppUtil.setBarTextColor(this, true);
        AppUtil.setStatusBarColor(activity, R.color.white);
        manhuaPosition = getIntent().getIntExtra("menu_position", 0);
        // The template is required. initData closes the screen when it or its example URL is
        // missing.
        imgBean= (MubanImgBean) getIntent().getSerializableExtra("image_model");
        initView();
        initData();
    }

    /**
     * A null bean and a bean with no example URL both show the same toast and finish right away,
     * before the user can tap anything.
     */
    private void initData() {
        if(imgBean!=null){
            if(TextUtils.isEmpty(imgBean.getShili_img_url())){
                ToastHelper.showCenterToast("数据错误，请重新选择");
                finish();
            }else{
                ImageUtil.loadImg(activity,imgBean.getShili_img_url(),showIv);
            }
        }else{
            ToastHelper.showCenterToast("数据错误，请重新选择");
            finish();
        }

    }

    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_lay:
                    finish();
                    break;
                case R.id.make_lay:
                    // The click is logged before the login check, so it counts even when the user
                    // is sent to login.
                    TongJiUtil.clickMenu(activity, "pre_koutu");
                    showType();
                    break;

            }
        }
    };

    private void showType() {
        if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            toIntent(LoginActivity.class);
        } else {
            toChoseImg();
        }

    }

    private void toChoseImg() {
        initStoragePermission();

    }

    private void toIntent(Class targetClass) {
        Intent intent = new Intent(activity, targetClass);
        intent.putExtra("type", 1);
        startActivity(intent);
    }


    private void initView() {
        showIv=findViewById(R.id.show_iv);
        makeLay=findViewById(R.id.make_lay);
        findViewById(R.id.back_lay).setOnClickListener(click);
        makeLay.setOnClickListener(click);


    }



    /**
     * Only the read permission is checked, but both read and write are requested. Write is needed
     * because KoutuCropActivity saves the crop to external storage. A refusal only shows a toast.
     */
    private void initStoragePermission() {
        if (ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                        @Override
                        public void onSucceed() {
                            chooseImage();
                        }

                        @Override
                        public void onFailed(boolean ifNoNotice) {
                            ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");
                        }
                    },
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            chooseImage();
        }
    }

    private void chooseImage() {
        // setCount(1) limits the pick to one photo, which is why the callback reads only index 0.
        EasyPhotos.createAlbum(this, false,false, GlideEngine.getInstance())
                .setPuzzleMenu(false)
                .setCount(1)
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        String path = photos.get(0).path;
                        File file = new File(path);
                        // The picker's path is checked on disk so KoutuCropActivity is never given
                        // a file it cannot decode from. A missing file keeps this screen open.
                        if (file.exists()) {
                            imagePath = path;
                            Intent intent = new Intent(activity, KoutuCropActivity.class);
                            intent.putExtra("menu_position", manhuaPosition);
                            // menu_type 0 routes KoutuCropActivity to its cutout request, and
                            // is_person 1 selects the person cutout action.
                            intent.putExtra("menu_type", 0);
                            intent.putExtra("is_person", 1);
                            intent.putExtra("image_path", imagePath);
                            intent.putExtra("image_model", imgBean);
                            startActivity(intent);
                            finish();
                        } else {
                            ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
                        }

                    }

                    @Override
                    public void onCancel() {

                    }
                });

    }





    /**
     * Holds the last picked path. It is written only in the picker callback, just before it is
     * sent on.
     */
    private String imagePath = "";




}
