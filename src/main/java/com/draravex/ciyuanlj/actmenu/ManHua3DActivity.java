/*
 * Shows a before/after preview in which a bundled image is cropped from its left edge to a chosen
 * width and drawn over the view beneath it, with a handle view kept at the crop edge. On creation
 * a handler-driven runnable widens the crop in steps, and later drags on the front view set the
 * crop width from the finger position. The choose button leads through a camera-or-album dialog, a
 * storage permission check, a login check and, for the camera, a camera permission check. A single
 * picked or captured photo whose file exists is wrapped in a StyleBean and passed to
 * CropImageActivity. The bitmaps and handler are released in onDestroy.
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

public class ManHua3DActivity extends BaseActivity implements View.OnClickListener {
    private Activity activity;
    /**
     * X of the last ACTION_DOWN; drags compare against it, not against the previous move, and
     * ACTION_UP resets it to 0.
     */
    float startx;
    float endx = 0;
    /**
     * Crop width in bitmap pixels for the auto animation; each frame first adds 10, so the first
     * crop is 30 wide.
     */
    float autoEndX = 20;
    /**
     * Drives the auto animation; MyRunnable sets it to null when the animation ends, and onDestroy
     * null-checks it for that reason.
     */
    Handler mHandler = new Handler();

    private ImageView ivFront;
    private ImageView ivGundong;
    private Bitmap after; //原图片

    /**
     * One frame of the opening animation, reposting itself every 6 ms until the crop nears full
     * width; for a 1080 px bitmap it crops 30, 40, … 990, and stops when autoEndX reaches 1000
     * (width − 80), giving 97 frames.
     */
    class MyRunnable implements Runnable {
        @Override
        public void run() {
            autoEndX += 10;
            if (autoEndX < after.getWidth() - 80) {
                smallBitmap = Bitmap.createBitmap(after, 0, 0, (int) autoEndX, after.getHeight());
                ivFront.setImageBitmap(smallBitmap);
                // Places the handle 20 dp left of the crop edge, so it stays centred on the seam
                // if it is about 40 dp wide.
                ivGundong.setX(autoEndX - DensityUtil.dip2px(activity, 20));
            } else {
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
            // Rechecked because the else branch above nulls the handler, which ends the loop.
            if (mHandler != null) {
                mHandler.postDelayed(myRunnable, 6);
            }
        }
    }

    private final MyRunnable myRunnable = new MyRunnable(); //自动展开动画

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manhua3d);
        activity = this;
        AppUtil.setBarTextColor(this, true);
        AppUtil.setStatusBarColor(activity, R.color.white);
        initView();
        initListener();
        TongJiUtil.clickMenu(activity, "pre_katong");
    }

    private void initView() {
        RelativeLayout backLay = findViewById(R.id.back_lay);
        after = BitmapFactory.decodeResource(getResources(), R.mipmap.menu_3dmanhua_after);
        TextView manhuaChooseBtn = findViewById(R.id.manhua_choose_btn);
        backLay.setOnClickListener(this);
        manhuaChooseBtn.setOnClickListener(this);

        ivGundong = findViewById(R.id.gundong_iv);
        ivFront = findViewById(R.id.front_iv);
        initListener();
        // Called directly for the first frame, which then schedules the rest on mHandler.
        myRunnable.run();
    }

    private void initListener() {
        //拖动时按手指位置裁剪前图，显示对比效果
        ivFront.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touch x is in view pixels but is compared with the bitmap's pixel width, so crop
                // and finger line up only when the view shows the bitmap unscaled.
                float newEndX = motionEvent.getX();
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    startx = newEndX;
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    endx = motionEvent.getX();
                    // Moves are applied only with x above 80 and more than 20 dp short of the
                    // right edge, which keeps the crop width positive and the handle on screen.
                    if (endx > 80 && endx < after.getWidth() - DensityUtil.dip2px(activity, 20)) {
                        // The finger must travel more than 20 dp from the down point to count;
                        // with dip2px(20) = 60, down at 500 and move to 420 gives 80 > 60, so the
                        // image is cropped to 420 wide and the handle set to x = 360.
                        if (startx - endx > DensityUtil.dip2px(activity, 20)) {
                            //向左滑动 裁剪
                            if (endx > 0 && endx < after.getWidth()) {
                                smallBitmap = Bitmap.createBitmap(after, 0, 0,
                                        Math.abs((int) endx) > 0 ? Math.abs((int) endx) : DensityUtil.dip2px(activity, 40),
                                        after.getHeight() > 0 ? after.getHeight() : DensityUtil.dip2px(activity, 450));
                                ivFront.setImageBitmap(smallBitmap);
                                ivGundong.setX(endx - DensityUtil.dip2px(activity, 20));
                            }
                        } else if (endx - startx > DensityUtil.dip2px(activity, 20)) {
                            //向右滑动 复原
                            if (endx > 0) {
                                if (endx > 0 && endx < after.getWidth() - DensityUtil.dip2px(activity, 20)) {
                                    smallBitmap = Bitmap.createBitmap(after, 0, 0,
                                            Math.abs((int) endx) > 0 ? Math.abs((int) endx) : DensityUtil.dip2px(activity, 40),
                                            after.getHeight() > 0 ? after.getHeight() : DensityUtil.dip2px(activity, 450));
                                    ivFront.setImageBitmap(smallBitmap);
                                } else {
                                    // Shows the full bitmap when the finger is past the right
                                    // limit.
                                    smallBitmap = Bitmap.createBitmap(after, 0, 0,
                                            after.getWidth(),
                                            after.getHeight());
                                    ivFront.setImageBitmap(smallBitmap);
                                }
                                ivGundong.setX(endx - DensityUtil.dip2px(activity, 20));
                            }
                        }
                    }
                }

                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    startx = 0;
                }
                // Consumes every event so this view keeps receiving the move and up events of the
                // gesture.
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_lay) {
            finish();
        }else if (id == R.id.manhua_choose_btn) {
            showType();
        }
    }

    //初始化框图,选择类型有：相册、拍照
    private void showType() {
        DialogChoseImg dialogChoseImg = new DialogChoseImg(activity);
        dialogChoseImg.showWarn();
        dialogChoseImg.setOnClick(new DialogChoseImg.OnClick() {
            @Override
            public void onCamera() {
                // 1 means camera and 2 album; the choice is stored because the permission and
                // login steps run before it is used.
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

    // 读写权限
    private void initStoragePermission() {
        // Only the read permission is checked; if it is granted the request is skipped and the
        // flow goes straight on.
        if (ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Storage access is requested for the read permission that the check above tests and
            // for the write permission.
            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    showChooseImage();
                }

                @Override
                public void onFailed(boolean never) {
                    ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");
                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            showChooseImage();
        }
    }

    /**
     * Opens the given screen with an int extra "type" of 1.
     */
    private void toOther(Class cls) {
        Intent in = new Intent(activity, cls);
        in.putExtra("type", 1);
        startActivity(in);
    }

    private int choseType;

    //未登录先去登录，已登录则选择图片
    private void showChooseImage() {
        // An empty cached user id means not logged in; the user goes to login, and the choice is
        // not resumed afterwards.
        if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            toOther(LoginActivity.class);
        } else {
            showNextPage(choseType);
        }
    }

    private void showNextPage(int i) {
        // Any value other than 1 opens the album.
        if (i == 1) {
            if (ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                    @Override
                    public void onSucceed() {
                        openCamera();
                    }

                    @Override
                    public void onFailed(boolean never) {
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

    private String imagePath = "";

    private void chooseImage() {
        // Limited to one photo, so onResult reads only index 0.
        EasyPhotos.createAlbum(this, false, false, GlideEngine.getInstance())
                .setPuzzleMenu(false)//不展示拼图按钮
                .setCount(1)
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        LogUtil.log(isOriginal + "图片路径" + photos.get(0).path);
                        String path = photos.get(0).path;
                        // The returned path is checked on disk before use; a missing file shows an
                        // error toast and goes no further.
                        if (new File(path).exists()) {
                            imagePath = path;
                            // Builds the same StyleBean as toNext does for camera photos.
                            StyleBean styleBean = new StyleBean();
                            styleBean.setImg_path(imagePath);
                            styleBean.setTool_type(1);
                            styleBean.setTool_manhua_type(13);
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
        // Records in shared preferences that the camera was opened, before the camera screen
        // starts.
        SharePManager.setIS_OPEN_CAMERA(true);
        EasyPhotos.createCamera(activity, true)
                .setFileProviderAuthority(getString(R.string.file_name))
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        LogUtil.log(isOriginal + "照片路径" + photos.get(0).path);
                        // An empty path is rejected here; toNext then checks that the file exists.
                        if (TextUtils.isEmpty(photos.get(0).path)) {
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
     * Shares the album's existence check and bean setup, so both sources reach the crop screen
     * with the same tool values.
     */
    private void toNext(String path) {
        if (new File(path).exists()) {
            imagePath = path;
            StyleBean styleBean = new StyleBean();
            styleBean.setImg_path(imagePath);
            styleBean.setTool_type(1);
            styleBean.setTool_manhua_type(13);
            toIntent(styleBean);
        } else {
            ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
        }
    }

    //跳转到裁剪页
    private void toIntent(StyleBean styleBean) {
        // Marks the bean as coming from this 3D screen before it is sent to CropImageActivity as
        // extra "choose_bean".
        styleBean.setAttribute_01("3d");
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra("choose_bean", styleBean);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both bitmaps are recycled and nulled so that no later use can draw a recycled bitmap.
        if (after != null) {
            after.recycle();
            after = null;
        }
        if (smallBitmap != null) {
            smallBitmap.recycle();
            smallBitmap = null;
        }
        // Removes any pending animation frame so it cannot run after the activity is destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacks(myRunnable);
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }
    /**
     * Most recent crop shown in ivFront; each new crop replaces the reference, and the last one is
     * recycled in onDestroy.
     */
    private Bitmap smallBitmap; //小图
}
