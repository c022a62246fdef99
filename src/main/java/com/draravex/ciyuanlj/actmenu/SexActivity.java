/*
 * Presents a before/after comparison slider, then sends a user's photo on to CropImageActivity. On
 * creation it decodes the default after image and starts a self-reposting Handler runnable that
 * sweeps the crop across that image. It also requests TypeBean items for the "xingbie" type; the
 * first item is selected, and setAfter swaps the image pair and arms the touch slider. The choose
 * button leads to login when no user id is cached, and otherwise to a camera-or-album dialog,
 * permission checks and toNext, which needs both an existing file and a selected typeBean.
 * onDestroy recycles the bitmaps and stops the runnable.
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
import com.draravex.ciyuanlj.adapter.ToolItemAdapter;
import com.draravex.ciyuanlj.base.BaseActivity;
import com.draravex.ciyuanlj.base.GlideEngine;
import com.draravex.ciyuanlj.bean.StyleBean;
import com.draravex.ciyuanlj.bean.TypeBean;
import com.draravex.ciyuanlj.photo.EasyPhotos;
import com.draravex.ciyuanlj.photo.callback.SelectCallback;
import com.draravex.ciyuanlj.photo.models.album.entity.Photo;
import com.draravex.ciyuanlj.utils.TongJiUtil;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;
import com.draravex.ciyuanlj.utils.baseutil.LogUtil;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.draravex.ciyuanlj.utils.baseutil.ToastHelper;
import com.draravex.ciyuanlj.utils.dialogutil.DialogChoseImg;
import com.draravex.ciyuanlj.utils.netutil.ErrorBean;
import com.draravex.ciyuanlj.utils.netutil.RetrofitManagers;
import com.draravex.ciyuanlj.utils.netutil.RxManager;
import com.draravex.ciyuanlj.utils.netutil.RxObserverListener;
import com.draravex.ciyuanlj.utils.permission.PermissionUtil;
import com.draravex.ciyuanlj.utils.screenutil.DensityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SexActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Kept so anonymous listeners and callbacks can reach the activity as a Context.
     */
    private Activity activity;
    private ImageView ivGundong;

    /**
     * Shows a left-aligned crop of after, cut to the current slider position.
     */
    private ImageView ivFront;

    /**
     * Holds the full before image matching the current after image.
     */
    private ImageView ivBack;

    /**
     * Crop of after currently shown in ivFront; it is replaced on every slider step and recycled
     * in onDestroy.
     */
    private Bitmap smallBitmap;
    /**
     * Full-size after image that every crop is cut from; decoded in initView and again by each
     * setAfter call.
     */
    private Bitmap after;

    /**
     * X where the current touch began; reset to 0 on ACTION_UP.
     */
    float startx;

    /**
     * Crop width in bitmap pixels for the manual slider: 90% of the width after setAfter, then the
     * x of the last ACTION_MOVE.
     */
    float endx = 0;

    /**
     * Crop width for the automatic sweep; it starts at 20 and grows by 10 before each frame, so
     * the first frame is 30 pixels wide.
     */
    float autoEndX= 20;
    /**
     * Width of after, stored by setAfter.
     */
    float totalx;
    /**
     * One hundredth of the after width, truncated, used to place the handle at 90%.
     */
    int biLiChi;

    /**
     * Selected list item; it stays null until getToolItem gets a non-empty list.
     */
    TypeBean typeBean;

    /**
     * Horizontal list of TypeBean items, filled by getToolItem.
     */
    RecyclerView gridView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView runs before getToolItem, so gridView and after exist when the sweep starts and
        // when the response arrives.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sex);
        activity = this;
        AppUtil.setBarTextColor(this, true);
        AppUtil.setStatusBarColor(activity, R.color.white);
        initView();
        getToolItem();

        TongJiUtil.clickMenu(activity,"pre_xingbie");
    }

    private void initView() {
        RelativeLayout back = findViewById(R.id.back_lay);
        TextView manhuaChooseBtn = findViewById(R.id.manhua_choose_btn);
        back.setOnClickListener(this);
        manhuaChooseBtn.setOnClickListener(this);
        gridView = (RecyclerView) findViewById(R.id.nan_nv_view);
        ivGundong = (ImageView) findViewById(R.id.gundong_iv);
        ivFront = (ImageView) findViewById(R.id.front_iv);
        ivBack = (ImageView) findViewById(R.id.back_iv);

        // Default pair shown until the first response arrives; after must be decoded here because
        // myRunnable.run below reads its width at once.
        ivBack.setImageResource(R.mipmap.menu_nvsex_before);
        after = BitmapFactory.decodeResource(getResources(), R.mipmap.menu_nvsex_after);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        gridView.setLayoutManager(linearLayoutManager);
        gridView.setItemAnimator(null);
        gridView.setNestedScrollingEnabled(false);
        gridView.setHasFixedSize(true);
        //强制失去焦点
        gridView.setFocusable(false);

        // 启动自动滑动的前后对比动画
        myRunnable.run();

    }

    /**
     * Picks the image pair for an action value: 0 selects the nansex images, any other value the
     * nvsex images. It then resets the slider to 90% of the width. With a 1050-pixel image, endx
     * is 945 and biLiChi is 10, so the crop is 945 wide while the handle sits at 900 minus 20dp
     * because of the truncation.
     */
    private void setAfter(int value) {
        if (value==0){
            ivBack.setImageResource(R.mipmap.menu_nansex_before);
            after = BitmapFactory.decodeResource(getResources(), R.mipmap.menu_nansex_after);
        }else {
            ivBack.setImageResource(R.mipmap.menu_nvsex_before);
            after = BitmapFactory.decodeResource(getResources(), R.mipmap.menu_nvsex_after);
        }

        endx = after.getWidth()*9/10;
        totalx = after.getWidth();
        smallBitmap = Bitmap.createBitmap(after, 0, 0, (int) endx, after.getHeight());
        ivFront.setImageBitmap(smallBitmap);
        biLiChi = (int)totalx / 100;
        ivGundong.setX(biLiChi*90 - DensityUtil.dip2px(activity,20));
        // The touch listener is installed here, so dragging does nothing until a response has been
        // handled; each call replaces the previous listener.
        initListener();
    }





    /**
     * Drag handling on ivFront. ACTION_DOWN records the start. ACTION_MOVE updates the crop only
     * when x lies strictly between 100 and the width minus 20dp, and only when the finger has
     * moved more than 20dp from the start in either direction. Returning true consumes every
     * event, so MOVE and UP keep arriving.
     */
    private void initListener() {
        ivFront.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getX();

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startx = x;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    endx = event.getX();

                    // Example with a 1080-pixel image at 3x density (20dp = 60px): a move to x =
                    // 500 from a start of 700 passes both tests and crops to 500; moves to x = 80
                    // or x = 1030 are ignored.
                    if (endx > 100 && endx < after.getWidth() - DensityUtil.dip2px(activity, 20)) {
                        if (startx - endx > DensityUtil.dip2px(activity, 20)) {
                            if (endx > 0 && endx < after.getWidth() - DensityUtil.dip2px(activity, 20)) {
                                // Width and height fall back to 40dp and 375dp when the computed
                                // values are not positive, because createBitmap rejects a zero or
                                // negative size.
                                smallBitmap = Bitmap.createBitmap(after, 0, 0, Math.abs((int) endx) > 0 ? Math.abs((int) endx) : DensityUtil.dip2px(activity, 40), after.getHeight() > 0 ? after.getHeight() : DensityUtil.dip2px(activity, 375));
                                ivFront.setImageBitmap(smallBitmap);
                                ivGundong.setX(endx - DensityUtil.dip2px(activity, 20));
                            }


                        } else if (endx - startx > DensityUtil.dip2px(activity, 20) && endx > 0) {
                            if (endx > 0 && endx < after.getWidth() - DensityUtil.dip2px(activity, 20)) {
                                smallBitmap = Bitmap.createBitmap(after, 0, 0, Math.abs((int) endx) > 0 ? Math.abs((int) endx) : DensityUtil.dip2px(activity, 40), after.getHeight() > 0 ? after.getHeight() : DensityUtil.dip2px(activity, 375));
                                ivFront.setImageBitmap(smallBitmap);

                            } else {
                                smallBitmap = Bitmap.createBitmap(after, 0, 0, after.getWidth(), after.getHeight());
                                ivFront.setImageBitmap(smallBitmap);
                            }
                            ivGundong.setX(endx - DensityUtil.dip2px(activity, 20));

                        }
                    }
                }
                // Clearing startx makes the next gesture measure from its own ACTION_DOWN.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    startx = 0;
                }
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
     * A missing cached user id opens LoginActivity instead of the picker dialog.
     */
    private void showType() {
        if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            toOther(LoginActivity.class);
        } else {
            choseDialog();
        }
    }

    /**
     * Both dialog choices store choseType first, because the permission callbacks read it later to
     * pick camera or album.
     */
    private void choseDialog() {
        DialogChoseImg dialogChoseImg = new DialogChoseImg(activity);
        dialogChoseImg.showWarn();
        dialogChoseImg.setOnClick(new DialogChoseImg.OnClick() {
            @Override
            public void onCamera() {
                //打开相机
                choseType = 1;
                initStoragePermission();

            }

            @Override
            public void onChose() {
                //打开相册
                choseType = 2;
                initStoragePermission();

            }
        });
    }


    /**
     * 1 means camera and 2 means album; the dialog sets it before initStoragePermission runs.
     */
    private int choseType;

    /**
     * Any type other than 1 opens the album. For the camera, CAMERA permission is requested when
     * missing, and openCamera then runs only from the success callback; a refusal shows a toast
     * and nothing else.
     */
    private void showNextPage(int type) {

        //选择照片
        if (type == 1) {
            //打开相机
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                    @Override
                    public void onSucceed() {
                        openCamera();

                    }

                    @Override
                    public void onFailed(final boolean isMustPermission) {

                        ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");
                    }
                }, Manifest.permission.CAMERA);
                return;
            } else {
                openCamera();
            }


        } else {
            chooseImage();
        }
    }

    private void initStoragePermission() {
        // The check looks at READ_EXTERNAL_STORAGE; the request asks for it and
        // WRITE_EXTERNAL_STORAGE. Both paths end in showNextPage with the type chosen in the
        // dialog.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    showNextPage(choseType);
                }

                @Override
                public void onFailed(final boolean isMustPermission) {

                    ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");
                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            showNextPage(choseType);
        }

    }

    /**
     * Starts the given activity with the int extra "type" set to 1.
     */
    private void toOther(Class<?> clazz) {
        Intent intent = new Intent(activity, clazz);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    /**
     * Path of the last photo that passed the existence check in toNext; empty until then.
     */
    private String imagePath = "";

    //选择图片
    private void chooseImage() {
        // Opens the album for a single photo with no puzzle menu; cancelling does nothing.
        EasyPhotos.createAlbum(this, false, false, GlideEngine.getInstance())
                .setPuzzleMenu(false)
                .setCount(1)
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {

                        // Only the first photo is used, matching setCount(1).
                        LogUtil.log(isOriginal + "图片路径" + photos.get(0).path);
                        toNext(photos.get(0).path);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private void openCamera() {
        // The camera flag is stored in SharePManager before the camera starts.
        SharePManager.setIS_OPEN_CAMERA(true);
        EasyPhotos.createCamera(activity, true)
                .setFileProviderAuthority(getString(R.string.file_name))
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {

                        LogUtil.log(isOriginal + "照片路径" + photos.get(0).path);

                        // An empty path stops here with a toast instead of reaching toNext.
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
     * Forwards a photo path to CropImageActivity. A path whose file does not exist is rejected
     * with a toast before typeBean is checked.
     */
    private void toNext(String path) {

        File file = new File(path);
        if (file.exists()) {
            imagePath = path;
        } else {
            ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
            return;
        }

        // typeBean is set only after getToolItem answers a non-empty list; until then the photo
        // is refused.
        if (typeBean == null) {
            ToastHelper.showCenterToast("数据错误，请重新选择");
            return;
        }
        StyleBean styleBean = new StyleBean();
        styleBean.setImg_path(imagePath);
        // Tool type 6 and the selected item's action_value go to CropImageActivity inside the
        // bean.
        styleBean.setTool_type(6);
        styleBean.setAttribute_01(String.valueOf(typeBean.getAction_value()));
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra("choose_bean", styleBean);
        startActivity(intent);
    }

    /**
     * Requests the tool items for this screen. The parameters carry the cached user id, the fixed
     * app name and type, and the update_version string. The base URL is set on the shared
     * RetrofitManagers instance before the request is built.
     */
    private void getToolItem() {

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("id_user", SharePManager.getCachedUserid());
        paramsMap.put("app_name", "ciyuan");
        paramsMap.put("type", "xingbie");
        paramsMap.put("versions", activity.getString(R.string.update_version));
        LogUtil.log(paramsMap.toString());

        RxManager rxManager = new RxManager();
        final RetrofitManagers instance = RetrofitManagers.getInstance();
        instance.setHEADER_URL("https://tools.example/lvjing_ciyuan/");
        rxManager.addObserver(instance.doRequest(instance.getRequestService().getToolItem(paramsMap), new RxObserverListener<List<TypeBean>>() {
            @Override
            public void onStatus(ErrorBean bean) {

            }

            @Override
            public void onSuccess(List<TypeBean> response) {


                // A null or empty response leaves the adapter unset and the slider without its
                // touch listener.
                if (response != null && !response.isEmpty()) {

                    ToolItemAdapter itemAdapter = new ToolItemAdapter(activity, response);
                    gridView.setAdapter(itemAdapter);
                    // The first item is selected by default, and setAfter loads its images and
                    // arms the touch slider.
                    typeBean = response.get(0);
                    itemAdapter.setSelect(0);
                    setAfter(typeBean.getAction_value());
                    // Tapping an item moves the selection, replaces typeBean and reloads the image
                    // pair through setAfter.
                    itemAdapter.setOnItemClick(new ToolItemAdapter.OnItemClick() {
                        @Override
                        public void onItemClick(int position) {
                            itemAdapter.setSelect(position);
                            typeBean = response.get(position);
                            setAfter(typeBean.getAction_value());
                        }
                    });
                }
            }
        }));
    }


    @Override
    protected void onDestroy() {
        // Recycling the bitmaps and removing callbacks stops the sweep. Nulling mHandler also
        // keeps MyRunnable from reposting, since it posts only while mHandler is non-null.
        super.onDestroy();
        if (smallBitmap != null) {

            smallBitmap.recycle();
            smallBitmap = null;
        }
        if (after != null) {
            after.recycle();
            after = null;
        }


        if (mHandler!=null){
            mHandler.removeCallbacks(myRunnable);
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;

        }
    }
    /**
     * Created with the activity on the thread that constructs it. MyRunnable sets it to null when
     * the sweep ends, and onDestroy checks for that.
     */
    Handler mHandler = new Handler();

    private final MyRunnable myRunnable = new MyRunnable();

    /**
     * Each run draws one frame of the automatic sweep: it widens the crop by 10 pixels, shows it,
     * moves the handle to 20dp left of the edge, and reposts itself after 6 ms.
     */
    class MyRunnable implements Runnable {

        @Override
        public void run() {
            autoEndX+=10;
            // The sweep ends once autoEndX reaches the width minus 80. With a 1080-pixel image,
            // frames are drawn for widths 30 to 990, which is 97 frames, and the handler is
            // cleared at 1000.
            if (autoEndX < after.getWidth() - 80) {

                smallBitmap = Bitmap.createBitmap(after, 0, 0, (int) autoEndX, after.getHeight());
                ivFront.setImageBitmap(smallBitmap);
                ivGundong.setX(autoEndX - DensityUtil.dip2px(activity, 20));
            } else {
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }

            if (mHandler!=null){

                mHandler.postDelayed(this,6);

            }
        }
    }
}
