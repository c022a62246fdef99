/*
 * Runs a before-and-after comparison screen for sample images and starts the flow for picking the
 * user's own picture. The back image view holds the first image of a resource pair, while the
 * front view shows a left strip of the second bitmap. The strip's width follows either a timed
 * sweep or the user's finger, and a handle view is moved to track its edge. Choosing an item in
 * the horizontal list swaps the pair and resets the split to half the width. The choose button
 * checks storage permission, then login, then opens a one-photo album and passes an existing file
 * to CropImageActivity.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.activity.LoginActivity;
import com.draravex.ciyuanlj.adapter.XiuFuAdapter;
import com.draravex.ciyuanlj.base.BaseActivity;
import com.draravex.ciyuanlj.base.GlideEngine;
import com.draravex.ciyuanlj.bean.StyleBean;
import com.draravex.ciyuanlj.bean.XiufuBean;
import com.draravex.ciyuanlj.photo.EasyPhotos;
import com.draravex.ciyuanlj.photo.callback.SelectCallback;
import com.draravex.ciyuanlj.photo.models.album.entity.Photo;
import com.draravex.ciyuanlj.utils.TongJiUtil;
import com.draravex.ciyuanlj.utils.XiuFuData;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;
import com.draravex.ciyuanlj.utils.baseutil.LogUtil;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.draravex.ciyuanlj.utils.baseutil.ToastHelper;
import com.draravex.ciyuanlj.utils.permission.PermissionUtil;
import com.draravex.ciyuanlj.utils.screenutil.DensityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 1.上色
 * 2.黑白修复
 */
public class ShangseActivity extends BaseActivity implements View.OnClickListener {
    private Activity activity;
    private ImageView ivFront;
    private ImageView ivBack;
    /**
     * Holds the x of the last ACTION_DOWN and is reset to 0 on ACTION_UP; it is compared with endx
     * to tell a leftward move from a rightward one.
     */
    float startx;
    float endx = 0;
    float totalx;
    private ImageView ivGundong;
    /**
     * Full bitmap that every crop is cut from; setAfter replaces it, and the touch listener and
     * MyRunnable read its width.
     */
    private Bitmap after;
    /**
     * Latest crop of after, always starting at x = 0, so its width is the current reveal position
     * in bitmap pixels.
     */
    private Bitmap smallBitmap;
    private String imagePath = "";

    RecyclerView gridView;
    /**
     * Reveal position of the automatic sweep in pixels; MyRunnable adds 10 before each crop, so
     * the first strip is 30 px wide.
     */
    float autoEndX = 20;

    /**
     * One hundredth of the after width, truncated by the int cast; for example, a width of 1080
     * gives 10.
     */
    int biLiChi;

    /**
     * Drives the sweep; it is set to null when the sweep ends or in onDestroy, and MyRunnable
     * stops reposting once it is null.
     */
    Handler mHandler = new Handler();
    private final MyRunnable myRunnable = new MyRunnable();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shangse);
        activity = this;
        AppUtil.setBarTextColor(this, true);
        AppUtil.setStatusBarColor(activity, R.color.white);

        initView();
        initListener();
        TongJiUtil.clickMenu(activity, "pre_shangse");
    }

    private void initView() {
        RelativeLayout backLay = findViewById(R.id.back_lay);
        // Decoding here makes after non-null before initData runs; setAfter(0) then replaces it
        // with the first pair's bitmap.
        after = BitmapFactory.decodeResource(getResources(), R.mipmap.menu_shangse_before1);
        ivBack = findViewById(R.id.back_iv);
        TextView imageChoose = findViewById(R.id.manhua_choose_btn);
        backLay.setOnClickListener(this);
        imageChoose.setOnClickListener(this);
        ivGundong = findViewById(R.id.gundong_iv);
        ivFront = findViewById(R.id.front_iv);
        gridView = findViewById(R.id.shangse_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        gridView.setLayoutManager(layoutManager);

        gridView.setItemAnimator(null);
        //禁止嵌套滑动
        gridView.setNestedScrollingEnabled(false);
        gridView.setHasFixedSize(true);
        gridView.setFocusable(false);

        // initData must run first, because myRunnable.run reads after's width; run does its first
        // step synchronously and then reposts itself through mHandler.
        initData();
        myRunnable.run();
    }

    private void initData() {
        List<XiufuBean> resources = XiuFuData.getShangse();
        XiuFuAdapter adapter = new XiuFuAdapter(activity, resources);
        gridView.setAdapter(adapter);
        adapter.setSelect(0);
        // Sets up the first pair so that the sweep starting right after this has a bitmap to crop.
        setAfter(0);

        adapter.setOnItemClick(new XiuFuAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                adapter.setSelect(position);
                setAfter(position);
            }
        });
    }

    /**
     * Positions 0 to 2 choose a resource pair; any other position keeps the previous images but
     * still resets the split and the handle.
     */
    private void setAfter(int position) {
        if (position == 0) {
            ivBack.setImageResource(R.mipmap.menu_shangse_before1);
            after = BitmapFactory.decodeResource(getResources(), R.mipmap.menu_shangse_after1);
        } else if (position == 1) {
            ivBack.setImageResource(R.mipmap.menu_shangse_before2);
            after = BitmapFactory.decodeResource(getResources(), R.mipmap.menu_shangse_after2);
        } else if (position == 2) {
            ivBack.setImageResource(R.mipmap.menu_shangse_before3);
            after = BitmapFactory.decodeResource(getResources(), R.mipmap.menu_shangse_after3);
        }
        // Integer arithmetic puts the split at half the width, so a width of 1081 gives 5405 / 10
        // = 540.
        endx = after.getWidth() * 5 / 10;
        totalx = after.getWidth();
        smallBitmap = Bitmap.createBitmap(after, 0, 0, (int) endx, after.getHeight());

        ivFront.setImageBitmap(smallBitmap);
        biLiChi = (int) totalx / 100;
        // The handle sits 20 dp left of the crop edge; the touch listener and the sweep use the
        // same offset.
        ivGundong.setX(smallBitmap.getWidth() - DensityUtil.dip2px(activity,20));
        // Sets the front view's touch listener again, replacing the one set in onCreate.
        initListener();
    }

    private void initListener() {
        ivFront.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This x is in the front view's coordinates, and the code compares it directly
                // with the bitmap's pixel width.
                float x = event.getX();
                //手指点下
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startx = x;

                }
                //手指移动
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    //移动之后的x
                    endx = event.getX();
                    // Moves at x of 80 or less, or at or beyond the bitmap width, are ignored, so
                    // dragging never narrows the strip below 80 px.
                    if (endx > 80 && endx < after.getWidth()) {
                        //手指向左滑动,是手指移动之前的x-移动之后的x

                        if (startx - endx > 0) {

                            if (endx > 0 && endx < after.getWidth()) {
                                // The crop width is endx truncated, so endx = 250.7 reveals 250
                                // px, and the handle follows the finger.
                                smallBitmap = Bitmap.createBitmap(after, 0, 0, Math.abs((int) endx) > 0 ? Math.abs((int) endx) : DensityUtil.dip2px(activity,40), after.getHeight() > 0 ? after.getHeight() : DensityUtil.dip2px(activity,400));
                                ivFront.setImageBitmap(smallBitmap);
                                ivGundong.setX(endx - DensityUtil.dip2px(activity,20));
                            }

                        }


                        //手指向右滑动
                        else if (endx - startx > 0) {
                            if (endx > 0) {
                                if (endx > 0 && endx < after.getWidth()) {
                                    smallBitmap = Bitmap.createBitmap(after, 0, 0, Math.abs((int) endx) > 0 ? Math.abs((int) endx) : DensityUtil.dip2px(activity,40), after.getHeight() > 0 ? after.getHeight() : DensityUtil.dip2px(activity,400));
                                    ivFront.setImageBitmap(smallBitmap);
                                } else {
                                    //滑过头
                                    smallBitmap = Bitmap.createBitmap(after, 0, 0, after.getWidth(), after.getHeight());
                                    ivFront.setImageBitmap(smallBitmap);
                                }
                                ivGundong.setX(endx - DensityUtil.dip2px(activity,20));
                            }
                        }
                    }
                }
                //手指抬起
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // After this reset, a move without a new down compares against 0 and so counts
                    // as rightward.
                    startx = 0;
                }
                // Returning true claims the gesture, so the view keeps receiving the MOVE and UP
                // events that follow the DOWN.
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
                initStoragePermission();
                break;

        }
    }

    /*判断权限 选择图片*/
    private void initStoragePermission() {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is checked for read access; read and write access are requested.
            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    // Runs only after PermissionUtil reports success for the requested
                    // permissions.
                    showChooseImage();
                }

                /*有权限没有通过。*/
                @Override
                public void onFailed(boolean gotoSet) {
                    ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");
                }

            }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            showChooseImage();
        }
    }

    /**
     * Opens the given screen with the extra "type" set to 1.
     */
    private void toOther(Class cls) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    /*未登录先去登录，否则选择图片*/
    private void showChooseImage() {
        // An empty cached user id counts as logged out; the user is sent to login instead of the
        // picker and must tap the choose button again afterwards.
        if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            toOther(LoginActivity.class);
        } else {
            chooseImage();
        }
    }

    /*选择图片*/
    private void chooseImage() {
        // Album without camera or puzzle menu, limited to one photo, so only the first entry of
        // the result is read.
        EasyPhotos.createAlbum(this, false, false, GlideEngine.getInstance())
                .setPuzzleMenu(false)
                .setCount(1)
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        LogUtil.log(isOriginal + "图片路径" + photos.get(0).path);
                        String filename = photos.get(0).path;
                        File file = new File(filename);
                        // Only a path that exists on disk is kept in imagePath and passed on;
                        // otherwise a toast asks for another file.
                        if (file.exists()) {
                            imagePath = filename;
                            StyleBean bean = new StyleBean();
                            bean.setImg_path(imagePath);
                            // Tool type 2 and the "heibai" attribute set in toIntent are the
                            // values CropImageActivity receives in the bean.
                            bean.setTool_type(2);
                            toIntent(bean);
                        } else {
                            ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    private void toIntent(StyleBean bean) {
        bean.setAttribute_01("heibai");
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra("choose_bean", bean);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both bitmaps are recycled and nulled, so nothing else may draw from them after this
        // point.
        if (smallBitmap != null) {
            smallBitmap.recycle();
            smallBitmap = null;
        }
        if (after != null) {
            after.recycle();
            after = null;
        }

        // The null check is needed because MyRunnable clears mHandler itself once the sweep
        // reaches its end.
        if (mHandler != null) {
            mHandler.removeCallbacks(myRunnable);
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }


    /**
     * Widens the front strip by 10 px each step and reposts itself every 6 ms. For a 1080 px
     * bitmap it draws strips from 30 to 990 px, which is 97 crops, and stops when the position
     * reaches 1000, which is not below 1080 - 80.
     */
    class MyRunnable implements Runnable {

        @Override
        public void run() {
            autoEndX = autoEndX + 10;
            if (autoEndX < after.getWidth() - 80) {
                smallBitmap = Bitmap.createBitmap(after, 0, 0, (int) autoEndX, after.getHeight());
                ivFront.setImageBitmap(smallBitmap);
                ivGundong.setX(autoEndX - DensityUtil.dip2px(activity,20));
            } else {
                // Clearing the handler ends the loop, because the check below then skips the
                // repost.
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
            if (mHandler != null) {
                mHandler.postDelayed(myRunnable, 6);
            }
        }
    }
}
