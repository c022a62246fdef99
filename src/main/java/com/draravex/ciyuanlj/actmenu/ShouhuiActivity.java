/*
 * Reveals a resource image from the left by showing a crop of it that widens, with a divider view
 * placed at the crop edge. The reveal first plays on its own, driven by a Handler-posted runnable.
 * After that, horizontal drags on the front image move the edge. A choose button opens a dialog
 * whose camera or album choice is stored in choseType. Storage permission, a login check and, for
 * the camera, camera permission are then passed in that order before the picker runs. An existing
 * picked file is wrapped in a StyleBean and sent to CropImageActivity, and onDestroy recycles the
 * bitmaps and stops the runnable.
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

/**
 * 手绘
 */

public class ShouhuiActivity extends BaseActivity implements View.OnClickListener {

    private Activity activity;
  /**
   * Full-size source bitmap, decoded once in initView; every crop is cut from it, and it is
   * recycled and nulled in onDestroy.
   */
  private Bitmap after;
    private ImageView ivFront;

    /**
     * Latest crop shown in ivFront, replaced on each animation frame or accepted drag move.
     */
    private Bitmap smallBitmap;
    /**
     * X of the last ACTION_DOWN; reset to 0 on ACTION_UP.
     */
    float startx;
    float endx = 0;
    private ImageView ivGundong;
    /**
     * Drives the automatic reveal; it is set to null when the reveal finishes or in onDestroy, so
     * every use is null-checked.
     */
    Handler mHandler = new Handler();
    private final MyRunnable myRunnable=new MyRunnable();
    /**
     * Crop width in pixels during the automatic reveal; run() adds 10 before cropping, so the
     * first frame is 30 px wide.
     */
    float autoEndX = 20;

    private String imagePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views.
        setContentView(R.layout.activity_shouhui);
        activity = this;
        AppUtil.setBarTextColor(this, true);
        AppUtil.setStatusBarColor(activity, R.color.white);

        initView();
        initListener();
        TongJiUtil.clickMenu(activity, "pre_katong");
    }


    private void initView() {
        RelativeLayout backlay = findViewById(R.id.back_lay);
        after = BitmapFactory.decodeResource(getResources(), R.mipmap.menu_shouhui_after);

        TextView manhuaChooseBtn=findViewById(R.id.manhua_choose_btn);
        backlay.setOnClickListener(this);
        manhuaChooseBtn.setOnClickListener(this);
        ivGundong = findViewById(R.id.gundong_iv);
        ivFront = findViewById(R.id.front_iv);
        // Calling run() directly draws the first frame at once and schedules the rest; it needs
        // after, ivFront and ivGundong already assigned above.
        myRunnable.run();

        initListener();
    }

    private void initListener() {
        ivFront.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // X relative to ivFront, compared directly against the bitmap's pixel width below.
                float x = event.getX();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //开始滑动
                    startx = x;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    //正在滑动

                    endx = event.getX();
                    // Moves within 80 px of the left edge, or within 20 dp of the bitmap's right
                    // edge, are consumed without change, keeping every crop width positive and
                    // below the full width.
                    if (endx <= 80|| endx>=after.getWidth()- DensityUtil.dip2px(activity,20)) {
                        return true;
                    }

                    // A move counts only once it is more than 20 dp from the down point; e.g. if
                    // 20 dp is 60 px and startx is 500, a leftward drag takes effect only when
                    // endx drops below 440.
                    if (startx - endx > DensityUtil.dip2px(activity, 20)) {
                        if (endx > 0 && endx < after.getWidth()- DensityUtil.dip2px(activity,20)) {
                            //小的那个2bit

                            smallBitmap = Bitmap.createBitmap(after, 0, 0, Math.abs((int) endx) > 0 ? Math.abs((int) endx) : DensityUtil.dip2px(activity, 40), after.getHeight() > 0 ? after.getHeight() : DensityUtil.dip2px(activity, 450));
                            ivFront.setImageBitmap(smallBitmap);
                            // Keeps the divider's left side 20 dp before the crop edge so it
                            // follows the finger.
                            ivGundong.setX(endx - DensityUtil.dip2px(activity, 20));
                        }
                    } else if (endx - startx > DensityUtil.dip2px(activity, 20)) {
                        // Rightward drag past the 20 dp threshold: same crop as the leftward case,
                        // but the divider moves even when the full-width branch is taken.
                        if (endx > 0) {
                            if (endx > 0 && endx < after.getWidth()- DensityUtil.dip2px(activity,20)) {
                                //小的那个2bit

                                smallBitmap = Bitmap.createBitmap(after, 0, 0, Math.abs((int) endx) > 0 ? Math.abs((int) endx) : DensityUtil.dip2px(activity, 40), after.getHeight() > 0 ? after.getHeight() : DensityUtil.dip2px(activity, 450));
                                ivFront.setImageBitmap(smallBitmap);
                            } else {
                                //大的那个2bit
                                smallBitmap = Bitmap.createBitmap(after, 0, 0, after.getWidth(), after.getHeight());
                                ivFront.setImageBitmap(smallBitmap);
                            }
                            ivGundong.setX(endx - DensityUtil.dip2px(activity, 20));
                        }

                    }
                }

                // Clearing startx ends the gesture; the next ACTION_DOWN sets it again.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    //结束滑动
                    startx = 0;
                }

                // Consuming every event keeps ACTION_MOVE and ACTION_UP coming to this listener.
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
     * Both dialog callbacks only record the choice and then share the same permission gate, so the
     * choice is read later by showNextPage.
     */
    private void showType() {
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
     * Read only by showNextPage, where any value other than 1 falls through to the album.
     */
    private int choseType;//1 拍照  2 相册

    /**
     * Only read permission is checked, but when it is missing both read and write are requested;
     * on refusal a toast is shown and the flow stops.
     */
    private void initStoragePermission() {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    //有权限
                    showChooseImage();
                }

                @Override
                public void onFailed(boolean forever) {
                    ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");


                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            showChooseImage();
        }
    }


    /**
     * Every screen opened here receives the extra "type" with value 1.
     */
    private void toOther(Class<?> targetActivity) {
        Intent intent = new Intent(activity, targetActivity);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    private void showChooseImage() {
        // An empty cached user id means not logged in, so the login screen opens instead of the
        // picker.
        if (TextUtils.isEmpty(SharePManager.getCachedUserid()) ) {
            toOther(LoginActivity.class);
        } else {
            showNextPage(choseType);
        }


    }

    /**
     * For the camera, camera permission is checked separately after the storage check has passed.
     */
    private void showNextPage(int type ) {
        if (type == 1) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                    @Override
                    public void onSucceed() {
                        openCamera();
                    }

                    @Override
                    public void onFailed(boolean forever) {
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

    private void chooseImage() {
        // The album is limited to one photo, which is why the callback reads only index 0.
        EasyPhotos.createAlbum(this, false, false, GlideEngine.getInstance())
                .setPuzzleMenu(false)
                .setCount(1)
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        LogUtil.log(isOriginal + "图片路径" + photos.get(0).path);
                        String path = photos.get(0).path;
                        File tempFile = new File(path);

                        // The path is used only if the file exists; otherwise a toast asks for
                        // another file.
                        if (tempFile.exists()) {
                            imagePath = path;
                            StyleBean styleBean = new StyleBean();
                            styleBean.setImg_path(imagePath);
                            // Fills the same tool fields as toNext, so album and camera results
                            // reach the crop screen alike.
                            styleBean.setTool_type(1);
                            styleBean.setTool_manhua_type(12);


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
        // Sets the shared flag before the camera starts.
        SharePManager.setIS_OPEN_CAMERA(true);

        // The authority comes from a string resource and must match the app's FileProvider
        // declaration for the camera to write its output file.
        EasyPhotos.createCamera(activity, true)
                .setFileProviderAuthority(getString(R.string.file_name))
                .start(new SelectCallback() {


                    @Override
                    public void onResult(final ArrayList<Photo> photos, boolean isOriginal) {
                        LogUtil.log(isOriginal + "照片路径" + photos.get(0).path);
                        // Only emptiness is checked here; toNext then checks that the file exists.
                        if (!TextUtils.isEmpty(photos.get(0).path)) {

                            toNext(photos.get(0).path);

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
     * Shared end step for camera results: validates the file and builds the bean.
     */
    private void toNext(String path) {
        File tempFile = new File(path);
        if (tempFile.exists()) {
            imagePath = path;
            StyleBean styleBean = new StyleBean();
            styleBean.setImg_path(imagePath);
            styleBean.setTool_type(1);
            styleBean.setTool_manhua_type(12);

            toIntent(styleBean);
        } else {
            ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
        }
    }



    private void toIntent(StyleBean styleBean) {
        // Tags the bean as "handdrawn" before passing it on; putExtra accepts it only if StyleBean
        // is Serializable or Parcelable.
        styleBean.setAttribute_01("handdrawn");
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra("choose_bean", styleBean);
        startActivity(intent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the native memory of both bitmaps; after this no crop may run, which is why the
        // handler is cleared below.
        if (smallBitmap != null) {
            smallBitmap.recycle();
            smallBitmap = null;
        }
        if (after != null) {
            after.recycle();
            after = null;
        }
        if (mHandler != null) {
            // Removing pending posts stops a queued frame from reading the nulled after bitmap.
            mHandler.removeCallbacks(myRunnable);
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

    }

    /**
     * Each run widens the crop by 10 px, shows it, moves the divider and reposts itself after 6
     * ms. It stops once autoEndX reaches width minus 80. For a 1080 px bitmap, frames run from 30
     * to 990 px, which is 97 frames or at least about 0.6 s, and at 1000 the handler is cleared.
     */
    class MyRunnable implements Runnable {


        @Override
        public void run() {
            autoEndX = autoEndX+10;
            if (autoEndX<after.getWidth()-80) {
                smallBitmap = Bitmap.createBitmap(after, 0, 0, (int) autoEndX, after.getHeight());
                ivFront.setImageBitmap(smallBitmap);
                ivGundong.setX(autoEndX - DensityUtil.dip2px(activity, 20));
            }else {
                // Clearing the queue and nulling the handler ends the loop, because the repost
                // below is skipped.
                mHandler.removeCallbacksAndMessages(null);
                mHandler=null;
            }
            // Also skips reposting after onDestroy has nulled the handler.
            if (mHandler != null) {
                mHandler.postDelayed(myRunnable, 6);//设置循环时间，此处是6毫秒
            }
        }
    }


}
