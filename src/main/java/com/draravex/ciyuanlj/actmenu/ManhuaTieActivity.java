/*
 * An editor that places the user's cutout image (user_img of the "img_model" bean) as a draggable
 * sticker over a template's background and optional foreground. On startup the views are found,
 * both horizontal lists are set up, and the template list is fetched. setImageData then fills the
 * item list, falls back to the first template when the bean has no background, and calls
 * initStickerView, which loads the images and calls setSticker to add the cutout and its corner
 * icons. Saving runs through isCanUse, then saveImg, then, after a delayed runnable,
 * generateBitmap and saveBitmap. Those steps share editSticker, loading, frontImage and saveType.
 */
package com.draravex.ciyuanlj.actmenu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.activity.VipActivity;
import com.draravex.ciyuanlj.adapter.KouMainAdapter;
import com.draravex.ciyuanlj.adapter.KouTableAdapter;
import com.draravex.ciyuanlj.base.BaseActivity;
import com.draravex.ciyuanlj.base.CenterLayoutManager;
import com.draravex.ciyuanlj.base.MyApp;
import com.draravex.ciyuanlj.bean.MubanImgBean;
import com.draravex.ciyuanlj.koutu.AddIconEvent;
import com.draravex.ciyuanlj.koutu.BitmapStickerIcon;
import com.draravex.ciyuanlj.koutu.DeleteIconEvent;
import com.draravex.ciyuanlj.koutu.DrawableSticker;
import com.draravex.ciyuanlj.koutu.FlipHorizontallyEvent;
import com.draravex.ciyuanlj.koutu.Sticker;
import com.draravex.ciyuanlj.koutu.StickerViewKoutu;
import com.draravex.ciyuanlj.koutu.ZoomIconEvent;
import com.draravex.ciyuanlj.utils.TongJiUtil;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;
import com.draravex.ciyuanlj.utils.baseutil.LogUtil;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.draravex.ciyuanlj.utils.baseutil.ToastHelper;
import com.draravex.ciyuanlj.utils.dialogutil.DialogExit;
import com.draravex.ciyuanlj.utils.dialogutil.DialogImagePath;
import com.draravex.ciyuanlj.utils.dialogutil.DialogLoading;
import com.draravex.ciyuanlj.utils.dialogutil.VideoVipDialog;
import com.draravex.ciyuanlj.utils.imageutil.ImageUtil;
import com.draravex.ciyuanlj.utils.netutil.DateUtils;
import com.draravex.ciyuanlj.utils.netutil.ErrorBean;
import com.draravex.ciyuanlj.utils.netutil.RetrofitManagers;
import com.draravex.ciyuanlj.utils.netutil.RxManager;
import com.draravex.ciyuanlj.utils.netutil.RxObserverListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 封面制作
 */
public class ManhuaTieActivity extends BaseActivity {
    /**
     * Brought back to the front after each capture, so the controls sit above ivFront again.
     */
    RelativeLayout controlLay;
    /**
     * ivFront is an overlay that shows the foreground only while a save is being captured. It is
     * reset to trance_bit afterwards.
     */
    ImageView ivBack, ivFront;
    MubanImgBean muBanBean;
    private Activity activity;
    FrameLayout rootView;
    RecyclerView tabTypeView; //item类型列表
    RecyclerView tabItemView;//item列表
    private StickerViewKoutu stickerView;
    CenterLayoutManager tablayM;//item类型列表的layM
    CenterLayoutManager itemLayM;
    /**
     * The current template's foreground URL. When it is empty, saveImg skips the overlay step.
     */
    private String frontImage = "";
    DialogLoading loading;
    /**
     * Non-null only between addNetSticker creating the cutout sticker and the onStickerAdded
     * callback that follows.
     */
    DrawableSticker drawableSticker;
    /**
     * The sticker that was selected when saving began. saveBitmap reselects it on both the success
     * path and the open-failure path.
     */
    Sticker editSticker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window's content out of screenshots and non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_manhua_tie);
        activity = this;
        AppUtil.setStatusBarColor(ManhuaTieActivity.this, R.color.white);
        AppUtil.setBarTextColor(activity,true);
        // Order matters: the views must exist before their layout managers are set, and the fetch
        // comes last because its callback uses tabItemView and stickerView.
        initView();
        initLayManager();
        getImageData();
    }

    private void initView() {
        RelativeLayout layout = findViewById(R.id.back_lay);
        rootView = findViewById(R.id.root_lay);
        TextView saveTv = findViewById(R.id.save_tv);
        ivBack = findViewById(R.id.back_iv);
        controlLay = findViewById(R.id.control_lay);
        ivFront = findViewById(R.id.front_iv);
        saveTv.setOnClickListener(click);
        layout.setOnClickListener(click);
        stickerView = findViewById(R.id.sticker_view);
        tabTypeView = findViewById(R.id.tab_type_view);
        tabItemView = findViewById(R.id.tab_choseitem_view);
        // Its user_img is the cutout produced by the previous screen.
        muBanBean = (MubanImgBean) getIntent().getSerializableExtra("img_model");
    }
    /**
     * 退出弹框提示
     */
    private void showExitDialog() {
        DialogExit dialog = new DialogExit(activity);
        dialog.showExitPage();
        dialog.setOnClick(new DialogExit.OnClick() {
            @Override
            public void onExit() {
                finish();
            }
        });
    }

    /**
     * There are three cases. With no bean, or a bean with no background, the default koutu_nobg
     * image becomes the background and stickers are set up at once. With both a background and a
     * foreground, setSticker waits until Glide has delivered the foreground to the sticker view.
     * With a background only, setSticker runs at once. In every case setSticker is reached exactly
     * once, whenever the path completes.
     */
    private void initStickerView(MubanImgBean bean) {
        Integer maskRes = R.mipmap.koutu_nobg;
        if (bean != null) {
            if(TextUtils.isEmpty(bean.getBg_img_url())){
                ImageUtil.loadImgNoCorner(activity, maskRes,ivBack);
                setSticker();
            }else{
                if(!TextUtils.isEmpty(bean.getFg_img_url())){
                    frontImage = bean.getFg_img_url();
                    Glide.with(activity).load(frontImage).centerCrop().into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            stickerView.setFrontDraw(resource);
                            setSticker();
                        }
                    });
                }else{
                    frontImage = bean.getFg_img_url();
                    setSticker();
                }
                ImageUtil.loadImgNoCorner(activity, bean.getBg_img_url(),ivBack);
            }
        } else {
            ImageUtil.loadImgNoCorner(activity, maskRes,ivBack);
            setSticker();
        }
    }
    /**
     * 替换背景和前景
     * @param bean 实体
     */
    private void changeStickerView(MubanImgBean bean) {
        if (bean != null) {
            ImageUtil.loadImgNoCorner(activity, bean.getBg_img_url(),ivBack);
            if(!TextUtils.isEmpty(bean.getFg_img_url())){
                frontImage = bean.getFg_img_url();
                Glide.with(activity).load(frontImage).centerCrop().into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        stickerView.setFrontDraw(resource);
                    }
                });
            }else{
                frontImage = bean.getFg_img_url();
                Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.trance_bit);
                stickerView.setFrontDraw(drawable);
            }

        }
    }
    /**
     * 初始化布局管理器
     */
    private void initLayManager() {
        tablayM = new CenterLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        tabTypeView.setLayoutManager(tablayM);
        tabTypeView.setItemAnimator(null);
        tabTypeView.setNestedScrollingEnabled(false);
        tabTypeView.setHasFixedSize(true);
        tabTypeView.setFocusable(false);

        itemLayM = new CenterLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        tabItemView.setLayoutManager(itemLayM);
        tabItemView.setItemAnimator(null);
        tabItemView.setNestedScrollingEnabled(false);
        tabItemView.setHasFixedSize(true);
        tabItemView.setFocusable(false);

    }

    /**
     * Starts the Glide load of the cutout before the icons and the listener are configured. The
     * sticker is added when that load finishes.
     */
    private void setSticker() {
        addNetSticker();
        // 图标位置：0-左上，1-右上，2-左下，3-右下
        Drawable drawableDelete = ContextCompat.getDrawable(this, R.mipmap.koutu_delete);
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(drawableDelete, 0);
        deleteIcon.setIconEvent(new DeleteIconEvent());
        Drawable drawableZoom = ContextCompat.getDrawable(this, R.mipmap.koutu_scale);
        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(drawableZoom, 3);
        zoomIcon.setIconEvent(new ZoomIconEvent());
        Drawable drawableFlip = ContextCompat.getDrawable(this, R.mipmap.koutu_flip);
        BitmapStickerIcon flipIcon = new BitmapStickerIcon(drawableFlip, 1);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());
        Drawable drawableAdd = ContextCompat.getDrawable(this, R.mipmap.koutu_add);
        BitmapStickerIcon addIcon = new BitmapStickerIcon(drawableAdd, 2);
        addIcon.setIconEvent(new AddIconEvent());
        // The icons are installed in this order: delete, zoom, flip, add.
        stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon, addIcon));
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        stickerView.setOnStickerOperationListener(new StickerViewKoutu.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                LogUtil.log("onStickerAdded");
                // A non-null field means this add came from addNetSticker, so it is only cleared.
                // Any other add, for example one made through the add icon, loads the cutout
                // again. The re-added sticker's own callback then sees the field set and clears
                // it, so the chain stops after one extra copy.
                if(drawableSticker!=null){
                    drawableSticker = null;
                }else{
                    addNetSticker();
                }
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                LogUtil.log("onStickerClicked");
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                LogUtil.log("onStickerDeleted");
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
                LogUtil.log("onStickerDragFinished");
            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {
                LogUtil.log("onStickerTouchedDown");
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
                LogUtil.log("onStickerZoomFinished");
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
                LogUtil.log("onStickerFlipped");
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                LogUtil.log("onDoubleTapped: double tap will be with two click");
            }
        });
    }
    private void addNetSticker(){
        // When the bean exists but has an empty user_img, a toast asks the user to go back and no
        // sticker is added.
        if (muBanBean != null) {
            if (!TextUtils.isEmpty(muBanBean.getUser_img())) {
                Glide.with(activity).load(muBanBean.getUser_img()).centerCrop().into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        drawableSticker = new DrawableSticker(resource);
                        stickerView.addSticker(drawableSticker);
                    }
                });
            } else {
                ToastHelper.showCenterToast("图片不合规，请退出重新选择");
            }
        }
    }
    /**
     * Clearing the current sticker stops it from being drawn as selected in the capture. When
     * there is a foreground, ivFront is raised above the stickers and loaded with it, so the
     * captured root view has the foreground on top. The fixed 2000 ms delay gives that load time
     * to finish; it is not tied to the load completing.
     */
    private void saveImg() {
        editSticker = stickerView.getCurrentSticker();
        stickerView.setCurrentSticker(null);
        if (!TextUtils.isEmpty(frontImage)) {
            ivFront.bringToFront();
            ImageUtil.loadImgNoCorner(activity, frontImage,ivFront);
        }
        showLoad();
        handler.postDelayed(runnable, 2000);
    }
    /**
     * 判断是否会员
     */
    private void isCanUse() {
        // A cached VIP value of 0 opens the membership dialog instead of saving; any other value
        // saves straight away.
        if (SharePManager.getCachedVip() == 0) {//非会员
            VideoVipDialog dialog = new VideoVipDialog(activity);
            dialog.showInfo();
            dialog.setOnClick(new VideoVipDialog.OnClick() {
                @Override
                public void toVip() {
                    ToastHelper.showCenterToast("开通会员可使用软件全部功能");
                    Intent intent = new Intent(activity, VipActivity.class);
                    startActivity(intent);
                }

                @Override
                public void lookVideo() {

                }
            });
        } else {
            saveImg();
        }
    }
    // 监听点击回调
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_lay:
                    showExitDialog();
                    break;
                case R.id.save_tv:
                    isCanUse();
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Only runs when a user id is cached.
        if (!TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            TongJiUtil.getIsVip(activity);
        }
    }
    /**
     * 显示保存成功状态
     */
    private void showSaveSuc() {
        DialogImagePath dialog = new DialogImagePath(activity);
        dialog.showWarn();
        dialog.setOnClick(new DialogImagePath.OnClick() {
            @Override
            public void onClick() {
                finish();
            }
        });
    }

    /**
     * 显示加载dialog
     */
    private void showLoad() {
        loading = new DialogLoading(activity);
        loading.showLoading();
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }


    /**
     * Created during field initialisation on the UI thread, so the posted runnable also runs there
     * and can draw views.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            generateBitmap();
        }
    };

    //  生成图片
    private void generateBitmap() {
        Bitmap bitmap;
        if (saveType == 2) {
            bitmap = Bitmap.createBitmap(stickerView.getWidth(), stickerView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            stickerView.draw(canvas);
        } else {
            bitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            rootView.draw(canvas);
        }
        saveBitmap(bitmap, "koutu_" + DateUtils.currentTime()
                + ".png");
        // Undoes saveImg's layering: the controls return to the top and the overlay goes back to
        // the placeholder.
        controlLay.bringToFront();
        ivFront.setImageResource(R.mipmap.trance_bit);
    }

    /**
     * Writes the PNG into the Images folder at the root of external storage. A failed
     * createNewFile is only logged. A failed open, for example when the Images folder does not
     * exist, dismisses the loading dialog, reselects the sticker, shows a failure toast and
     * returns. PNG is lossless, so the quality value of 100 has no effect. The bitmap is recycled
     * after writing and cannot be drawn again.
     */
    public void saveBitmap(final Bitmap bitmap, String bitName) {
        File file = new File(Environment.getExternalStorageDirectory() + "/Images/", bitName);

        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (loading != null) {
                loading.dismiss();
            }
            stickerView.setCurrentSticker(editSticker);
            ToastHelper.showCenterToast("保存失败");
            return;
        }
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        try {
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                fos.close();
            } catch (IOException ignored) {
            }
        }
        bitmap.recycle();

        if (loading != null) {
            loading.dismiss();
        }
        stickerView.setCurrentSticker(editSticker);
        showSaveSuc();
        // The media scan is sent for the same path that was just written.
        scanFile(activity, Environment.getExternalStorageDirectory() + "/Images/" + bitName);
    }

    /**
     * The ACTION_MEDIA_SCANNER_SCAN_FILE broadcast with a file URI asks the media scanner to index
     * the new image so it shows up in galleries.
     */
    private void scanFile(Activity activity, String filePath) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(filePath));
        scanIntent.setData(uri);
        activity.sendBroadcast(scanIntent);
    }

    /**
     * 获取背景图列表
     */
    private void getImageData() {
        Map<String, String> parameter = new HashMap<>();
        parameter.put("type_id", "009");
        parameter.put("id_user", SharePManager.getCachedUserid());
        parameter.put("versions", activity.getString(R.string.update_version));
        LogUtil.log(parameter.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://api.example/app/");
        rxManager.addObserver(managers.doRequest(managers.getRequestService().getImageData(parameter), new RxObserverListener<List<MubanImgBean>>() {

            @Override
            public void onSuccess(List<MubanImgBean> t) {
                if (t != null && !t.isEmpty()) {
                    setImageData(t);
                } else {
                    ToastHelper.showCenterToast("获取数据失败");
                    finish();
                }

            }

            @Override
            public void onStatus(ErrorBean errorBean) {

            }
        }));
    }

    /**
     * 初始化数据
     *
     * @param imageData 实体
     */
    private void setImageData(List<MubanImgBean> imageData) {
        final KouMainAdapter kouMainAdapter = new KouMainAdapter(activity, imageData);
        kouMainAdapter.setType(2);
        tabItemView.setAdapter(kouMainAdapter);
        if(TextUtils.isEmpty(muBanBean.getBg_img_url())){
            String img = muBanBean.getUser_img();
            muBanBean = imageData.get(0);
            muBanBean.setUser_img(img);
        }
        initStickerView(muBanBean);
        kouMainAdapter.setOnItemClick(new KouTableAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                kouMainAdapter.setSelect(position);
                saveType = 1;
                changeStickerView(imageData.get(position));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending capture so generateBitmap cannot run after the views are gone, then
        // drops both references.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            handler = null;
            runnable = null;
        }
        if(ivBack!=null){
            ImageUtil.clearImg(MyApp.getContext(),ivBack);
            ImageUtil.clearImg(MyApp.getContext(),ivFront);
        }
    }

    /**
     * Only ever set to 1 in this class, so captures use the whole root view unless something else
     * changes it.
     */
    private int saveType = 1;//1-保存整个画面，2-只保存贴纸层
}
