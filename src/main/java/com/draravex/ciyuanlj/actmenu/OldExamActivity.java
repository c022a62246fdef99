/*
 * Shows a before/after comparison on one image: the front view displays a left-hand slice of the
 * "after" bitmap, and the slice width follows a slider handle. MyRunnable first animates the
 * handle on the main-thread Handler, and then the user's drag moves it. The choose button opens a
 * dialog for camera or album, and the choice is stored in choseType. The storage permission check,
 * the cached-user-id login check and, for the camera, the camera permission check then run in that
 * order before the picker opens. A picked file that exists on disk is kept in imagePath and handed
 * to OldCropActivity.
 */
package com.draravex.ciyuanlj.actmenu;

import android.Manifest;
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
import com.draravex.ciyuanlj.photo.EasyPhotos;
import com.draravex.ciyuanlj.photo.callback.SelectCallback;
import com.draravex.ciyuanlj.photo.models.album.entity.Photo;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;
import com.draravex.ciyuanlj.utils.baseutil.LogUtil;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.draravex.ciyuanlj.utils.baseutil.ToastHelper;
import com.draravex.ciyuanlj.utils.dialogutil.DialogChoseImg;
import com.draravex.ciyuanlj.utils.permission.PermissionUtil;
import com.draravex.ciyuanlj.utils.screenutil.DensityUtil;

import java.io.File;
import java.util.ArrayList;

public class OldExamActivity extends BaseActivity implements View.OnClickListener {
    private Activity activity;
    /**
     * ivFront shows the cropped slice; ivGundong is the handle whose x position tracks the slice
     * edge.
     */
    private ImageView ivFront,ivGundong;
    /**
     * startx is the touch-down x and is reset to 0 on release; endx is the current slice edge in
     * pixels; totalx holds the full bitmap width.
     */
    float startx,endx = 0,totalx;
    /**
     * The latest cropped slice; it is replaced on every demo frame or drag move and recycled in
     * onDestroy.
     */
    private Bitmap smallBitmap;
    /**
     * Full-size comparison bitmap, decoded once in initView; every slice is cut from its left
     * edge.
     */
    private Bitmap after;
    /**
     * Slice width for the automatic demo; it starts at 20 and grows by 10 per frame.
     */
    float autoEndX=20;
    /**
     * Drives the demo frames; it is set to null once the demo ends or the activity is destroyed,
     * which stops reposting.
     */
    Handler mHandler = new Handler();
     private  final MyRunnable myRunnable = new MyRunnable();

    /**
     * 1 for camera, 2 for album; set by the dialog and read only after the permission and login
     * checks pass.
     */
    private int choseType;
    /**
     * Path of the last picked file that passed the existence check; it is sent to OldCropActivity.
     */
    private String imagePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_exam);
        activity=this;
        AppUtil.setBarTextColor(activity,true);
        AppUtil.setStatusBarColor(activity, R.color.white);
        initView();
        initListener();
    }


    private void initView() {
        RelativeLayout back_lay=(RelativeLayout)findViewById(R.id.back_lay);
        after = BitmapFactory.decodeResource(this.getResources(), R.mipmap.menu_old_after);
        TextView manhua_choose_btn=(TextView) findViewById(R.id.manhua_choose_btn);


        back_lay.setOnClickListener(this);
        manhua_choose_btn.setOnClickListener(this);

        ivGundong=(ImageView)findViewById(R.id.gundong_iv);
        ivFront=(ImageView)findViewById(R.id.front_iv);
        // The integer math puts the initial edge at 90% of the width: a 1000 px bitmap gives 9000
        // / 10 = 900, while totalx keeps the full 1000.
        endx=after.getWidth()*9/10;
        totalx=after.getWidth();
        initListener();
        // Draws the first demo frame synchronously; each run then reposts itself with a 6 ms
        // delay.
        myRunnable.run();

    }
    private void initListener() {



        ivFront.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // x is in ivFront's own coordinates and is used directly as a pixel width into the
                // bitmap.
                float x = event.getX();
                if (event.getAction() == MotionEvent.ACTION_DOWN) { //单点
                    startx = x;
                }else  if (event.getAction() == MotionEvent.ACTION_MOVE) { //拖动
                    endx = event.getX();


                    // Moves are ignored unless the edge lies between 80 px and 20 dp short of the
                    // right end; at density 3 (20 dp = 60 px) on a 1080 px bitmap, only x from 81
                    // to 1019 takes effect.
                    if (endx > 80&&endx<after.getWidth()-DensityUtil.dip2px(activity,20)) {
                        // startx is not updated during a drag, so a leftward move only takes
                        // effect once the finger is more than 20 dp left of where it went down.
                        if (startx - endx > DensityUtil.dip2px(activity,20)) { //左滑动

                            if (endx > 0&&endx < after.getWidth()-DensityUtil.dip2px(activity,20)) {

                                // Because endx > 80 here, the width is always (int)endx; the 40 dp
                                // and 450 dp fallbacks only cover zero values.
                                smallBitmap = Bitmap.createBitmap(after, 0, 0,

                                        Math.abs((int)endx)>0?Math.abs((int)endx):DensityUtil.dip2px(activity,40), after.getHeight()>0?after.getHeight():DensityUtil.dip2px(activity,450));
                                ivFront.setImageBitmap(smallBitmap);
                                // The handle is placed 20 dp left of the slice edge so that it
                                // moves together with the cut.
                                ivGundong.setX(endx-DensityUtil.dip2px(activity,20));
                            }

                        } else if (endx-startx>0&&endx > 0) {
                            if (endx > 0&&endx <after.getWidth()) {
                                smallBitmap = Bitmap.createBitmap(after, 0, 0,
                                        Math.abs((int)endx)>0?Math.abs((int)endx):DensityUtil.dip2px(activity,40), after.getHeight()>0?after.getHeight():DensityUtil.dip2px(activity,450));
                                ivFront.setImageBitmap(smallBitmap);
                            }else{
                                smallBitmap = Bitmap.createBitmap(after, 0, 0,
                                        after.getWidth(), after.getHeight());
                                ivFront.setImageBitmap(smallBitmap);
                            }
                            ivGundong.setX(endx-DensityUtil.dip2px(activity,20));
                        }
                    }
                }
                // Releasing clears the down point; the next ACTION_DOWN sets it again.
                if (event.getAction() == MotionEvent.ACTION_UP) { //松开
                    startx = 0;
                }
                // Returning true consumes the whole gesture, so MOVE and UP events keep arriving
                // at this listener.
                return true;
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.manhua_choose_btn:
                showType();
                break;
            case R.id.back_lay:
                finish();
                break;
        }
    }
    private void showType(){
        // The dialog only records which source was picked; both buttons then go through the same
        // storage check.
        DialogChoseImg warnDialog = new DialogChoseImg(activity);
        warnDialog.showWarn();
        warnDialog.setOnClick(new DialogChoseImg.OnClick() {
            @Override
            public void onCamera() {
                choseType=1;
                initStoragePermission();
            }

            @Override
            public void onChose() {
                choseType=2;
                initStoragePermission();
            }
        });
    }
    private void initStoragePermission() {
        // Only the read permission is checked; it is requested with the write permission. Once
        // either path succeeds, it goes on to the login check.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    showChooseImage();
                }
                @Override
                public void onFailed(boolean isPermanently) {
                    ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");
                }
            },Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }else{
            showChooseImage();
        }
    }
    /**
     * Opens the given screen with the extra type = 1; here it is used only for login, and nothing
     * in this class resumes the pick when login returns.
     */
    private  void toOther(Class c){
        Intent intent = new Intent(activity,
                c);
        intent.putExtra("type", 1);
        startActivity(intent);
    }
    /**
     * An empty cached user id counts as logged out; otherwise the choseType set by the dialog
     * decides the source.
     */
    private void showChooseImage() {
        //登录拦截
        if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            toOther(LoginActivity.class);
        } else {
            showNextPage(choseType);
        }
    }
    /**
     * 1为拍照
     * 2为选择
     * @param type
     */
    private void showNextPage(int type) {
        if (type == 1) {
            // The camera permission is requested only for type 1; the album path relies on the
            // storage grant already obtained.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                    @Override
                    public void onSucceed() {
                        openCamera();
                    }
                    @Override
                    public void onFailed(boolean isPermanently) {
                        ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");
                    }
                }, Manifest.permission.CAMERA);


            }else{
                openCamera();
            }

        } else {
            chooseImage();
        }
    }
    private void chooseImage() {
        // setCount(1) limits the selection to one photo, so index 0 is the only result read.
        EasyPhotos.createAlbum(this, false, false, GlideEngine.getInstance())
                .setPuzzleMenu(false).setCount(1)
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginalImage) {
                        LogUtil.log(isOriginalImage + "图片路径" + photos.get(0).path);
                        String imagePath=photos.get(0).path;
                        if(new File(imagePath).exists()){
                            OldExamActivity.this.imagePath=imagePath;
                            toIntent();
                        }else{
                            ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
                        }

                    }
                    @Override
                    public void onCancel() {

                    }
                });
    }
    private void openCamera() {
        SharePManager.setIS_OPEN_CAMERA(true);

        EasyPhotos.createCamera(activity, true)
                .setFileProviderAuthority(getString(R.string.file_name))
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginalImage) {
                        LogUtil.log(isOriginalImage + "照片路径" + photos.get(0).path);
                        // Camera results are first checked for an empty path, and then toNext
                        // checks that the file exists; the album path checks existence inline.
                        if(TextUtils.isEmpty(photos.get(0).path)){
                            ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
                        }else{
                            toNext(photos.get(0).path);
                        }

                    }
                    @Override
                    public void onCancel() {

                    }
                });
    }
    private void toNext(String imagePath) {
        if(new File(imagePath).exists()){
            this.imagePath=imagePath;
            toIntent();
        }else{
            ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
        }

    }
    /**
     * Sends the stored imagePath under "image_path"; both callers set imagePath just before, after
     * confirming the file exists.
     */
    private void toIntent() {
        Intent intent = new Intent(activity,
                OldCropActivity.class);
        intent.putExtra("image_path", imagePath);
        startActivity(intent);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the slice and the source bitmap; the handler cleanup below removes any queued
        // demo frame that would cut from after.
        if (smallBitmap != null) {
            smallBitmap.recycle();
            smallBitmap = null;
        }
        if (after != null) {
            after.recycle();
            after = null;
        }
        if(mHandler!=null){
            mHandler.removeCallbacks(myRunnable);
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }
    //自动滑动演示对比效果
    class MyRunnable implements Runnable{
        @Override
        public void run() {
            autoEndX+=10;
            if(autoEndX<after.getWidth()-80){
                smallBitmap = Bitmap.createBitmap(after, 0, 0,
                        (int)autoEndX, after.getHeight());
                ivFront.setImageBitmap(smallBitmap);

                ivGundong.setX(autoEndX-DensityUtil.dip2px(activity,20));
            }else{
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
            // mHandler is null after the stop branch or after onDestroy, so this check is what
            // ends the loop.
            if(mHandler!=null) {
                mHandler.postDelayed(this, 6);
            }

        }
    }



}
