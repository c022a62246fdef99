/*
 * Builds an editor screen that composites the user's cut-out image, as movable stickers, over a
 * chosen background, with an optional foreground overlay, and saves the result as a PNG. On
 * creation it reads an optional template from the intent, loads that template's background and
 * foreground, then adds the cut-out at user_url as a sticker. It also fetches the category tabs
 * and the first tab's items from the server into two horizontal strips. Item clicks swap the
 * background for an album photo, a solid color, a no-background look or another template, or open
 * a crop screen whose result returns as a new sticker. Saving is gated on the cached VIP flag: it
 * hides the sticker selection, waits two seconds, draws either the sticker view or the whole root
 * layout into a bitmap, writes it, then restores the selection.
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
import com.draravex.ciyuanlj.base.GlideEngine;
import com.draravex.ciyuanlj.bean.MuBanTableBean;
import com.draravex.ciyuanlj.bean.MubanImgBean;
import com.draravex.ciyuanlj.colorpicker.ColorPickerDialog;
import com.draravex.ciyuanlj.colorpicker.OnColorPickerListener;
import com.draravex.ciyuanlj.koutu.AddIconEvent;
import com.draravex.ciyuanlj.koutu.BitmapStickerIcon;
import com.draravex.ciyuanlj.koutu.DeleteIconEvent;
import com.draravex.ciyuanlj.koutu.DrawableSticker;
import com.draravex.ciyuanlj.koutu.FlipHorizontallyEvent;
import com.draravex.ciyuanlj.koutu.Sticker;
import com.draravex.ciyuanlj.koutu.StickerViewKoutu;
import com.draravex.ciyuanlj.koutu.ZoomIconEvent;
import com.draravex.ciyuanlj.photo.EasyPhotos;
import com.draravex.ciyuanlj.photo.callback.SelectCallback;
import com.draravex.ciyuanlj.photo.models.album.entity.Photo;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KouTieActivity extends BaseActivity {

    RelativeLayout controlLay;
    RecyclerView tabTypeView, tabItemView;
    private Activity activity;
    private StickerViewKoutu stickerView;
    MubanImgBean muBanBean;
    /**
     * URL of the template background last applied by initStickerView or changeStickerView.
     */
    private String choseBg = "";
    /**
     * A non-empty value makes saveImg load this foreground into ivFront before capture; it is
     * reset to "" whenever an album, solid-color or no-background choice replaces the template.
     */
    private String choseFront = "";// 用户之前选的前景
    /**
     * Comes from the intent's template and is replaced by the crop result in onActivityResult;
     * setSticker shows a warning toast instead of adding a sticker when it is empty.
     */
    private String user_url = "";//用户抠图地址

    /**
     * Normally holds R.mipmap.trance_bit; during a save it is raised above the controls and shows
     * the foreground so the foreground is part of the drawn bitmap, then generateBitmap resets it.
     */
    ImageView ivFront;
    /**
     * tablayM centers a clicked tab with smoothScrollToPosition; itemLayM only lays out the item
     * strip.
     */
    CenterLayoutManager tablayM;
    CenterLayoutManager itemLayM;


    ImageView ivBack;

    /**
     * Drawn whole when saveType is 1, so the background views are included in the saved image.
     */
    FrameLayout rootView;

    /**
     * Dispatches by view id: the back area asks for exit confirmation, and the save text goes
     * through the VIP check before any saving.
     */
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window out of screenshots and screen recordings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_kou_tie);
        activity = this;
        AppUtil.setStatusBarColor(this, R.color.white);
        AppUtil.setBarTextColor(activity, true);
        // initView must come first because initLayManager and the network callbacks started by
        // getTabData use the RecyclerViews it looks up.
        initView();
        initLayManager();
        getTabData();
    }

    /**
     * 初始化view
     */
    private void initView() {
        RelativeLayout backLay = findViewById(R.id.back_lay);
        rootView = findViewById(R.id.root_lay);
        TextView saveTv = findViewById(R.id.save_tv);
        ivBack = findViewById(R.id.back_iv);
        controlLay = findViewById(R.id.control_lay);
        ivFront = findViewById(R.id.front_iv);

        saveTv.setOnClickListener(click);
        backLay.setOnClickListener(click);

        stickerView = findViewById(R.id.sticker_view);
        tabTypeView = findViewById(R.id.tab_type_view);
        tabItemView = findViewById(R.id.tab_choseitem_view);

        Intent intent = getIntent();
        // The template is optional; initStickerView handles a null value with the default
        // background.
        muBanBean = (MubanImgBean) intent.getSerializableExtra("img_model");
        initStickerView(muBanBean);

    }

    /**
     * The screen closes only when the dialog's exit callback fires; dismissing the dialog keeps
     * the editor open.
     */
    private void showExitDialog() {
        DialogExit dialogExit = new DialogExit(activity);
        dialogExit.showExitPage();
        dialogExit.setOnClick(new DialogExit.OnClick() {
            @Override
            public void onExit() {
                finish();
            }
        });
    }

    /**
     * 初始化kouTieview
     */
    private void initStickerView(MubanImgBean muBanBean) {
        // Picks one of three paths. With no template, or a template with an empty background, it
        // shows the default background and adds the sticker at once. With a background and a
        // foreground, the sticker is added only inside the Glide callback, after the foreground
        // drawable is set on the sticker view. With a background but no foreground, it clears
        // choseFront and adds the sticker at once.
        Integer add_back = R.mipmap.koutu_nobg;
        if (muBanBean != null) {
            user_url = muBanBean.getUser_img();

            if (TextUtils.isEmpty(muBanBean.getBg_img_url())) {
                ImageUtil.loadImgZhijiao(activity, add_back, ivBack);
                setSticker();
            } else {
                choseBg = muBanBean.getBg_img_url();
                if (!TextUtils.isEmpty(muBanBean.getFg_img_url())) {
                    choseFront = muBanBean.getFg_img_url();
                    LogUtil.log("初始化" + choseFront);
                    Glide.with(activity).load(choseFront)
                            .centerCrop()
                            .into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    stickerView.setFrontDraw(resource);
                                    setSticker();
                                }
                            });
                } else {
                    choseFront = "";
                    setSticker();
                }
                // The background load is started whether or not a foreground load is still
                // pending.
                ImageUtil.loadImgZhijiao(activity, muBanBean.getBg_img_url(), ivBack);
            }
        } else {
            ImageUtil.loadImgZhijiao(activity, add_back, ivBack);
            setSticker();
        }
    }


    //切换模板背景和前景
    private void changeStickerView(MubanImgBean muBanBean) {
        // Unlike initStickerView, this only swaps the background and foreground and leaves
        // existing stickers alone. A template without a foreground gets the R.mipmap.trance_bit
        // drawable as its front, not null. A null template changes nothing.
        if (muBanBean != null) {
            choseBg = muBanBean.getBg_img_url();
            ImageUtil.loadImgZhijiao(activity, choseBg, ivBack);
            if (!TextUtils.isEmpty(muBanBean.getFg_img_url())) {
                choseFront = muBanBean.getFg_img_url();
                Glide.with(activity).load(choseFront)
                        .centerCrop()
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                stickerView.setFrontDraw(resource);
                            }
                        });
            } else {
                choseFront = "";
                Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.trance_bit);
                stickerView.setFrontDraw(drawable);
            }
        }
    }


    /**
     * Both strips scroll horizontally, have no item animator, and report a fixed size.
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
     * Adds the cut-out from user_url, then installs the four corner icons with their touch events
     * and registers the add listener; the second BitmapStickerIcon argument is passed as given.
     */
    private void setSticker() {
        if (TextUtils.isEmpty(user_url)) {
            ToastHelper.showCenterToast("图片不合规，请退出重新选择");
        } else {
            addNetSticker(user_url);
        }

        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.mipmap.koutu_delete),
                0);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.mipmap.koutu_scale),
                3);
        zoomIcon.setIconEvent(new ZoomIconEvent());

        BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.mipmap.koutu_flip),
                1);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());

        BitmapStickerIcon addIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.mipmap.koutu_add),
                2);
        addIcon.setIconEvent(new AddIconEvent());

        // The list order here is the order the icons are handed to the sticker view.
        stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon, addIcon));
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);

        stickerView.setOnStickerOperationListener(new StickerViewKoutu.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                // addNetSticker sets drawableSticker before calling addSticker, so a non-null
                // value marks an add made by this activity; clearing it here lets the next add be
                // recognised as coming from elsewhere. In that case the current sticker's image
                // URL is loaded again as a new sticker, and that sticker's own add then takes the
                // first branch. This depends on the callback arriving while drawableSticker is
                // still set.
                if (drawableSticker != null) {//说明自己添加贴纸只能添加一次
                    drawableSticker = null;
                } else {
                    String url = stickerView.getCurrentSticker().getImgUrl();
                    addNetSticker(url);
                }
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {

            }
        });

    }

    /**
     * Marker for the sticker most recently added through addNetSticker; see the add listener
     * above.
     */
    DrawableSticker drawableSticker;

    /**
     * 添加paperSticker单独方法
     * 加载网络bitmap
     */

    private void addNetSticker(String url) {
        // With a non-empty URL the image is loaded centre-cropped, and a sticker carrying that URL
        // is created only when Glide delivers the drawable.
        if (TextUtils.isEmpty(url)) {
            ToastHelper.showCenterToast("图片不合规，请退出重新选择");
        } else {
            Glide.with(activity)
                    .load(url)
                    .centerCrop()
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            drawableSticker = new DrawableSticker(resource);
                            drawableSticker.setImgUrl(url);
                            stickerView.addSticker(drawableSticker);
                        }
                    });
        }
    }


    /**
     * Holds the sticker that was selected before capture, so its selection handles are not drawn
     * into the bitmap; saveBitmap selects it again after writing.
     */
    Sticker editSticker;


    /**
     * Clears the selection, shows the foreground above everything when one is chosen, shows the
     * loading dialog, then schedules the capture. The 2000 ms delay lets the asynchronous
     * foreground load reach ivFront before the views are drawn.
     */
    private void saveImg() {
        editSticker = stickerView.getCurrentSticker();
        stickerView.setCurrentSticker(null);
        if (!TextUtils.isEmpty(choseFront)) {
            ivFront.bringToFront();
            ImageUtil.loadImgNoCorner(activity, choseFront, ivFront);
        }
        showLoad();
        handler.postDelayed(runnable, 2000);
    }

    private void isCanUse() {
        //如果是vip直接保存
        if (SharePManager.getCachedVip() == 0) {
            VideoVipDialog videoVipDialog = new VideoVipDialog(activity);
            videoVipDialog.showInfo();
            videoVipDialog.setOnClick(new VideoVipDialog.OnClick() {
                @Override
                public void lookVideo() {

                }

                @Override
                public void toVip() {
                    ToastHelper.showCenterToast("开通会员可使用软件全部功能");
                    Intent intent = new Intent(activity, VipActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            saveImg();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


        // Refreshes the VIP status only when a user id is cached.
        if (!TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            TongJiUtil.getIsVip(activity);
        }
    }

    /**
     * Shown after a successful write; its single click action closes the editor.
     */
    private void showSaveSuc() {
        DialogImagePath dialogImagePath = new DialogImagePath(activity);
        dialogImagePath.showWarn();
        dialogImagePath.setOnClick(new DialogImagePath.OnClick() {
            @Override
            public void onClick() {
                finish();
            }
        });
    }


    DialogLoading loading;

    /**
     * A new dialog is made for every save; the field lets saveBitmap dismiss it on both success
     * and failure.
     */
    private void showLoad() {
        loading = new DialogLoading(activity);
        loading.showLoading();
    }

    /**
     * The no-argument Handler posts to the looper of the thread that builds this activity;
     * runnable only calls generateBitmap, and onDestroy removes it.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            generateBitmap();
        }
    };

    /**
     * The back key shows the same exit confirmation as the back button.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }


    /**
     * controlType decides where an album pick goes: 0 makes it the background, 1 sends it to the
     * crop screen. saveType 2 draws only the sticker view, so the background is left out; saveType
     * 1 draws the whole root layout.
     */
    private int controlType = 0;// 0换背景，1添加抠图
    private int saveType = 1;
    private int chooseColor = Color.WHITE;
    private String selfColor = "";
    private String imagePath = "";

    /**
     * The bitmap matches the chosen view's current size in ARGB_8888, and View.draw paints that
     * view and its children into it. The write happens before ivFront is reset, so the foreground
     * is included. Afterwards the control layout is raised again and ivFront goes back to
     * R.mipmap.trance_bit.
     */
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

        // The filename is "koutu_", then DateUtils.currentTime(), then ".png".
        saveBitmap(bitmap, "koutu_" + DateUtils.currentTime() + ".png");
        controlLay.bringToFront();
        ivFront.setImageResource(R.mipmap.trance_bit);
    }

    /**
     * Writes into an Images folder under the external storage root. A createNewFile failure is
     * only logged. If the output stream cannot open, it dismisses the loading dialog, shows a
     * "save failed" toast and returns early. Flush and close failures are only logged, and the
     * success steps still run.
     */
    public void saveBitmap(Bitmap bitmap, String filename) {
        File file = new File(Environment.getExternalStorageDirectory() + "/Images/", filename);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (loading != null) {
                loading.dismiss();
            }
            ToastHelper.showCenterToast("保存失败");
            return;
        }

        // Quality 100 is ignored for lossless PNG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

        try {
            fileOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();

        }

        if (loading != null) {
            loading.dismiss();
        }
        // Restores the selection that saveImg cleared before capture.
        stickerView.setCurrentSticker(editSticker);
        showSaveSuc();
        // Asks the media scanner to index the new file, using the same path as the write, so photo
        // galleries can list it.
        scanFile(activity, Environment.getExternalStorageDirectory() + "/Images/" + filename);
    }


    /**
     * Sends ACTION_MEDIA_SCANNER_SCAN_FILE with a file URI for the given path.
     */
    private void scanFile(Activity context, String filePath) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(filePath)));
        context.sendBroadcast(scanIntent);
    }

    /**
     * 获取tab
     */
    private void getTabData() {

        // Sends type "1", the cached user id and the app's version string; the base address is set
        // on the shared RetrofitManagers instance before the request is built.
        Map<String, String> params = new HashMap<>();
        params.put("type", "1");
        params.put("id_user", SharePManager.getCachedUserid());
        params.put("versions", getString(R.string.update_version));
        LogUtil.log(params.toString());
        RxManager mRxManager = new RxManager();
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        retrofitManagers.setHEADER_URL("https://api.example/lvjing_ciyuan/");
        mRxManager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().getTabData(params), new RxObserverListener<List<MuBanTableBean>>() {

            @Override
            public void onSuccess(List<MuBanTableBean> data) {
                // Only a non-empty list builds the tabs; errors and empty results are ignored, so
                // both strips stay empty.
                if (data != null && !data.isEmpty()) {
                    initData(data);
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
            }
        }));
    }

    /**
     * Loads the first tab's items at once. Each tab click centres that tab, marks it selected and
     * loads its items; the listener reads from the same list passed in here.
     */
    private void initData(List<MuBanTableBean> mubanData) {
        KouTableAdapter kouTableAdapter = new KouTableAdapter(activity, mubanData);
        tabTypeView.setAdapter(kouTableAdapter);
        getImageData(mubanData.get(0).getType_id());

        kouTableAdapter.setOnItemClick(new KouTableAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                // CenterLayoutManager performs the scroll and is given a fresh RecyclerView.State.
                tablayM.smoothScrollToPosition(tabTypeView, new RecyclerView.State(), position);
                kouTableAdapter.setSelect(position);
                getImageData(mubanData.get(position).getType_id());
            }
        });
    }

    /**
     * 获取图片数据
     */
    private void getImageData(String type_id) {
        // Requests the items for one category, sending the same user id and version fields as
        // getTabData.
        Map<String, String> params = new HashMap<>();
        params.put("type_id", type_id);
        params.put("id_user", SharePManager.getCachedUserid());
        params.put("versions", getString(R.string.update_version));
        LogUtil.log(params.toString());
        RxManager mRxManager = new RxManager();
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        retrofitManagers.setHEADER_URL("https://api.example/lvjing_ciyuan/");
        mRxManager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().getImageData(params), new RxObserverListener<List<MubanImgBean>>() {

            @Override
            public void onSuccess(List<MubanImgBean> data) {
                if (data != null && !data.isEmpty()) {
                    setImageData(data);
                } else {
                    // A null or empty result still replaces the adapter with an empty one, so the
                    // previous tab's items disappear.
                    setImageData(new ArrayList<>());
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {

            }
        }));
    }

    private void setImageData(List<MubanImgBean> imageData) {
        final KouMainAdapter kouMainAdapter = new KouMainAdapter(activity, imageData);

        // The first item's color_value decides the whole list's mode: "#######" gives type 1
        // (solid colors), "album" or "clear" gives type 0 (tools), anything else gives type 2
        // (templates). An empty list (the server has no images for the tab) just empties the
        // strip.
        if (imageData.isEmpty() || "#######".equals(imageData.get(0).getColor_value())) {
            kouMainAdapter.setType(1);//首项为#######时表示纯色列表
        } else if ("album".equals(imageData.get(0).getColor_value()) || "clear".equals(imageData.get(0).getColor_value())) {
            kouMainAdapter.setType(0);
        } else {
            kouMainAdapter.setType(2);
        }
        tabItemView.setAdapter(kouMainAdapter);

        // The item adapter reuses KouTableAdapter's click interface, and every click first marks
        // the item selected.
        kouMainAdapter.setOnItemClick(new KouTableAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                kouMainAdapter.setSelect(position);
                if (kouMainAdapter.getType() == 0) {
                    // In tool mode, "album" picks a new background, "add_koutu" picks an image to
                    // crop into a sticker, and any other value, such as "clear", removes the
                    // foreground and shows the default no-background image. That last case sets
                    // saveType 2, so only the stickers are saved.
                    if ("album".equals(imageData.get(position).getColor_value())) {//相册选择
                        controlType = 0;
                        choseFront = "";
                        chooseImage();
                        saveType = 1;
                    } else if ("add_koutu".equals(imageData.get(position).getColor_value())) {//抠图
                        controlType = 1;
                        chooseImage();
                        saveType = 1;
                    } else {//透明背景
                        choseFront = "";
                        saveType = 2;
                        choseFront = "";
                        stickerView.setFrontDraw(null);
                        ivBack.setImageResource(R.mipmap.koutu_nobg);
                    }
                } else if (kouMainAdapter.getType() == 1) {//纯色
                    stickerView.setFrontDraw(null);
                    saveType = 1;
                    choseFront = "";
                    if (position == 0) {//点击的第一个
                        showColorDialog();
                    } else {
                        // The image is replaced by R.mipmap.trance_bit, and the color is applied
                        // as the view's background.
                        ivBack.setImageResource(R.mipmap.trance_bit);
                        ivBack.setBackgroundColor(Color.parseColor(imageData.get(position).getColor_value()));
                    }
                } else {
                    // Template mode swaps the background and foreground and keeps the full-layout
                    // capture.
                    saveType = 1;
                    changeStickerView(imageData.get(position));

                }
            }
        });
    }

    /**
     * The picker starts at white. Only onColorChange acts, so each color is applied live while the
     * user drags, and confirming or cancelling keeps the last one shown.
     */
    private void showColorDialog() {
        new ColorPickerDialog(activity, Color.WHITE, new OnColorPickerListener() {
            @Override
            public void onColorCancel(ColorPickerDialog dialog) {

            }

            @Override
            public void onColorConfirm(ColorPickerDialog dialog, int selectedColor) {

            }

            @Override
            public void onColorChange(ColorPickerDialog dialog, int selectedColor) {
                chooseColor = selectedColor;
                ivBack.setImageResource(R.mipmap.trance_bit);
                // Masking with 0xFFFFFF drops the alpha byte, and %06X pads the rest to six hex
                // digits, e.g. 0x803366CC becomes "#3366CC". parseColor then reads it as fully
                // opaque.
                selfColor = String.format("#%06X", (0xFFFFFF & chooseColor));
                ivBack.setBackgroundColor(Color.parseColor(selfColor));
            }
        }).show();
    }

    /**
     * Opens the album for a single photo without the puzzle menu; the result is handled according
     * to the controlType set just before this call.
     */
    private void chooseImage() {

        EasyPhotos.createAlbum(this, false, false, GlideEngine.getInstance())
                .setPuzzleMenu(false)
                .setCount(1)
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        // With the count set to 1, only the first returned photo is used, and only
                        // if its file exists on disk.
                        String path = photos.get(0).path;
                        File file = new File(path);
                        if (file.exists()) {
                            imagePath = path;
                            if (controlType == 0) {
                                choseFront = "";
                                stickerView.setFrontDraw(null);
                                ImageUtil.loadImgZhijiao(activity, imagePath, ivBack);
                            } else {
                                // The crop screen gets the picked path and answers through
                                // onActivityResult under request code 110.
                                Intent intent = new Intent(activity, KouCrop2Activity.class);
                                intent.putExtra("image_path", imagePath);
                                startActivityForResult(intent, 110);
                            }
                        } else {
                            ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 111 for request 110 is accepted; the returned path replaces user_url
        // and is added as one more sticker.
        if (requestCode == 110 && resultCode == 111) {
            if (data != null) {
                user_url = data.getStringExtra("img_path");
                addNetSticker(user_url);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending capture so generateBitmap cannot run after the activity is destroyed;
        // afterwards both fields are null.
        if (handler != null) {
            if (runnable != null) {
                handler.removeCallbacks(runnable);
                handler = null;
                runnable = null;
            }
        }
    }


}
