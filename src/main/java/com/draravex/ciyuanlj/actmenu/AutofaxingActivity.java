/*
 * Shows a before/after hair-style comparison, and lets the user pick a style and then a photo to
 * edit. onCreate builds the views, starts MyRunnable and fills the horizontal style list from
 * FaxingData.getAutoFaxing(). MyRunnable widens the crop of a demo bitmap one step at a time. The
 * bitmap field after is the full style image shared by the animation, setFront and the touch
 * listener; each of them crops its left part into smallBitmap and moves the ivGundong handle to
 * the crop edge. The choose button runs a permission check, then a login check, then a one-photo
 * album pick, and passes a StyleBean with the chosen style's fa_type to CropImageActivity.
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
import androidx.recyclerview.widget.RecyclerView;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.activity.LoginActivity;
import com.draravex.ciyuanlj.adapter.FaXingNewAdapter;
import com.draravex.ciyuanlj.base.BaseActivity;
import com.draravex.ciyuanlj.base.CenterLayoutManager;
import com.draravex.ciyuanlj.base.GlideEngine;
import com.draravex.ciyuanlj.bean.FaXingNewBean;
import com.draravex.ciyuanlj.bean.StyleBean;
import com.draravex.ciyuanlj.photo.EasyPhotos;
import com.draravex.ciyuanlj.photo.callback.SelectCallback;
import com.draravex.ciyuanlj.photo.models.album.entity.Photo;
import com.draravex.ciyuanlj.utils.FaxingData;
import com.draravex.ciyuanlj.utils.TongJiUtil;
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
 * Annotation：一键发型页面
 */
public class AutofaxingActivity extends BaseActivity implements View.OnClickListener {

    RecyclerView itemView;
    private Activity activity;
    private ImageView ivGundong;
    private ImageView ivFront;
    /**
     * after holds the full-width front image, and smallBitmap is the left slice of it shown in
     * ivFront; both are recycled in onDestroy.
     */
    private Bitmap smallBitmap, after;
    /**
     * X of the last ACTION_DOWN, used only to tell left drags from right drags; it is reset to 0
     * on ACTION_UP.
     */
    float startx;
    /**
     * Right edge of the visible slice in bitmap pixels: setFront sets it to 60% of the width, and
     * dragging sets it to the touch X.
     */
    float endx = 0;
    /**
     * Crop width reached by the demo animation; it starts at 20 and each tick adds 10 before
     * cropping, so the first slice is 30 px wide.
     */
    float autoEndX = 20;
    /**
     * Drives the demo animation; it is set to null once the animation ends, and both MyRunnable
     * and onDestroy test for that.
     */
    Handler mHandler = new Handler();


    /**
     * Style selected in the list; its fa_type is copied into the StyleBean after a photo is
     * picked.
     */
    FaXingNewBean choseBean;
    CenterLayoutManager layoutManagers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autofaxing);
        activity = this;

        AppUtil.setBarTextColor(this, true);
        AppUtil.setStatusBarColor(activity, R.color.white);

        initView();
        initListener();
        TongJiUtil.clickMenu(activity, "pre_faxing_bianji");
        setData(FaxingData.getAutoFaxing());

    }

    private void initView() {
        itemView = findViewById(R.id.faxing_item_view);

        RelativeLayout backLay = findViewById(R.id.back_lay);
        TextView chooseBtn = findViewById(R.id.manhua_choose_btn);
        layoutManagers = new CenterLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        itemView.setLayoutManager(layoutManagers);
        // With no item animator, changing the selected item plays no default change animation.
        itemView.setItemAnimator(null);
        itemView.setNestedScrollingEnabled(false);
        itemView.setHasFixedSize(true);
        itemView.setFocusable(false);
        backLay.setOnClickListener(this);
        chooseBtn.setOnClickListener(this);

        ivGundong = findViewById(R.id.gundong_iv);
        ivFront = findViewById(R.id.front_iv);

        // The demo image must be decoded before myRunnable.run() below, which reads its width on
        // the first tick.
        after = BitmapFactory.decodeResource(getResources(), R.mipmap.auto_faxing_liuchang);
        // The first tick runs at once on the main thread; each later tick is posted 6 ms after the
        // previous one by the runnable itself.
        myRunnable.run();

        initListener();

    }


    private final MyRunnable myRunnable = new MyRunnable();

    // 逐步展开前景图，自动演示对比效果
    class MyRunnable implements Runnable {
        public void run() {
            // Each tick widens the slice by 10 px. For a 600 px wide image the slice grows 30, 40,
            // ... 510; the next value, 520, is not below 600 - 80, so the loop stops.
            autoEndX = autoEndX + 10;
            if (autoEndX < (after.getWidth() - 80)) {
                smallBitmap = Bitmap.createBitmap(after, 0, 0, (int) autoEndX, after.getHeight());
                ivFront.setImageBitmap(smallBitmap);
                // The handle is placed 20 dp left of the slice edge; setFront and the touch
                // listener use a 12 dp offset.
                ivGundong.setX(autoEndX- DensityUtil.dip2px(activity, 20));
            } else {
                // Once the slice would come within 80 px of the full width, pending ticks are
                // dropped and mHandler is cleared. The check below then posts nothing, and the
                // last slice stays shown.
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;


            }
            if (mHandler!=null){
                mHandler.postDelayed(myRunnable, 6);
            }

        }
    }

    /**
     * Binds the style list and selects item 0 by default, so the list must not be empty or
     * list.get(0) throws.
     */
    private  void setData(List<FaXingNewBean> list){
        FaXingNewAdapter adapter = new FaXingNewAdapter(activity,list);
        itemView.setAdapter(adapter);
        choseBean = list.get(0);
        adapter.setSelect(0);
        adapter.setOnItemClick(new FaXingNewAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                // Position 5 is not a style. It opens FaXingActivity and leaves choseBean and the
                // selection unchanged.
                if (position == 5){
                    Intent intent = new Intent(activity, FaXingActivity.class);
                    startActivity(intent);
                }else {
                    adapter.setSelect(position);
                    choseBean = list.get(position);
                    setFront(choseBean.getFaImg());

                    // A new RecyclerView.State is passed because the layout manager method takes
                    // one; the tapped item is scrolled toward view.
                    layoutManagers.smoothScrollToPosition(itemView,new RecyclerView.State(),position);

                }
            }
        });

    }

    /**
     * Replaces after with the given drawable and reveals its left 60%. A 1000 px wide image gives
     * endx = 1000*6/10 = 600, so a 600 px slice shows and the handle sits at 600 px minus 12 dp;
     * integer math truncates, so 999 gives 599.
     */
    private void setFront(Integer faImg) {
        after = BitmapFactory.decodeResource(getResources(), faImg);
        endx = after.getWidth()*6/10;
        smallBitmap = Bitmap.createBitmap(after, 0, 0, (int) endx, after.getHeight());
        ivFront.setImageBitmap(smallBitmap);
        ivGundong.setX(smallBitmap.getWidth()-DensityUtil.dip2px(activity, 12));
    }

    private void initListener() {

        ivFront.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getX();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {//手指按下
                    // 记录当前的 X 坐标
                    startx = x;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    endx = event.getX();
                    // Moves at or below 80 px, or at or past the image width, are consumed without
                    // redrawing, so a dragged slice stays between about 80 px and just under the
                    // full width.
                    if (endx <= 80 || endx >= after.getWidth()) {
                        return true;
                    }

                    // Direction is judged against the ACTION_DOWN position, not the previous move,
                    // so a drag that turns back keeps its direction until it crosses startx.
                    if ((startx - endx) > 0) {//往左滑动
                        if (endx > 0 && endx < after.getWidth()) {
                            // The 40 dp and 385 dp fallbacks apply only when a cropped dimension
                            // would be 0.
                            smallBitmap = Bitmap.createBitmap(after, 0, 0, Math.abs((int) endx)>0?Math.abs((int) endx):DensityUtil.dip2px(activity, 40), after.getHeight()>0?after.getHeight():DensityUtil.dip2px(activity, 385));
                            ivFront.setImageBitmap(smallBitmap);
                            ivGundong.setX(endx- DensityUtil.dip2px(activity, 12));
                        }


                    } else if ((endx - startx) > 0 && endx > 0) {//往右滑动
                        if (endx > 0 && endx < after.getWidth()) {
                            smallBitmap = Bitmap.createBitmap(after, 0, 0,
                                     Math.abs((int) endx)>0?Math.abs((int) endx):DensityUtil.dip2px(activity, 40),
                                    after.getHeight()>0?after.getHeight():DensityUtil.dip2px(activity, 385));
                            ivFront.setImageBitmap(smallBitmap);
                        } else {
                            smallBitmap = Bitmap.createBitmap(after, 0, 0, after.getWidth(), after.getHeight());
                            ivFront.setImageBitmap(smallBitmap);
                        }
                        ivGundong.setX(endx-DensityUtil.dip2px(activity, 12));
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    //手指彈起

                    startx = 0;


                }
                // Returning true for every event, including skipped moves, keeps ivFront receiving
                // the rest of the gesture.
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
            initStoragePermission();
        }
    }

    private void initStoragePermission() {
        // Only READ_EXTERNAL_STORAGE is checked; it is requested with WRITE_EXTERNAL_STORAGE; on
        // success the flow continues to login and the album.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {//没有权限，申请权限。
            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    showChooseImage();

                }

                @Override
                public void onFailed(boolean wasNeverAsk) {
                    ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");
                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            showChooseImage();
        }
    }

    /**
     * Starts cls with the extra type = 1; here it is called only for LoginActivity.
     */
    private void toOther(Class cls) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra("type", 1);
        startActivity(intent);
    }


    private void showChooseImage() {
        // An empty cached user id leads to login instead of the album; nothing resumes the pick
        // after login, so the button must be tapped again.
        if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            toOther(LoginActivity.class);
        } else {
            chooseImage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The layout is swapped for an empty one before the bitmaps below are recycled.
        setContentView(R.layout.view_null);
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

    /**
     * Path of the last picked photo; it is set only when the file exists.
     */
    private String imagePath = "";

    private void chooseImage() {
        EasyPhotos.createAlbum(this, false, false, GlideEngine.getInstance())//参数说明：上下文，是否显示相机按钮，是否使用宽高数据，图片加载引擎
                .setPuzzleMenu(false)
                .setCount(1)
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        // setCount(1) limits the album to one photo, so only photos.get(0) is
                        // read.
                        LogUtil.log(isOriginal + "图片路径" + photos.get(0).path);
                        String path = photos.get(0).path;
                        File file = new File(path);
                        // A path that does not exist on disk shows a toast and leaves imagePath
                        // and the screen unchanged.
                        if (file.exists()) {
                            imagePath = path;
                            StyleBean styleBean = new StyleBean();
                            styleBean.setAttribute_01("faxing_bianji");
                            styleBean.setImg_path(imagePath);
                            styleBean.setTool_type(7);
                            styleBean.setFa_type(choseBean.getFa_type());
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

    /**
     * The bean is passed under the key choose_bean and carries the photo path, tool type 7 and the
     * selected style's fa_type.
     */
    private void toIntent(StyleBean bean) {
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra("choose_bean", bean);
        startActivity(intent);
    }
}
