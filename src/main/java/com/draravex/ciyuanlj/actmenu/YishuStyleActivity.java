/*
 * Shows a before/after style preview and starts the pick-a-photo flow for the art-style tool. A
 * decoded drawable is cropped from its left edge to a growing width and shown in the front image
 * view, with a divider view moved to the crop edge. A Handler-posted Runnable widens the crop
 * automatically, and finger drags change it afterwards. The choose button runs a chain of steps:
 * dialog choice, storage permission, login check, optional camera permission, then the camera or
 * album picker. The chosen file path is then wrapped in a StyleBean and sent to CropImageActivity.
 * onDestroy recycles both bitmaps and stops any pending animation posts.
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
import com.draravex.ciyuanlj.activity.VipActivity;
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
import com.draravex.ciyuanlj.utils.dialogutil.VideoVipDialog;
import com.draravex.ciyuanlj.utils.permission.PermissionUtil;
import com.draravex.ciyuanlj.utils.screenutil.DensityUtil;

import java.io.File;
import java.util.ArrayList;

public class YishuStyleActivity extends BaseActivity implements View.OnClickListener  {

    private Activity activity;
    /**
     * smallBitmap holds the current left-edge crop and is replaced on every animation frame and
     * accepted drag; after is decoded once in initView and is the source of every crop.
     */
    private Bitmap smallBitmap,after;

    private ImageView ivGundong,ivFront;
    /**
     * startx is set on ACTION_DOWN and cleared on ACTION_UP; endx holds the latest x seen during
     * ACTION_MOVE.
     */
    float startx,endx=0;

    int biLiChi;
    float totalx;
    /**
     * Reveal width in pixels for the automatic animation; it is incremented before the first crop,
     * so the first frame is 30 px wide.
     */
    float autoEndX = 20;
    /**
     * The no-argument Handler uses the looper of the thread that builds the activity, so the
     * animation posts run on the UI thread alongside touch handling.
     */
    Handler mHandler = new Handler();
    /**
     * A single Runnable instance is kept so that removeCallbacks in onDestroy can match it.
     */
    private final YishuStyleActivity.MyRunnable myRunnable = new YishuStyleActivity.MyRunnable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yishu_style);
        activity =this;
        //设置字体颜色黑色
        AppUtil.setBarTextColor(this,true);
        AppUtil.setStatusBarColor(activity,R.color.white);
        initView();
        initListener();
        TongJiUtil.clickMenu(activity,"pre_katong");

    }

    /**
     * 初始化view
     */
    private void initView() {
        RelativeLayout mback =findViewById(R.id.back_lay);
        // Must be decoded before myRunnable.run() and before any touch event, because both crop
        // this bitmap.
        after = BitmapFactory.decodeResource(getResources(), R.mipmap.menu_yishustyle_after);


        TextView chooseTx = findViewById(R.id.manhua_choose_btn);
        mback.setOnClickListener(this);
        chooseTx.setOnClickListener(this);

        ivGundong = findViewById(R.id.gundong_iv);
        ivFront = findViewById(R.id.front_iv);

        // Calling run() directly draws the first frame at once and schedules the rest; it relies
        // on after, ivFront and ivGundong being assigned above.
        myRunnable.run();
        initListener();

    }
    private void initListener() {
        ivFront.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Coordinates are relative to ivFront, not the screen.
                float x = event.getX();
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    startx = x;
                }else if(event.getAction()==MotionEvent.ACTION_MOVE){
                    endx = event.getX();
                    // Moves only count inside a band. For example, with after 1000 px wide and
                    // 20dp = 60 px, endx must satisfy 80 < endx < 940. While the animation is
                    // still running, its next frame overwrites whatever a drag sets here.
                    if (endx >  80 && endx< after.getWidth() - DensityUtil.dip2px(activity,20)){
                        //从位置1 到位置2
                        if (startx - endx > DensityUtil.dip2px(activity,20)){

                            if (endx > 0){
                                if (endx> 0 && endx < after.getWidth() - DensityUtil.dip2px(activity,20)){

                                    // Keeps the left endx pixels at full height; endx 300.7 gives
                                    // a 300 px wide strip. Because endx > 80 here, the 40dp width
                                    // fallback never applies.
                                    smallBitmap = Bitmap.createBitmap(after, 0, 0,Math.abs((int)endx)>0? Math.abs((int)endx):DensityUtil.dip2px(activity,40), after.getHeight()>0? after.getHeight():DensityUtil.dip2px(activity,450));
                                    ivFront.setImageBitmap(smallBitmap);
                                    // The divider sits 20dp left of the finger; with 20dp = 60 px,
                                    // endx 300 puts it at x 240.
                                    ivGundong.setX(endx-DensityUtil.dip2px(activity,20));
                                }

                            }

                        }else if (endx - startx > DensityUtil.dip2px(activity,20) ){

                            if (endx > 0){
                                if (endx > 0 && endx < after.getWidth() - DensityUtil.dip2px(activity,20)){
                                    smallBitmap = Bitmap.createBitmap(after, 0, 0,Math.abs((int)endx)>0? Math.abs((int)endx):DensityUtil.dip2px(activity,40), after.getHeight()>0? after.getHeight():DensityUtil.dip2px(activity,450));
                                    ivFront.setImageBitmap(smallBitmap);
                                }else {
                                    smallBitmap = Bitmap.createBitmap(after, 0, 0,after.getWidth(), after.getHeight());
                                    ivFront.setImageBitmap(smallBitmap);
                                }

                                // The divider follows the finger in both inner cases.
                                ivGundong.setX(endx-DensityUtil.dip2px(activity,20));
                            }
                        }

                    }

                }
                // startx stays 0 until the next ACTION_DOWN sets it again.
                if(event.getAction()==MotionEvent.ACTION_UP){
                    startx =0;
                }
                // Returning true consumes ACTION_DOWN, which is needed for the MOVE and UP events
                // of the same gesture to reach this listener.
                return true;
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back_lay:
                finish();
                break;

            case R.id.manhua_choose_btn:
                showType();
                break;
        }
    }
    /**
     * Set to 1 for camera or 2 for album by the dialog callbacks before the permission flow
     * starts; showNextPage reads it later, possibly from an asynchronous permission callback.
     */
    private int choseType;
    private void showType() {
        DialogChoseImg dialogChoseImg = new DialogChoseImg(activity);
        dialogChoseImg.showWarn();
        dialogChoseImg.setOnClick( new DialogChoseImg.OnClick() {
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
     * Proceeds to showChooseImage when the permission is already granted or the request succeeds;
     * on denial it only shows a toast.
     */
    private void initStoragePermission() {
        // Only READ_EXTERNAL_STORAGE is checked; the request asks for it and WRITE_EXTERNAL_STORAGE.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    //获取权限之后可以做的事情
                    showChooseImage();
                }

                @Override
                public void onFailed(boolean isNeverNotice) {
                    ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");
                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }else {
            showChooseImage();
        }

    }

    /**
     * Every activity launched through here receives the extra "type" = 1.
     */
    private void toOther(Class aClass) {
        Intent intent = new Intent(activity,aClass);
        intent.putExtra("type",1);
        startActivity(intent);
    }

    /**
     * An empty cached user id sends the user to LoginActivity instead, and the picker is not
     * opened.
     */
    private void showChooseImage() {
        if (TextUtils.isEmpty(SharePManager.getCachedUserid())){
            //没有登录
            toOther(LoginActivity.class);
        }else {
            showNextPage(choseType);
        }
    }

    private void showVipDialog() {
        VideoVipDialog videoVipDialog = new VideoVipDialog(activity);
        videoVipDialog.showInfo();
        videoVipDialog.setOnClick( new VideoVipDialog.OnClick() {
            @Override
            public void toVip() {
                ToastHelper.showCenterToast("开通会员可使用软件全部功能");
                toOther(VipActivity.class);
            }

            @Override
            public void lookVideo() {
            }
        });
    }

    /**
     * Type 1 goes to the camera behind a runtime CAMERA check; any other value, including the
     * default 0, opens the album.
     */
    private void showNextPage(int type) {
        if (type == 1){
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                    @Override
                    public void onSucceed() {
                        //获取权限之后可以做的事情
                        openCamera();
                    }

                    @Override
                    public void onFailed(boolean isNeverNotice) {
                        ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");
                    }
                }, Manifest.permission.CAMERA);
            }else {
                openCamera();
            }
        }else {
            chooseImage();
        }
    }

    private void chooseImage() {
        // setCount(1) limits the album to one photo, which is why the callback reads only index 0.
        EasyPhotos.createAlbum(this,false,false, GlideEngine.getInstance())
                .setPuzzleMenu(false)
                .setCount(1)
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> resultPhotos, boolean isOriginal) {
                        LogUtil.log(isOriginal +"图片路径"+ resultPhotos.get(0).path);

                        String path = resultPhotos.get(0).path;
                        File file = new File(path);
                        // The path is forwarded only if the file is present on disk; otherwise a
                        // toast asks for another file.
                        if (file.exists()){
                            imagePath = path;
                            StyleBean styleBean = new StyleBean();
                            styleBean.setImg_path(imagePath);
                            styleBean.setTool_type(1);
                            // Same tool values as toNext, so album and camera picks produce
                            // identical beans apart from the path.
                            styleBean.setTool_manhua_type(11);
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
        SharePManager.setIS_OPEN_CAMERA(true);
        EasyPhotos.createCamera(activity,true)
                .setFileProviderAuthority(getString(R.string.file_name))
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> resultPhotos, boolean isOriginal) {
                        LogUtil.log(isOriginal +"照片路径"+ resultPhotos.get(0).path);
                        // Only emptiness is checked here; toNext then checks that the file exists.
                        if (!TextUtils.isEmpty(resultPhotos.get(0).path)){
                            toNext(resultPhotos.get(0).path);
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
        if (file.exists()){
            imagePath = path;
            StyleBean styleBean = new StyleBean();
            styleBean.setImg_path(imagePath);
            styleBean.setTool_type(1);
            styleBean.setTool_manhua_type(11);
            toIntent(styleBean);
        }else {
            ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
        }


    }

    private void toIntent(StyleBean styleBean) {
        // Every bean sent to CropImageActivity is tagged "artstyle", whichever source produced it.
        styleBean.setAttribute_01("artstyle");
        Intent intent = new Intent(activity,CropImageActivity.class);
        intent.putExtra("choose_bean",styleBean);
        startActivity(intent);
    }
    /**
     * Last path forwarded to the crop screen; it is written in both pick paths.
     */
    private String  imagePath ="";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycling before the handler is cleared is safe in this order, because the runnable also
        // runs on the main thread and cannot run in between.
        if (smallBitmap != null){
            smallBitmap.recycle();
            smallBitmap = null;
        }
        if (after != null){
            after.recycle();
            after = null;
        }
        // The null check is needed because the runnable sets mHandler to null when the animation
        // finishes.
        if (mHandler != null){
            mHandler.removeCallbacks(myRunnable);
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    //自动向右展开效果图，到达边缘后停止
    class MyRunnable implements Runnable {
        @Override
        public void run() {
            autoEndX +=10;
            // The stop margin is a raw 80 px, unlike the dp-based margins in the touch handler.
            if (autoEndX < after.getWidth() - 80){
                smallBitmap = Bitmap.createBitmap(after, 0, 0,
                        (int) autoEndX,
                        after.getHeight());
                ivFront.setImageBitmap(smallBitmap);
                ivGundong.setX(autoEndX-DensityUtil.dip2px(activity,20));
            }else {
                // Nulling mHandler ends the reposting below and makes onDestroy skip its handler
                // cleanup.
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }



            if (mHandler != null) {
                mHandler.postDelayed(myRunnable, 6);
            }

        }
    }


}
