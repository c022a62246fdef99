/*
 * Shows a before/after comparison for old-photo restoration samples and lets the user pick a photo
 * to send on for restoration. The back image view holds the "before" picture, while the front view
 * shows only a left-hand slice of the "after" bitmap, so the split between them moves as that
 * slice widens. The gundong handle is kept 20dp left of the slice edge. The sample list drives
 * setAfter, which swaps both pictures, and both touch drags and an automatic reveal loop resize
 * the slice. The pick button runs a storage permission check, then a login check, then a one-photo
 * album, and hands the file to CropImageActivity.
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
 * Description:
 * 老照片修复功能界面
 */
public class XiufuActivity extends BaseActivity implements View.OnClickListener{
    private Activity activity;
    /**
     * ivFront shows the cropped "after" slice, ivBack the full "before" picture, ivGundong the
     * handle drawn over the split line.
     */
    private ImageView ivFront,ivGundong,ivBack;
    /**
     * startx is where the current touch began; endx is the latest slice width, seeded by setAfter
     * to half the picture.
     */
    float startx, endx=0;

    RecyclerView gridView;


    /**
     * One hundredth of the "after" width, set in setAfter; a width of 1000 gives 10.
     */
    int biLiChi;
    /**
     * after is the full restored picture; smallBitmap is the slice of it currently shown, rebuilt
     * on every change.
     */
    private Bitmap smallBitmap,after; //前景图像
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiufu);

        activity = this;
        AppUtil.setBarTextColor(this,true);
        AppUtil.setStatusBarColor(activity, R.color.white);
        initView();
        initListener();

        TongJiUtil.clickMenu(activity,"pre_old_img_xiufu");
    }

    private void initView(){

        RelativeLayout back_lay =  findViewById(R.id.back_lay);
        after = BitmapFactory.decodeResource(getResources(), R.mipmap.menu_xiufu_before1);
        ivBack = findViewById(R.id.back_iv);
        TextView manhua_choose_btn = findViewById(R.id.manhua_choose_btn);
        gridView = findViewById(R.id.xiufu_view);

        back_lay.setOnClickListener(this);
        manhua_choose_btn.setOnClickListener(this);

        ivGundong = findViewById(R.id.gundong_iv);
        ivFront = findViewById(R.id.front_iv);


        // 设置为按先后顺序水平方向显示
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        gridView.setLayoutManager(linearLayoutManager);
        gridView.setItemAnimator(null);
        gridView.setNestedScrollingEnabled(false);
        gridView.setHasFixedSize(true);
        gridView.setFocusable(false);

        // Order matters: initData calls setAfter, which loads after before myRunnable reads its
        // width; run() draws the first frame at once, and later frames come through mHandler.
        initData();
        myRunnable.run(); //自执行
    }


    private void initData(){
        List<XiufuBean> styleList =  XiuFuData.getXiuFu();
        XiuFuAdapter gridViewAdapter = new XiuFuAdapter(activity,styleList);
        gridView.setAdapter(gridViewAdapter);
        gridViewAdapter.setSelect(0);
        setAfter(0);
        // Each tap both highlights the item and reloads the image pair, keeping list and pictures
        // in step.
        gridViewAdapter.setOnItemClick(new XiuFuAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                gridViewAdapter.setSelect(position);
                setAfter(position);
            }
        });

    }

    //设置图片

    private void setAfter(int position){
        // Positions 0 to 2 each map to a before/after resource pair; any other position keeps the
        // previous pictures while the slice below is still rebuilt.
        if(position==0){
            ivBack.setImageResource(R.mipmap.menu_xiufu_before1);
            after = BitmapFactory.decodeResource(getResources(), R.mipmap.menu_xiufu_after1);
        }else if(position==1){
            ivBack.setImageResource(R.mipmap.menu_xiufu_before2);
            after = BitmapFactory.decodeResource(getResources(), R.mipmap.menu_xiufu_after2);
        }else if(position==2){
            ivBack.setImageResource(R.mipmap.menu_xiufu_before3);
            after = BitmapFactory.decodeResource(getResources(), R.mipmap.menu_xiufu_after3);
        }

        // Starts the split at half the width: a width of 1000 gives endx 500, a 500-pixel slice
        // from column 0 and the handle at 500 minus 20dp.
        endx = after.getWidth()*5/10;
        totalx = after.getWidth();
        smallBitmap = Bitmap.createBitmap(after, 0, 0,(int)endx , after.getHeight());
        ivFront.setImageBitmap(smallBitmap);
        biLiChi = (int)totalx/100;
        ivGundong.setX(smallBitmap.getWidth()-DensityUtil.dip2px(activity,20));
        // setOnTouchListener replaces the earlier listener, so only one stays active.
        initListener();

    }

    float totalx;
    private void initListener(){
        ivFront.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {//获取控件的触摸事件
                // x is in ivFront's coordinates and is used directly as the slice width in bitmap
                // pixels.
                float x = event.getX();//触摸点的横坐标

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startx = x;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    endx = event.getX();
                    // Moves at 80 or less, or at or past the picture width, are swallowed, so the
                    // slice stays at least 81 pixels wide and inside the bitmap, and createBitmap
                    // never gets a zero or out-of-range width.
                    if(endx <=80||endx >=after.getWidth()){
                        return true;
                    }
                    //向左滑动
                    if (startx - endx > 0) {
                        // Both drag directions crop to endx and move the handle to endx minus
                        // 20dp; the 40dp and 400dp fallbacks apply only if the width or height
                        // would be zero.
                        if (endx > 0 &&endx < after.getWidth()) {
                            smallBitmap = Bitmap.createBitmap(after, 0, 0,Math.abs((int)endx)>0?Math.abs((int)endx): DensityUtil.dip2px(activity, 40),after.getHeight()>0?after.getHeight():DensityUtil.dip2px(activity, 400));
                            ivFront.setImageBitmap(smallBitmap);
                            ivGundong.setX(endx - DensityUtil.dip2px(activity, 20));
                        }

                    } else if (endx - startx > 0 && endx>0) {
                        if (endx > 0 && endx < after.getWidth()) {

                            smallBitmap = Bitmap.createBitmap(after, 0, 0,Math.abs((int)endx)>0?Math.abs((int)endx): DensityUtil.dip2px(activity, 40),after.getHeight()>0?after.getHeight():DensityUtil.dip2px(activity, 400));
                            ivFront.setImageBitmap(smallBitmap);
                        } else {
                            smallBitmap = Bitmap.createBitmap(after, 0, 0, after.getWidth(),after.getHeight());
                            ivFront.setImageBitmap(smallBitmap);

                        }

                        ivGundong.setX(endx - DensityUtil.dip2px(activity, 20));

                    }

                }
                // With startx reset to 0, a later move without a down event counts as a rightward
                // drag.
                if (event.getAction() == MotionEvent.ACTION_UP){
                    startx = 0;
                }

                // Returning true consumes the gesture, so move and up events keep arriving after
                // the down.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_lay://返回
                finish();
                break;
            case R.id.manhua_choose_btn:
                initStoragePermission();
                break;
        }
    }


    /**
     * @Title: initStoragePermission
     * @Description: 判断读写权限,获取照片
     */
    private void initStoragePermission() {
        // Only the read permission is checked, but both read and write are requested; a refusal
        // shows a toast and the album is not opened.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    showChooseImage();
                }

                @Override
                public void onFailed(boolean isAlwaysDenied) {
                    ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");
                }

            }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        } else {
            showChooseImage();
        }
    }

    private void toOther(Class c) {
        Intent intent = new Intent(activity, c);
        intent.putExtra("type", 1);
        startActivity(intent);
    }


    /**
     * @Title: showChooseImage
     * @Description: 判断登录后从相册选择图片
     */
    private void showChooseImage() {
        //判断是否登录
        if(TextUtils.isEmpty(SharePManager.getCachedUserid())){//未登陆
            // An empty cached user id counts as logged out; the user goes to login and must tap
            // the button again afterwards.
            toOther(LoginActivity.class);
        }else{
            chooseImage();
        }

    }


    /**
     * Stays empty until a pick returns a file that exists.
     */
    private String imagePath = "";

    /**
     * The album allows one photo, so onResult reads only index 0.
     */
    private void chooseImage() {
        EasyPhotos.createAlbum(this, false, false, GlideEngine.getInstance())
                .setPuzzleMenu(false)// 拼图
                .setCount(1) //设置最多选择1张图片
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        LogUtil.log(isOriginal+"图片路径"+photos.get(0).path);
                        String path = photos.get(0).path;
                        File newfile = new File(path);
                        // Only an existing file is wrapped in a StyleBean with tool type 8 and
                        // passed on.
                        if (newfile.exists()) {
                            imagePath = path;
                            StyleBean styleBean = new StyleBean();
                            styleBean.setAttribute_01("old_img_xiufu");
                            styleBean.setImg_path(imagePath);
                            styleBean.setTool_type(8);
                            toIntent(styleBean);
                        }else{
                            ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
                        }
                    }

                    @Override
                    public void onCancel() {
                        /* 没有选择。*/
                    }
                });
    }


    /**
     * The bean travels as the "choose_bean" extra, so StyleBean must be storable in an Intent.
     */
    private void toIntent(StyleBean chooseBean){
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra("choose_bean",chooseBean);
        startActivity(intent);
    }

    /**
     * Set to null once the reveal ends or the activity is destroyed, which tells run() not to post
     * again.
     */
    Handler mHandler = new Handler();


    /**
     * One shared instance, so removeCallbacks in onDestroy finds the posted task.
     */
    private final MyRunnable myRunnable = new MyRunnable();
    class MyRunnable implements Runnable {
        @Override
        public void run() {
            // Widens the slice by 10 pixels per frame from 20, so the first frame shows 30. With
            // width 1000 the frames run 30 to 910, 89 in all, about 6 ms apart, and the loop stops
            // once autoEndX reaches 920.
            autoEndX += 10;
            if ((autoEndX) < (after.getWidth()-80)) {
                smallBitmap = Bitmap.createBitmap(after, 0, 0, (int)autoEndX, after.getHeight());
                ivFront.setImageBitmap(smallBitmap);
                ivGundong.setX( autoEndX - DensityUtil.dip2px(activity, 20));
            } else {  //自动滑动到末端，停止
                // The handler is dropped for good, so picking another sample does not replay the
                // reveal.
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
            // Checked after the branch because the else branch nulls mHandler in this same call.
            if (mHandler != null)
                mHandler.postDelayed(myRunnable, 6);
        }
    }

    /**
     * Reveal width, kept apart from endx, which touches use.
     */
    float autoEndX =20;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Bitmaps are recycled only here; slices replaced during drags are left to the garbage
        // collector.
        if (smallBitmap != null){
                smallBitmap.recycle();
                smallBitmap=null;
        }
        if (after != null){
                after.recycle();
                after=null;
        }
        // Removing the pending task stops run() from drawing from the recycled after bitmap.
        if (mHandler != null) {
            mHandler.removeCallbacks(myRunnable);
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }


}
