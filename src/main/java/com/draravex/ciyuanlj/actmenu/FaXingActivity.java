/*
 * Lets the user lay a hairstyle sticker over a default head picture or over a cropped photo, then
 * save the composed view as a PNG. initData loads six hairstyle lists, and sexType picks which
 * three of them the three radio tabs and the two switch labels show; setData and setTranceData put
 * a list into the horizontal RecyclerView, and a tap on an item swaps the one sticker on
 * stickerView. A picked or camera photo goes to CropImageActivity, and its result sets imagePath
 * and the image behind the sticker. Saving checks login, then the cached VIP flag, then storage
 * permission, and then renders rootView to a file and asks the media scanner to index it.
 */
package com.draravex.ciyuanlj.actmenu;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.activity.FaxingAllActivity;
import com.draravex.ciyuanlj.activity.LoginActivity;
import com.draravex.ciyuanlj.activity.VipActivity;
import com.draravex.ciyuanlj.adapter.FaXingNewAdapter;
import com.draravex.ciyuanlj.base.BaseActivity;
import com.draravex.ciyuanlj.base.CenterLayoutManager;
import com.draravex.ciyuanlj.base.GlideEngine;
import com.draravex.ciyuanlj.bean.FaXingNewBean;
import com.draravex.ciyuanlj.bean.StyleBean;
import com.draravex.ciyuanlj.koutu.BitmapStickerFaxIcon;
import com.draravex.ciyuanlj.koutu.DrawableSticker;
import com.draravex.ciyuanlj.koutu.Sticker;
import com.draravex.ciyuanlj.koutu.StickerViewFax;
import com.draravex.ciyuanlj.koutu.ZoomIconFaxEvent;
import com.draravex.ciyuanlj.photo.EasyPhotos;
import com.draravex.ciyuanlj.photo.callback.SelectCallback;
import com.draravex.ciyuanlj.photo.models.album.entity.Photo;
import com.draravex.ciyuanlj.utils.FaxingData;
import com.draravex.ciyuanlj.utils.TongJiUtil;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;
import com.draravex.ciyuanlj.utils.baseutil.LogUtil;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.draravex.ciyuanlj.utils.baseutil.ToastHelper;
import com.draravex.ciyuanlj.utils.dialogutil.DialogChoseImg;
import com.draravex.ciyuanlj.utils.dialogutil.DialogImagePath;
import com.draravex.ciyuanlj.utils.dialogutil.VideoVipDialog;
import com.draravex.ciyuanlj.utils.imageutil.ImageUtil;
import com.draravex.ciyuanlj.utils.netutil.DateUtils;
import com.draravex.ciyuanlj.utils.permission.PermissionUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * AI发型界面
 *
 */

public class FaXingActivity extends BaseActivity {
    private Activity activity;
    /**
     * Set by the image-source dialog before the storage permission check: 1 means the camera and 2
     * means the album; showNextPage reads it to choose the path.
     */
    private int choseType;
    private ImageView ivShow, ivFile;
    private TextView tvChose, tvSave;
    StickerViewFax stickerView;
    RelativeLayout rootView;
    /**
     * The hairstyle sticker now on stickerView; addLocalSticker removes it before adding a new
     * one, so that method leaves at most one such sticker in the view.
     */
    DrawableSticker drawableSticker;

    TextView tvNan, tvNv;
    CenterLayoutManager layoutManagers;
    RecyclerView itemView;
    int sexType = 1;//1 代表女性  2 代表男性
    RadioButton oneRadio, twoRadio, threeRadio;
    List<FaXingNewBean> changfaData;//长发
    List<FaXingNewBean> duanfaData;//短发
    List<FaXingNewBean> zhongfaData;//中发
    List<FaXingNewBean> beitouData;//背头
    List<FaXingNewBean> zhongfenData;//中分
    List<FaXingNewBean> cuntouData;//寸头
    /**
     * Stays empty until a crop result with result code 106 arrives; while it is empty, setData and
     * setTranceData put a default head resource into ivShow.
     */
    private String imagePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because setFaMainTv and setData in initData write to
        // the radio buttons, the text views and itemView that initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faxing);
        activity = this;
        AppUtil.setStatusBarColor(this, R.color.white);
        AppUtil.setBarTextColor(activity, true);
        initView();
        initData();
        TongJiUtil.clickMenu(activity, "pre_ai");
    }

    private void initView() {
        RelativeLayout back_lay = findViewById(R.id.back_lay);
        rootView = findViewById(R.id.root_view);
        ivShow = findViewById(R.id.show_image);
        ivFile = findViewById(R.id.show_local_image);
        tvChose = findViewById(R.id.chose_photo_tv);
        tvSave = findViewById(R.id.save_photo_tv);
        stickerView = findViewById(R.id.sticker_view);
        tvNan = findViewById(R.id.nanshi_chose_tv);
        tvNv = findViewById(R.id.nvshi_chose_tv);
        LinearLayout checkall_lay = findViewById(R.id.checkall_lay);
        itemView = findViewById(R.id.faxing_item_view);
        layoutManagers = new CenterLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        itemView.setLayoutManager(layoutManagers);
        // Turning off the item animator avoids change animations when an adapter's selection is
        // redrawn.
        itemView.setItemAnimator(null);
        itemView.setNestedScrollingEnabled(false);
        itemView.setHasFixedSize(true);
        itemView.setFocusable(false);
        tvNv.setOnClickListener(click);
        tvSave.setOnClickListener(click);
        back_lay.setOnClickListener(click);
        tvChose.setOnClickListener(click);
        tvNan.setOnClickListener(click);
        checkall_lay.setOnClickListener(click);
        RadioGroup radioGroup = findViewById(R.id.tabs_image_type);//获取RadioGroup
        oneRadio = findViewById(R.id.tab_rb_one);
        twoRadio = findViewById(R.id.tab_rb_two);
        threeRadio = findViewById(R.id.tab_rb_three);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each tab stands for one list per sexType: tab one gives changfaData or
                // beitouData, tab two gives zhongfaData or zhongfenData, tab three gives
                // duanfaData or cuntouData, with sexType 1 picking the first of each pair and any
                // other value the second. The adapter is always rebuilt with the first item
                // selected.
                switch (checkedId) {
                    case R.id.tab_rb_one:
                        if (sexType == 1) {
                            setData(changfaData);
                        } else {
                            setData(beitouData);
                        }
                        break;
                    case R.id.tab_rb_two:
                        if (sexType == 1) {
                            setData(zhongfaData);
                        } else {
                            setData(zhongfenData);
                        }
                        break;
                    case R.id.tab_rb_three:
                        if (sexType == 1) {
                            setData(duanfaData);
                        } else {
                            setData(cuntouData);
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code alone, whatever the request code was: 101 brings a chosen
        // item ("data_fa") and its whole list ("data_list"), and 106 brings the cropped image path
        // ("img_hair").
        if (resultCode == 101) {//适应于换发的切换
            if (data != null) {
                FaXingNewBean bean = (FaXingNewBean) data.getSerializableExtra("data_fa");
                List<FaXingNewBean> datas = (List<FaXingNewBean>) data.getSerializableExtra("data_list");
                if (bean != null) {
                    // A bean sex of 0 maps to sexType 1, and any other value maps to 2. For
                    // example, a bean with sex 0 and fa_position 4 shows the tab-one/two/three
                    // labels for sexType 1 and selects item 4 of the returned list.
                    if (bean.getSex() == 0) {
                        sexType = 1;
                    } else {
                        sexType = 2;
                    }
                    if (datas != null)
                        setTranceAllTv(datas, sexType, bean.getFa_position());
                }
            }
        } else if (resultCode == 106) {//剪裁后返回
            if (data != null) {
                imagePath = data.getStringExtra("img_hair");
                // Once a photo is shown, ivShow is hidden and ivFile shows the cropped file behind
                // the sticker.
                ivShow.setVisibility(View.GONE);
                ivFile.setVisibility(View.VISIBLE);
                ImageUtil.loadImgNoCorner(activity, imagePath, ivFile);
            }
        }
    }

    /**
     * Restyles the tabs and switch labels for the given sex, checks the tab that matches the
     * fa_type of the list's first item (1–3 when sex is 1, 4–6 when sex is 2), then loads the list
     * at the given position. datas must not be empty.
     */
    private void setTranceAllTv(List<FaXingNewBean> datas, int sex, int position) {
        if (sex == 1) {
            oneRadio.setText("长发");
            twoRadio.setText("中长发");
            threeRadio.setText("短发");
            tvNan.setTextColor(Color.parseColor("#5F5F5F"));
            tvNv.setTextColor(Color.parseColor("#ffffff"));
            tvNv.setBackgroundResource(R.mipmap.fax_switch_select);
            tvNan.setBackgroundResource(R.color.translate);
            // Checking a radio button fires the tab listener, which calls setData with its own
            // fixed list. setTranceData therefore has to run last so the returned list and
            // position replace that adapter. If the button was already checked, no change event
            // fires.
            if (datas.get(0).getFa_type() == 1) {
                oneRadio.setChecked(true);
            } else if (datas.get(0).getFa_type() == 2) {
                twoRadio.setChecked(true);
            } else if (datas.get(0).getFa_type() == 3) {
                threeRadio.setChecked(true);
            }
        } else if (sex == 2) {
            oneRadio.setText("背头");
            twoRadio.setText("分头");
            threeRadio.setText("毛短寸");
            tvNan.setTextColor(Color.parseColor("#ffffff"));
            tvNan.setBackgroundResource(R.mipmap.fax_switch_select);
            tvNv.setTextColor(Color.parseColor("#5F5F5F"));
            tvNv.setBackgroundResource(R.color.translate);
            if (datas.get(0).getFa_type() == 4) {
                oneRadio.setChecked(true);
            } else if (datas.get(0).getFa_type() == 5) {
                twoRadio.setChecked(true);
            } else if (datas.get(0).getFa_type() == 6) {
                threeRadio.setChecked(true);
            }
        }
        // position must be a valid index into datas, because setTranceData reads
        // datas.get(position).
        setTranceData(datas, position);
    }

    /**
     * Applies the labels and switch colours for sexType 1 or 2 and always loads the first tab's
     * list (changfaData or beitouData). It does not change which radio button is checked. Any
     * other sex value changes nothing.
     */
    private void setFaMainTv(int sex) {
        if (sex == 1) {
            oneRadio.setText("长发");
            twoRadio.setText("中长发");
            threeRadio.setText("短发");
            tvNan.setTextColor(Color.parseColor("#5F5F5F"));
            tvNv.setTextColor(Color.parseColor("#ffffff"));
            tvNv.setBackgroundResource(R.mipmap.fax_switch_select);
            tvNan.setBackgroundResource(R.color.translate);
            setData(changfaData);
        } else if (sex == 2) {
            oneRadio.setText("背头");
            twoRadio.setText("分头");
            threeRadio.setText("毛短寸");
            tvNan.setTextColor(Color.parseColor("#ffffff"));
            tvNan.setBackgroundResource(R.mipmap.fax_switch_select);
            tvNv.setTextColor(Color.parseColor("#5F5F5F"));
            tvNv.setBackgroundResource(R.color.translate);
            setData(beitouData);
        }
    }

    private void createFiles() {
        // Builds the same external-storage "/Images/" folder that saveBitmap writes into.
        String filePath = Environment.getExternalStorageDirectory() + "/Images/" + "cropImage.png";
        File file = new File(filePath);
        File dir = file.getParentFile();
        // Only the parent folder is created, and only when it is missing; no cropImage.png file is
        // written here.
        if (dir != null && !dir.exists()) {
            File file1 = new File(filePath);
            File dir1 = file1.getParentFile();
            if (dir1 != null && !dir1.exists()) {
                dir1.mkdirs();
            }
        }
    }

    private void setSticker() {
        // A single corner icon is set on the sticker view and given ZoomIconFaxEvent as its touch
        // action; the drawable and the number 3 go to the icon's constructor.
        BitmapStickerFaxIcon zoomIcon = new BitmapStickerFaxIcon(ContextCompat.getDrawable(this, R.mipmap.faxing_suo), 3);
        zoomIcon.setIconEvent(new ZoomIconFaxEvent());
        List<BitmapStickerFaxIcon> icons = new ArrayList<>();
        icons.add(zoomIcon);
        stickerView.setIcons(icons);
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        //设置贴纸的监听
        stickerView.setOnStickerOperationListener(new StickerViewFax.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(Sticker sticker) {
            }

            @Override
            public void onStickerClicked(Sticker sticker) {
            }

            @Override
            public void onStickerDeleted(Sticker sticker) {
            }

            @Override
            public void onStickerDragFinished(Sticker sticker) {
            }

            @Override
            public void onStickerTouchedDown(Sticker sticker) {
            }

            @Override
            public void onStickerZoomFinished(Sticker sticker) {
            }

            @Override
            public void onStickerFlipped(Sticker sticker) {
            }

            @Override
            public void onStickerDoubleTapped(Sticker sticker) {
            }
        });
    }

    /**
     * this is used to add local png image
     */
    private void addLocalSticker(final Integer picture) {
        // Removing the previous sticker first keeps only one hairstyle on the head; without it,
        // each item tap would stack another sticker.
        if (drawableSticker != null) {
            stickerView.remove(drawableSticker);
            drawableSticker = null;
        }
        // picture is a drawable resource id taken from FaXingNewBean.getFaImg().
        Drawable bgDrawable = ContextCompat.getDrawable(this, picture);
        drawableSticker = new DrawableSticker(bgDrawable);
        stickerView.addSticker(drawableSticker);
    }

    /**
     * Shared by the six clickable views registered in initView. The two switch labels set sexType
     * before calling setFaMainTv, "check all" opens FaxingAllActivity with request code 100, and
     * the rest route to the image dialog, to the save checks, or to finish.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.nanshi_chose_tv: {
                    sexType = 2;
                    setFaMainTv(sexType);
                }
                break;
                case R.id.checkall_lay: {
                    Intent intent = new Intent(activity, FaxingAllActivity.class);
                    startActivityForResult(intent, 100);
                }
                break;
                case R.id.nvshi_chose_tv: {
                    sexType = 1;
                    setFaMainTv(sexType);
                }
                break;
                case R.id.chose_photo_tv: {
                    showChoseDialog();
                }
                break;
                case R.id.save_photo_tv: {
                    canSaveImage();
                }
                break;
                case R.id.back_lay: {
                    finish();
                }
                break;
                default:
                    break;
            }
        }
    };

    private void showChooseImage() {
        // The folder is created before the camera or album opens; the chosen image then goes
        // through CropImageActivity.
        createFiles();
        showNextPage(choseType);
    }


    /**
     * 是否能下载图片
     */
    private void canSaveImage() {
        // An empty cached user id counts as not logged in and opens LoginActivity. A cached VIP
        // value of 0 opens the VIP dialog, and any other value goes on to the permission check and
        // save.
        if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            toOther(LoginActivity.class);
        } else {
            if (SharePManager.getCachedVip() == 0) {
                VideoVipDialog vipDialog = new VideoVipDialog(activity);
                vipDialog.showInfo();
                vipDialog.setOnClick(new VideoVipDialog.OnClick() {
                    @Override
                    public void lookVideo() {
                    }

                    @Override
                    public void toVip() {
                        ToastHelper.showCenterToast("开通会员可使用软件全部功能");
                        toOther(VipActivity.class);
                    }
                });
            } else {
                initStorageSave();
            }
        }
    }

    /**
     * show dialog
     */
    private void showChoseDialog() {
        // Picking an image also needs a cached user id; without one, LoginActivity opens instead
        // of the source dialog.
        if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            toOther(LoginActivity.class);
        } else {
            choseImgDialog();
        }
    }


    /**
     * to camera or photo
     */
    private void choseImgDialog() {
        DialogChoseImg dialog = new DialogChoseImg(activity);
        dialog.showWarn();
        dialog.setOnClick(new DialogChoseImg.OnClick() {
            @Override
            public void onCamera() {
                // Both choices store choseType first, because the storage permission step may
                // finish asynchronously and then read it through showChooseImage.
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

    private void toOther(Class<?> cla) {
        Intent intent = new Intent(activity, cla);
        // Every screen opened this way gets the extra "type" = 1, both LoginActivity and
        // VipActivity.
        intent.putExtra("type", 1);
        startActivity(intent);
    }


    /**
     * Used for a list that came back from the all-hairstyles screen: it selects and scrolls to the
     * given position and always puts that item's sticker on, even when a photo is already loaded.
     */
    private void setTranceData(List<FaXingNewBean> datas, int position) {
        FaXingNewAdapter adapter = new FaXingNewAdapter(activity, datas);
        itemView.setAdapter(adapter);
        adapter.setSelect(position);
        // A fresh RecyclerView.State is passed because CenterLayoutManager's smooth scroll takes
        // one but this call has no layout pass to take it from.
        layoutManagers.smoothScrollToPosition(itemView, new RecyclerView.State(), position);
        if (TextUtils.isEmpty(imagePath)) {
            // The default head comes from the first item's sex: 1 picks nanren_tou and any other
            // value nvren_tou. It is set only while no photo has been loaded.
            if (datas.get(0).getSex() == 1) {
                ivShow.setImageResource(R.mipmap.nanren_tou);
            } else {
                ivShow.setImageResource(R.mipmap.nvren_tou);
            }
        }
        addLocalSticker(datas.get(position).getFaImg());
        // The listener's position parameter shadows the method's position, so a tap uses the
        // tapped index.
        adapter.setOnItemClick(new FaXingNewAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                adapter.setSelect(position);
                addLocalSticker(datas.get(position).getFaImg());
                layoutManagers.smoothScrollToPosition(itemView, new RecyclerView.State(), position);
            }
        });
    }

    /**
     * Rebuilds the adapter for a tab and selects item 0. The default head and the first item's
     * sticker are applied only while imagePath is empty; otherwise the current sticker stays until
     * an item is tapped. datas must hold at least one item.
     */
    private void setData(List<FaXingNewBean> datas) {
        FaXingNewAdapter adapter = new FaXingNewAdapter(activity, datas);
        itemView.setAdapter(adapter);
        adapter.setSelect(0);
        if (TextUtils.isEmpty(imagePath)) {
            if (datas.get(0).getSex() == 1) {
                ivShow.setImageResource(R.mipmap.nanren_tou);
            } else {
                ivShow.setImageResource(R.mipmap.nvren_tou);
            }
            addLocalSticker(datas.get(0).getFaImg());
        }
        adapter.setOnItemClick(new FaXingNewAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                adapter.setSelect(position);
                addLocalSticker(datas.get(position).getFaImg());
                layoutManagers.smoothScrollToPosition(itemView, new RecyclerView.State(), position);
            }
        });
    }

    private void initData() {
        changfaData = new ArrayList<>();
        duanfaData = new ArrayList<>();
        zhongfaData = new ArrayList<>();
        beitouData = new ArrayList<>();
        zhongfenData = new ArrayList<>();
        cuntouData = new ArrayList<>();
        // These assignments replace the empty lists made just above, so the lists in use are the
        // ones FaxingData returns.
        changfaData = FaxingData.getChang();
        duanfaData = FaxingData.getDuanFa();
        zhongfaData = FaxingData.getZhongChang();
        zhongfenData = FaxingData.getFentou();
        beitouData = FaxingData.getBeitou();
        cuntouData = FaxingData.getDuancun();

        sexType = 1;
        // Starts on sexType 1 with the first tab's list; setSticker then sets up the sticker
        // view's icon and listener.
        setFaMainTv(1);
        setSticker();
    }

    /**
     * 生成图片文件到指定路径
     */
    private void generateBitmap() {
        // The current sticker is cleared before drawing so the saved image has no sticker
        // selected.
        stickerView.setCurrentSticker(null);
        // The bitmap matches rootView's laid-out size. If the view has zero width or height,
        // Bitmap.createBitmap throws IllegalArgumentException, so this runs only from a click
        // after layout.
        Bitmap bitmap = Bitmap.createBitmap(rootView.getWidth(),
                rootView.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        rootView.draw(canvas);
        // Each save gets its own file name from "faxing_", the current time text from DateUtils
        // and ".png", which avoids overwriting earlier saves with a different time value.
        saveBitmap(bitmap, "faxing_" +
                DateUtils.currentTime() + ".png");
    }

    public void saveBitmap(Bitmap bitmap, String imgName) {
        // The folder must already exist, so initStorageSave calls createFiles before this. A
        // failed createNewFile is only printed; opening the stream below decides whether the save
        // goes on.
        File file = new File(Environment.getExternalStorageDirectory() + "/Images/", imgName);
        try {
            file.createNewFile();
        } catch (
                IOException e) {
            e.printStackTrace();
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
        } catch (
                FileNotFoundException e) {
            e.printStackTrace();
            ToastHelper.showCenterToast("保存失败");
            return;
        }
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        try {
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A file that could not be opened stops the save above; a failed flush or close is only
        // printed, and the success dialog still shows.
        showSucDialog();
        // The bitmap is recycled after it has been written and cannot be drawn again; the scan
        // path is built the same way as the file above.
        bitmap.recycle();
        scanFile(activity, Environment.getExternalStorageDirectory() + "/Images/" + imgName);
    }

    private void showSucDialog() {
        // The dialog's only callback closes this activity once the user acknowledges the saved
        // path.
        DialogImagePath dialog = new DialogImagePath(activity);
        dialog.showWarn();
        dialog.setOnClick(new DialogImagePath.OnClick() {
            @Override
            public void onClick() {
                finish();
            }
        });
    }

    private void scanFile(Activity context, String imgPath) {
        // The media-scanner broadcast for the saved file's URI lets gallery apps list the new
        // image.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(imgPath));
        scanIntent.setData(uri);
        context.sendBroadcast(scanIntent);
    }

    private void initStoragePermission() {
        // Only READ_EXTERNAL_STORAGE is checked, but both read and write are requested. When read
        // is already granted, the flow goes straight on; when the request is refused, a toast says
        // the feature can't be used.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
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
     * @param type 1 拍照 2选择相册
     */
    private void showNextPage(int type) {
        // A type of 1 goes to the camera after its own permission check; any other value,
        // including 2, opens the album.
        if (type == 1) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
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

    private void openCamera() {
        SharePManager.setIS_OPEN_CAMERA(true);
        EasyPhotos.createCamera(activity, true).setFileProviderAuthority(getString(R.string.file_name)).start(new SelectCallback() {
            @Override
            public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                // photos.get(0) assumes the picker returns at least one photo.
                LogUtil.log(isOriginal + "照片路径" + photos.get(0).path);
                if (TextUtils.isEmpty(photos.get(0).path)) {
                    ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
                } else {
                    String oldPath = photos.get(0).path;
                    // Tool type 3 and the photo path go to CropImageActivity under "choose_bean"
                    // with request code 105; the crop screen's result code 106 is what
                    // onActivityResult turns into imagePath.
                    StyleBean bean = new StyleBean();
                    bean.setTool_type(3);
                    bean.setImg_path(oldPath);
                    Intent intent = new Intent(activity, CropImageActivity.class);
                    intent.putExtra("choose_bean", bean);
                    startActivityForResult(intent, 105);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void chooseImage() {
        // setCount(1) limits the album to one photo, which is the only one read in onResult.
        EasyPhotos.createAlbum(this, false, false, GlideEngine.getInstance()).setPuzzleMenu(false)
                .setCount(1)
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        LogUtil.log(isOriginal + "图片路径" + photos.get(0).path);
                        String oldPath = photos.get(0).path;
                        File file = new File(oldPath);
                        // Paths that no longer exist on disk are refused with a toast instead of
                        // being sent to the crop screen.
                        if (file.exists()) {
                            StyleBean bean = new StyleBean();
                            bean.setTool_type(3);
                            bean.setImg_path(oldPath);
                            Intent intent = new Intent(activity, CropImageActivity.class);
                            intent.putExtra("choose_bean", bean);
                            startActivityForResult(intent, 105);
                        } else {
                            ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private void initStorageSave() {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    // The "ai" click is recorded on the save path itself, both after a granted
                    // request and when permission was already granted. createFiles must run before
                    // generateBitmap so the "/Images/" folder exists when saveBitmap opens its
                    // file.
                    TongJiUtil.clickMenu(activity, "ai");
                    createFiles();
                    generateBitmap();
                }

                @Override
                public void onFailed(boolean never) {
                    ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            TongJiUtil.clickMenu(activity, "ai");
            createFiles();
            generateBitmap();
        }
    }

}
