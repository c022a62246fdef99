/*
 * Shows a before/after comparison: a foreground bitmap is cropped from its left edge to a variable
 * width, and a handle image (ivGundong) sits at the crop edge. On creation an intro animation
 * widens the crop step by step. After that, dragging on the front image moves the edge. A
 * horizontal list of FaXingNewBean items chooses which drawable is the front image. The choose
 * button checks storage read permission, then the cached login, then opens a one-photo album
 * picker and passes the picked path in a StyleBean to CropImageActivity. after (source bitmap),
 * smallBitmap (current slice) and endx/startx are shared by the animation, the touch listener and
 * setFront.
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

public class AutobiaoqingActivity extends BaseActivity implements View.OnClickListener {
    private  Activity activity;
    RecyclerView itemView;
     FaXingNewBean choseBean;

    CenterLayoutManager layoutManagers;

    private ImageView ivGundong;
    private ImageView ivFront;
    /**
     * after is the full source bitmap that every crop is cut from; smallBitmap is the left slice
     * currently shown in ivFront.
     */
    private Bitmap smallBitmap,after;
    /**
     * endx is the current crop width in pixels; startx is the x of the last ACTION_DOWN and sets
     * the drag direction; autoEndX is the intro animation's width, starting at 20 so the first
     * frame is 30 pixels wide; totalx is set to the full width in setFront.
     */
    float endx = 0f,startx,autoEndX = 20f,totalx;
    Handler mHandler = new Handler();
    int biLiChi;// 图片宽度的百分之一

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autobiaoqing);
        activity = AutobiaoqingActivity.this;
        AppUtil.setBarTextColor(this,true);
        AppUtil.setStatusBarColor(activity, R.color.white);
        initView();
        initListener();
        // Reports this screen to TongJiUtil under the key "pre_biaoqing_bianji".
        TongJiUtil.clickMenu(activity,"pre_biaoqing_bianji");
        // Must run after initView, because setData uses itemView and layoutManagers.
        setData(FaxingData.getAutoBiaoqing());
    }

    private void initView(){
        itemView = findViewById(R.id.faxing_item_view);
        RelativeLayout backLay=findViewById(R.id.back_lay);
        TextView choBtn=findViewById(R.id.manhua_choose_btn);

        layoutManagers = new CenterLayoutManager(activity,CenterLayoutManager.HORIZONTAL,false);
        itemView.setLayoutManager(layoutManagers);
        itemView.setItemAnimator(null);
        itemView.setNestedScrollingEnabled(false);
        itemView.setHasFixedSize(true);
        itemView.setFocusable(false);

        backLay.setOnClickListener(this);
        choBtn.setOnClickListener(this);

        ivGundong=findViewById(R.id.gundong_iv);
        ivFront = findViewById(R.id.front_iv);

         // Decoded before myRunnable.run() below, which reads after's width on its first frame.
         after = BitmapFactory.decodeResource(getResources(), R.mipmap.auto_biaoqing_bizuixiao);
        initListener();
        // The first frame runs directly on the UI thread; each later frame is posted through
        // mHandler.
        myRunnable.run();
    }

    private final MyRunnable myRunnable = new MyRunnable();

    // 逐步展开前景图，接近右边缘时停止
    class MyRunnable implements Runnable {

        @Override
        public void run() {
            // Example: for a bitmap 1000 pixels wide, frames are drawn at widths 30, 40 … 910; at
            // 920 the check fails and the loop stops, giving 89 frames about 6 ms apart.
            autoEndX += 10f;
            if (autoEndX< after.getWidth()-80) {
                smallBitmap = Bitmap.createBitmap(after, 0, 0, (int) autoEndX, after.getHeight());
                ivFront.setImageBitmap(smallBitmap);
                // During the intro the handle sits 20dp left of the crop edge; setFront and drags
                // use 12dp.
                ivGundong.setX(autoEndX-DensityUtil.dip2px(activity,20));
            }else {
                // Nulling the handler ends the loop, because the null check below then skips the
                // repost; onDestroy also treats null as already stopped.
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
            if (mHandler != null) {
                mHandler.postDelayed(myRunnable, 6);
            }
        }
    }


    /**
     * The list must be non-empty, since item 0 is read and preselected.
     */
    private void setData(List<FaXingNewBean> fListItems) {
        FaXingNewAdapter faAdapter=new FaXingNewAdapter(activity,fListItems);
        itemView.setAdapter(faAdapter);
        // The first item is marked selected, but setFront is not called, so the intro bitmap stays
        // shown until an item is tapped.
        choseBean=fListItems.get(0);
        faAdapter.setSelect(0);
        faAdapter.setOnItemClick(new FaXingNewAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                faAdapter.setSelect(position);
                choseBean=fListItems.get(position);
                setFront(choseBean.getFaImg());
                // Scrolls the tapped item through the CenterLayoutManager, using a fresh
                // RecyclerView.State.
                layoutManagers.smoothScrollToPosition(itemView,new RecyclerView.State(),position);
            }
        });
    }



    /**
     * faImg is a drawable resource id. It replaces after, and the crop restarts at 60% of the
     * width. Example: width 1000 gives endx 600 (6000/10 in integer math) and biLiChi 10.
     */
    private void setFront(Integer faImg) {
        after = BitmapFactory.decodeResource(getResources(), faImg);
         endx = after.getWidth()*6/10;
         totalx = after.getWidth();
         smallBitmap = Bitmap.createBitmap(after, 0, 0, (int) endx, after.getHeight());
        ivFront.setImageBitmap(smallBitmap);
         biLiChi = (int) totalx/100;
        ivGundong.setX(smallBitmap.getWidth()-DensityUtil.dip2px(activity,12));// 刚开始设置的
    }

    private void initListener() {
        ivFront.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch x, in ivFront's coordinates, is used directly as the crop width in
                // bitmap pixels.
                float xx = event.getX();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startx = xx;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    endx = event.getX();
                    // Moves are handled only while x is above 80 and below the bitmap width; other
                    // moves leave the crop unchanged.
                    if (endx > 80) {
                        if (endx < after.getWidth()) {
                            // Direction is measured against the press point (startx), not the
                            // previous move. A finger left of where it went down narrows the crop,
                            // and must also stay 8dp short of the right edge.
                            if (startx - endx > 0) {// 向左滑，为消失
                                if (endx > 0 && endx < after.getWidth()- DensityUtil.dip2px(activity, 8)) {
                                    // Each move cuts a new slice from the full source, so widening
                                    // again can restore pixels that were hidden earlier.
                                    smallBitmap = Bitmap.createBitmap(after, 0, 0
                                            , Math.abs((int) endx) > 0 ? Math.abs((int) endx) : DensityUtil.dip2px(activity, 40)
                                            , after.getHeight() > 0 ? after.getHeight() : DensityUtil.dip2px(activity, 385));
                                    ivFront.setImageBitmap(smallBitmap);
                                    ivGundong.setX(endx - DensityUtil.dip2px(activity, 12));
                                }
                            } else {// 往右滑动 减少消失
                                // When endx equals startx, neither branch runs and nothing
                                // changes.
                                if (endx - startx > 0) {// 拖动条向右滑动 增加前者宽度
                                    if (endx > 0) {
                                        if (endx < after.getWidth()) {
                                            smallBitmap = Bitmap.createBitmap(after, 0, 0
                                                    , Math.abs((int) endx) > 0 ? Math.abs((int) endx) : DensityUtil.dip2px(activity, 40)
                                                    , after.getHeight() > 0 ? after.getHeight() : DensityUtil.dip2px(activity, 385));
                                            ivFront.setImageBitmap(smallBitmap);
                                        } else {
                                            smallBitmap = Bitmap.createBitmap(after, 0, 0
                                                    , after.getWidth(), after.getHeight());
                                            ivFront.setImageBitmap(smallBitmap);
                                        }
                                    }
                                    // In both directions the handle is kept 12dp left of the crop
                                    // edge.
                                    ivGundong.setX(endx - DensityUtil.dip2px(activity, 12));
                                }
                            }
                        }
                    }
                }
                // Clearing startx makes the next gesture take its direction from its own
                // ACTION_DOWN.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    startx = 0;
                }

                // Returning true consumes the gesture, so ivFront keeps getting MOVE and UP events
                // after DOWN.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_lay:
                finish();
                break;
            case R.id.manhua_choose_btn:
                initStoragePermission();
                break;
        }
    }
    /**
     * 权限申请--新版
     *
     */
    private void initStoragePermission() {
        String[] PERMISSIONS_STORAGE={Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The check is for read access, and the request asks for read and write access; when read access
        // is granted, no request is made.
        if (ActivityCompat.checkSelfPermission(activity,Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When read access is missing, both storage permissions are requested. On success the
            // flow goes on to showChooseImage; on failure a centred toast says the feature can't
            // be used without permission.
            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    showChooseImage();
                }

                @Override
                public void onFailed(boolean never) {
                    ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");
                }
            },PERMISSIONS_STORAGE);
        }else {
            showChooseImage();
        }
    }

    private void showChooseImage() {
        // An empty cached user id sends the user to LoginActivity instead of the picker. Nothing
        // resumes the pick afterwards, so the button must be tapped again.
        if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            toOther(LoginActivity.class);
        } else {
            chooseImage();
        }
    }
    // 跳转到其他activity
    private void toOther(Class cls){
        Intent intent=new Intent(activity,cls);
        // The "type" extra is fixed at 1 for every screen opened here.
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    private String imagePath = "";

    /**选择图片
     */
    private void chooseImage() {
        // The picker is limited to one photo with the puzzle menu off, which is why only
        // photos.get(0) is read below.
        EasyPhotos.createAlbum(this,false,false, GlideEngine.getInstance())
                .setPuzzleMenu(false)
                .setCount(1)
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        LogUtil.log(isOriginal+"图片路径"+photos.get(0).path);
                        String imageToUpload = photos.get(0).path;
                        // A path is forwarded only if the file exists on disk; otherwise a toast
                        // asks the user to choose another file.
                        if (new File(imageToUpload).exists()) {
                            imagePath = imageToUpload;
                            StyleBean styleBean=new StyleBean();
                            styleBean.setAttribute_01("biaoqing_bianji");
                            styleBean.setImg_path(imagePath);
                            // Tool type 9 and attribute "biaoqing_bianji" tag the request for
                            // CropImageActivity. fa_type comes from the selected list item, which
                            // is item 0 unless another was tapped.
                            styleBean.setTool_type(9);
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

    private void toIntent(StyleBean styleBean){
        Intent intent = new Intent(activity,CropImageActivity.class);
        // The bean travels as an intent extra under "choose_bean", so CropImageActivity must read
        // it with that key.
        intent.putExtra("choose_bean",styleBean);
        startActivity(intent);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both bitmaps are recycled and their references cleared so the native pixel memory is
        // freed when the screen closes.
        if (smallBitmap != null) {
            smallBitmap.recycle();
            smallBitmap = null;
        }
        if (after != null) {
            after.recycle();
            after = null;
        }

        // mHandler is already null here if the intro animation finished. Otherwise its pending
        // frame is removed so the runnable can't touch the recycled bitmaps.
        if(mHandler !=null){
            mHandler.removeCallbacks(myRunnable);
            mHandler.removeCallbacksAndMessages(null);// Activity销毁时立刻停止Handler
            mHandler = null;
        }
    }
}
