/*
 * Shows a before-and-after sketch preview and lets the user pick a photo to turn into a sketch. On
 * start, MyRunnable reveals the after image by cropping it to a growing width and moving the
 * divider view, reposting itself through mHandler until the crop nears the right edge. After that,
 * dragging on the front image redraws the same crop at the finger position. The choose button
 * opens a dialog and stores the camera or album choice in choseType. That choice then passes a
 * storage permission check, a login check and, for the camera, a camera permission check. The
 * selected path ends in a StyleBean that is handed to CropImageActivity.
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

public class SumiaoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivGundong;
    private ImageView ivFront;
    /**
     * Touch-down x, reset to 0 on lift; every move is compared with this point, not with the
     * previous move.
     */
    float startx;
    float endx = 0;
    /**
     * Crop width of the entry animation in bitmap pixels; each tick adds 10 before drawing, so the
     * first frame is 30 wide.
     */
    float autoEndX = 20;
    /**
     * Drives the entry animation and is set to null when the animation ends or the screen is
     * destroyed, so each use checks for null first.
     */
    Handler mHandler = new Handler();
    /**
     * after is the full demo image; smallBitmap is its current left-hand crop shown in ivFront.
     */
    private Bitmap smallBitmap,after;
    private final MyRunnable myRunnable = new MyRunnable();
    private String imagePath = "";
    /**
     * 1 for camera, 2 for album; set in the dialog callbacks and read by showNextPage only after
     * the permission and login checks pass.
     */
    private int choseType;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sumiao);
        activity = this;
        AppUtil.setBarTextColor(this, true);
        AppUtil.setStatusBarColor(activity, R.color.white);
        initView();
        initListener();
        TongJiUtil.clickMenu(activity, "pre_katong");
    }



    private void initView() {
        RelativeLayout backLay = findViewById(R.id.back_lay);
        // Decoded before myRunnable.run below, because that method crops this bitmap.
        after = BitmapFactory.decodeResource(getResources(), R.mipmap.menu_sumiao_after);
        TextView manhuaChooseBtn = findViewById(R.id.manhua_choose_btn);
        backLay.setOnClickListener(this);
        manhuaChooseBtn.setOnClickListener(this);

        ivGundong = findViewById(R.id.gundong_iv);
        ivFront = findViewById(R.id.front_iv);
        // The first frame runs synchronously here, so after and both image views must already be
        // set; this call also schedules the remaining frames.
        myRunnable.run();
        initListener();
    }

    private void initListener() {

        ivFront.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                float x = motionEvent.getX();
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {//按下
                    startx = x;
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {//移动
                    endx = motionEvent.getX();
                    // Moves count only when the finger is more than 80 px from the left and at
                    // least 20dp short of the image's right edge, which keeps the crop width
                    // positive and inside the bitmap.
                    if (endx > 80 && endx < after.getWidth() - DensityUtil.dip2px(activity, 20)) {
                        // If 20dp is 60 px, a drag from 500 to 420 moves 80 px, which is more than
                        // 60, so the image is cropped to 420 px wide and the divider goes to x
                        // 360. A drag that stays within 20dp of the touch-down point changes
                        // nothing.
                        if (startx - endx > DensityUtil.dip2px(activity, 20)) {//向左滑动超过20dp
                            if (endx > 0 && endx < after.getWidth() - DensityUtil.dip2px(activity, 20)) {
                                smallBitmap = Bitmap.createBitmap(after, 0, 0, (Math.abs((int) endx)) > 0 ? (Math.abs((int) endx)) : DensityUtil.dip2px(activity, 40), after.getHeight() > 0 ? after.getHeight() : DensityUtil.dip2px(activity, 450));
                                ivFront.setImageBitmap(smallBitmap);
                                // The divider is placed 20dp to the left of the crop edge,
                                // matching the entry animation.
                                ivGundong.setX(endx - DensityUtil.dip2px(activity, 20));
                            }
                        } else if (endx - startx > DensityUtil.dip2px(activity, 20)) {//向右滑动超过20dp
                            if (endx > 0) {
                                if (endx > 0 && endx < after.getWidth() - DensityUtil.dip2px(activity, 20)) {
                                    smallBitmap = Bitmap.createBitmap(after, 0, 0, (Math.abs((int) endx)) > 0 ? (Math.abs((int) endx)) : DensityUtil.dip2px(activity, 40), after.getHeight() > 0 ? after.getHeight() : DensityUtil.dip2px(activity, 450));
                                    ivFront.setImageBitmap(smallBitmap);
                                } else {
                                    smallBitmap = Bitmap.createBitmap(after, 0, 0, after.getWidth(), after.getHeight());
                                    ivFront.setImageBitmap(smallBitmap);
                                }
                                ivGundong.setX(endx - DensityUtil.dip2px(activity, 20));
                            }
                        }
                    }
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {//离开
                    startx = 0;
                }
                // Consuming every event keeps the move and up events of this gesture coming to
                // this listener.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.back_lay) {
            finish();
        } else if (i == R.id.manhua_choose_btn) {
            showType();
        }

    }

    private void showType() {
        DialogChoseImg dialogChoseImg = new DialogChoseImg(activity);
        dialogChoseImg.showWarn();
        // Each choice records choseType before the permission step, because the request is
        // asynchronous and the type is read only once it succeeds.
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

    private void initStoragePermission() {

        // Only the read permission is checked here; the request that follows asks for it and
        // WRITE_EXTERNAL_STORAGE.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
// 没有授权，申请权限
            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {

                    // Granting leads to the same path as the already-granted branch; a denial only
                    // shows a toast.
                    showChooseImage();
                }

                @Override
                public void onFailed(boolean b) {
                    ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");
                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            // 有授权，直接选图
            showChooseImage();
        }

    }

    private void toOther(Class cls) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    private void showChooseImage() {
        // Without a cached user id the login screen opens instead of a picker, and nothing here
        // resumes the choice afterwards.
        if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            toOther(LoginActivity.class);
        } else {
            showNextPage(choseType);
        }
    }

    private void showNextPage(int type) {

        // Any type other than 1 goes to the album.
        if (type == 1) {//相机
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
// 没有授权，申请权限
                PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                    @Override
                    public void onSucceed() {
                        openCamera();
                    }

                    @Override
                    public void onFailed(boolean b) {
                        ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");
                    }
                }, Manifest.permission.CAMERA);
            } else {
                // 有授权，直接打开相机
                openCamera();
            }
        } else {
            chooseImage();
        }
    }

    private void chooseImage() {
        // Limited to one photo, so photos.get(0) below is the single selection.
        EasyPhotos.createAlbum(this, false, false, GlideEngine.getInstance())//参数说明：上下文，是否显示相机按钮，是否使用宽高数据（false时宽高数据为0，扫描速度更快），[配置Glide为图片加载引擎]
                .setPuzzleMenu(false)
                .setCount(1)//参数说明：最大选择图片数量
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {//photos：返回选取的照片结果集;isOriginal：是否选中原图
                        LogUtil.log(isOriginal+"图片路径"+photos.get(0).path);
                        String path = photos.get(0).path;
                        File file = new File(path);
                        // The path is checked on disk before it is handed on; a missing file only
                        // shows a toast and stays on this screen.
                        if (file.exists()) {
                            imagePath = path;
                            StyleBean styleBean = new StyleBean();
                            styleBean.setImg_path(imagePath);
                            styleBean.setTool_type(1);
                            styleBean.setTool_manhua_type(14);
                            toIntent(styleBean);
                        } else {
                            ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private void openCamera() {
        // Sets the stored camera flag before the camera starts.
        SharePManager.setIS_OPEN_CAMERA(true);
        EasyPhotos.createCamera(activity,true)//参数说明：上下文，是否使用宽高数据（false时宽高数据为0，拍照速度更快）
                .setFileProviderAuthority(getString(R.string.file_name))
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        LogUtil.log(isOriginal+"照片路径"+photos.get(0).path);
                        String path = photos.get(0).path;
                        // The camera result is checked here for an empty path and in toNext for an
                        // existing file.
                        if (TextUtils.isEmpty(path)) {
                            ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
                        } else {
                            toNext(photos.get(0).path);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Builds the same request as the album branch: tool type 1 and manhua type 14 for the chosen
     * file.
     */
    private void toNext(String path) {
        File file = new File(path);
        if (file.exists()) {
            imagePath = path;
            StyleBean styleBean = new StyleBean();
            styleBean.setImg_path(imagePath);
            styleBean.setTool_type(1);
            styleBean.setTool_manhua_type(14);
            toIntent(styleBean);
        } else {
            ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
        }
    }

    private void toIntent(StyleBean styleBean) {
        // Set here so that both the camera and the album routes send the sketch attribute.
        // putExtra accepts the bean only because StyleBean is Serializable or Parcelable.
        styleBean.setAttribute_01("sketch");
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra("choose_bean", styleBean);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the bitmap memory and drops the references.
        if (smallBitmap != null) {
            smallBitmap.recycle();
            smallBitmap = null;
        }
        if (after != null) {
            after.recycle();
            after = null;
        }
        // Pending callbacks are removed because a queued MyRunnable tick would call
        // after.getWidth() on the now-null bitmap. mHandler is already null if the animation has
        // finished.
        if (mHandler != null) {
            mHandler.removeCallbacks(myRunnable);
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    class MyRunnable implements Runnable {
        @Override
        public void run() {
            autoEndX += 10;
            // With an after width of 1080, frames are drawn at 30, 40 and so on up to 990 px. At
            // 1000 this test fails and the handler is cleared, which ends the loop.
            if (autoEndX < (after.getWidth() - 80)) {
                smallBitmap = Bitmap.createBitmap(after, 0, 0, (int) autoEndX, after.getHeight());
                ivFront.setImageBitmap(smallBitmap);
                ivGundong.setX(autoEndX - DensityUtil.dip2px(activity, 20));
            } else {
                //对于Callback 执行removeCallbacksAndMessages, 是移除所有消息.
                //移除所有
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
            // After the final frame mHandler is null, so nothing is reposted; otherwise the next
            // frame runs 6 ms later.
            if (mHandler != null) {
                mHandler.postDelayed(myRunnable, 6);
            }
        }
    }
}
