/*
 * Shows a before/after demo of the anime effect and starts the anime job from a chosen photo. On
 * start, MyRunnable reveals a wider left strip of the effect bitmap on each run and moves the
 * divider image with it. After that, dragging on the front image moves the same reveal by hand,
 * and both paths crop `after` into smallBitmap. The choose button opens a camera-or-album dialog
 * whose choice is kept in choseType. The flow then passes the storage grant, a login check and,
 * for camera picks, the camera grant, and ends by opening CropImageActivity with a StyleBean
 * describing the job.
 */
package com.draravex.ciyuanlj.actmenu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.activity.LoginActivity;
import com.draravex.ciyuanlj.base.BaseActivity;
import com.draravex.ciyuanlj.base.GlideEngine;
import com.draravex.ciyuanlj.bean.StyleBean;
import com.draravex.ciyuanlj.photo.EasyPhotos;
import com.draravex.ciyuanlj.photo.callback.SelectCallback;
import com.draravex.ciyuanlj.photo.models.album.entity.Photo;
import com.draravex.ciyuanlj.utils.TongJiUtil;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;
import com.draravex.ciyuanlj.utils.baseutil.LogUtil;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.draravex.ciyuanlj.utils.baseutil.ToastHelper;
import com.draravex.ciyuanlj.utils.dialogutil.DialogChoseImg;
import com.draravex.ciyuanlj.utils.permission.PermissionUtil;
import com.draravex.ciyuanlj.utils.screenutil.DensityUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 动漫化
 */
public class ManHuaActivity extends BaseActivity implements View.OnClickListener  {

    /**
     * Kept as the context for dialogs, permission requests, density conversion and intents,
     * including inside the anonymous callbacks.
     */
    private Activity activity;
    /**
     * Full effect image, decoded once in initView; every reveal strip is cropped from its left
     * edge, and its pixel width bounds both the animation and the drag.
     */
    private Bitmap after;//效果图
    /**
     * Latest ACTION_MOVE x on the front image, which becomes the width of the revealed strip.
     */
    float endx = 0f;
    /**
     * Reveal width for the opening animation; it starts at 20 and each MyRunnable run adds 10
     * before cropping, so the first frame is 30 pixels wide.
     */
    float autoEndX = 20f;
    /**
     * x of the ACTION_DOWN that began the current drag; it is not updated while moving, so swipe
     * distance is always measured from the touch-down point.
     */
    float startx;
    private ImageView ivGundong;
    private ImageView ivFront;
    /**
     * 1 means camera and 2 means album; it is set by the dialog callbacks before the permission
     * chain starts and read only at its end in showNextPage.
     */
    private int choseType;//选择类型

    /**
     * Drives the opening animation on the main thread; MyRunnable sets it to null once the reveal
     * is complete, so later code checks it for null.
     */
    Handler mHandler = new Handler();
    private final MyRunnable myRunnable = new MyRunnable();
    /**
     * Strip currently shown by ivFront; each new crop replaces the reference, and onDestroy
     * recycles only the last one.
     */
    private Bitmap smallBitmap;//截取后显示在前景的图
    private String imagePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manhua);
        activity = this;
        AppUtil.setBarTextColor(this, true);
        AppUtil.setStatusBarColor(activity, R.color.white);
        initView();
        initListener();
        TongJiUtil.clickMenu(activity,"pre_katong");

    }

    private void initView() {
        RelativeLayout backLay = findViewById(R.id.back_lay);
        // Decoded before the first myRunnable.run() below, which crops this bitmap at once.
        after = BitmapFactory.decodeResource(getResources(),R.mipmap.menu_manhua_after);
        TextView choseBtn = findViewById(R.id.manhua_choose_btn);
        backLay.setOnClickListener(this);
        choseBtn.setOnClickListener(this);
        ivGundong = findViewById(R.id.gundong_iv);
        ivFront = findViewById(R.id.front_iv);
        // Runs the first frame synchronously; that frame posts the next with a 6 ms delay, and so
        // on until the strip nears the right edge.
        myRunnable.run();
        initListener();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {

        ivFront.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Returning true at the end consumes ACTION_DOWN, which keeps the MOVE and UP
                // events of the same gesture coming to this listener.
                float scrollx = e.getX();
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    startx = scrollx;
                }else if (e.getAction() == MotionEvent.ACTION_MOVE) {

                    endx = e.getX();

                    // Acts only when x is above 80 px and more than 20 dp short of the bitmap's
                    // right edge, so the crop width is positive and fits the bitmap. Example: with
                    // a 1080 px wide image and 20 dp = 60 px, only x strictly between 80 and 1020
                    // is used.
                    if (endx > 80&&endx<after.getWidth()- DensityUtil.dip2px(activity,20)) {
                        // Leftward drag: acts only once the finger is more than 20 dp left of
                        // where it went down; smaller movements in either direction change
                        // nothing.
                        if (startx - endx > DensityUtil.dip2px(activity,20)) {

                            if (endx > 0&&endx<after.getWidth()- DensityUtil.dip2px(activity,20)) {

                                // Width is the drag x truncated to whole pixels; the 40 dp and 450
                                // dp values are used only if that width or the bitmap height is
                                // zero.
                                smallBitmap = Bitmap.createBitmap(after, 0, 0, Math.abs((int) endx)>0?Math.abs((int) endx):DensityUtil.dip2px(activity,40), after.getHeight()>0?after.getHeight():DensityUtil.dip2px(activity,450));//从原图左侧截取一块
                                ivFront.setImageBitmap(smallBitmap);
                                // Places the divider 20 dp left of the finger, the same offset the
                                // animation uses.
                                ivGundong.setX(endx - DensityUtil.dip2px(activity,20));
                            }

                        } else if (endx - startx > DensityUtil.dip2px(activity,20)) {

                            // Rightward drag past the same 20 dp threshold updates the strip and
                            // the divider the same way as the leftward case.
                            if (endx > 0) {
                                if (endx>0&&endx < after.getWidth()- DensityUtil.dip2px(activity,20)) {
                                    smallBitmap = Bitmap.createBitmap(after, 0, 0, Math.abs((int) endx)>0?Math.abs((int) endx):DensityUtil.dip2px(activity,40), after.getHeight()>0?after.getHeight():DensityUtil.dip2px(activity,450));//从原图左侧截取一块
                                    ivFront.setImageBitmap(smallBitmap);
                                } else {
                                    smallBitmap = Bitmap.createBitmap(after, 0, 0, after.getWidth(), after.getHeight());//取整张原图
                                    ivFront.setImageBitmap(smallBitmap);
                                }

                                ivGundong.setX(endx - DensityUtil.dip2px(activity,20));
                            }
                        }
                    }

                }
                // Resetting startx ends the gesture; the next ACTION_DOWN sets it again.
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    startx = 0;
                }
                return true;
            }
        });
    }


    /**
     * Each run widens the reveal by 10 px, crops that strip, moves the divider and reposts itself
     * after 6 ms while the width stays below the bitmap width minus 80. Example: for a 1080 px
     * wide bitmap, frames show widths 30, 40, up to 990, and the run that reaches 1000 stops the
     * loop.
     */
    class MyRunnable implements Runnable {
        @Override
        public void run() {
            autoEndX += 10;

            if (autoEndX < after.getWidth()-80) {
                smallBitmap = Bitmap.createBitmap(after, 0, 0, (int) autoEndX, after.getHeight());//从原图左侧截取一块
                ivFront.setImageBitmap(smallBitmap);
                ivGundong.setX(autoEndX - DensityUtil.dip2px(activity,20));
            } else {
                // Clearing and nulling the handler ends the loop: the null check below then skips
                // reposting, and onDestroy skips its handler cleanup.
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }

            if (mHandler != null) {
                mHandler.postDelayed(myRunnable, 6);
            }

        }
    }



    @Override
    public void onClick(View v) {
        // Only the back area and the choose button are registered with this listener in initView.
        switch (v.getId()){
            case R.id.back_lay:
                finish();
                break;
            case R.id.manhua_choose_btn:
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
     * Checks READ_EXTERNAL_STORAGE and requests it with WRITE_EXTERNAL_STORAGE. Only once that grant is in
     * place does the login check and then the camera or album flow continue.
     */
    private void initStoragePermission() {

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

    /**
     * Used here only to open LoginActivity, always with the extra "type" set to 1.
     */
    private void toOther(Class activityClass) {
        Intent intent = new Intent(activity, activityClass);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    private void showChooseImage() {
        // With no cached user id the login screen opens instead, and the chosen pick does not
        // continue from here.
        if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            toOther(LoginActivity.class);
        }else {
            showNextPage(choseType);
        }
    }
    /**
     * Any value other than 1 goes to the album, so the album is also the default path.
     */
    private void showNextPage(int choseType) {
        if (choseType == 1) {
            // The camera grant is asked for only on the camera path, after the storage grant is
            // already in place.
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

    private void chooseImage() {

        EasyPhotos.createAlbum(this, false, false, GlideEngine.getInstance())
                .setPuzzleMenu(false)
                .setCount(1)
                .start(new SelectCallback() {

                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        // Only the first photo is read; setCount(1) asks for a single pick.
                        LogUtil.log(isOriginal+"图片路径"+photos.get(0).path);
                        String path =  photos.get(0).path ;
                        File file = new File(path);
                        // A path that does not exist on disk is reported with a toast instead of
                        // being passed on.
                        if (file.exists()) {
                            imagePath = path;
                            StyleBean styleBean = new StyleBean();
                            styleBean.setImg_path(imagePath);
                            // tool_type 1 and tool_manhua_type 15 match what toNext sets for
                            // camera photos, so both sources reach the crop screen alike.
                            styleBean.setTool_type(1);
                            styleBean.setTool_manhua_type(15);
                            toIntent(styleBean);
                        }else {
                            ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
                        }

                    }

                    @Override
                    public void onCancel() {

                    }
                });

    }
    private void openCamera() {
        // Set before the camera is launched; nothing in this class clears it.
        SharePManager.setIS_OPEN_CAMERA(true);
        EasyPhotos.createCamera(activity, true)
                .setFileProviderAuthority(getString(R.string.file_name))
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        LogUtil.log(isOriginal+"照片路径"+photos.get(0).path);
                        // Only an empty path is rejected here; toNext then checks that the file
                        // exists.
                        if (!TextUtils.isEmpty(photos.get(0).path)) {
                            toNext(photos.get(0).path);

                        }else {
                            ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
                        }

                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private void toNext(String path) {
        File file = new File(path);
        if (file.exists()) {
            imagePath = path;
            StyleBean styleBean = new StyleBean();
            styleBean.setImg_path(imagePath);
            styleBean.setTool_manhua_type(15);
            styleBean.setTool_type(1);
            toIntent(styleBean);
        }else {
            ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
        }

    }

    /**
     * Shared end of both pick paths: it tags the bean with the "anime" style and hands it to
     * CropImageActivity as the "choose_bean" extra.
     */
    private void toIntent(StyleBean styleBean) {
        styleBean.setAttribute_01("anime");//风格类型
        //裁剪
        Intent intent = new Intent(activity,CropImageActivity.class);
        intent.putExtra("choose_bean",styleBean);
        startActivity(intent);
    }


    /**
     * Bitmaps are recycled and pending runnables removed so that no animation frame is left posted
     * against a recycled `after`; mHandler is already null if the animation finished.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (smallBitmap != null) {
            smallBitmap.recycle();
            smallBitmap = null;
        }
        if (after != null) {
            after.recycle();
            after = null;
        }

        if (mHandler != null) {
            mHandler.removeCallbacks(myRunnable);
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }
}
