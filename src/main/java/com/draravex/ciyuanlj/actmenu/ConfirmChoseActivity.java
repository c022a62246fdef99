/*
 * Previews a generated image given by the image_path and image_type extras, and lets the user save
 * or share it. Save and share both go through chargeCanSave: a cached vip value of 0 shows
 * VideoVipDialog, and any other value checks storage permission and calls downMethod with 1 for
 * save or 2 for share. downMethod shows a loading dialog and, on a worker thread, downloads
 * imagePath as a URL into a PNG under /Images/ on external storage. It then reports to mHandler: 1
 * shows the path dialog, 2 opens the share popup with the saved file, and 3 reports failure. A
 * banner ad loads only when the ad SDK was initialised.
 */
package com.draravex.ciyuanlj.actmenu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.activity.HomeActivity;
import com.draravex.ciyuanlj.activity.VipActivity;
import com.draravex.ciyuanlj.base.BaseActivity;
import com.draravex.ciyuanlj.base.MyApp;
import com.draravex.ciyuanlj.utils.TongJiUtil;
import com.draravex.ciyuanlj.utils.adutil.TTAdManagerHolder;
import com.draravex.ciyuanlj.utils.adutil.TTBanneAdUtil;
import com.draravex.ciyuanlj.utils.baseutil.AppManager;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;
import com.draravex.ciyuanlj.utils.baseutil.ShareImgUtils;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.draravex.ciyuanlj.utils.baseutil.ToastHelper;
import com.draravex.ciyuanlj.utils.dialogutil.DialogImagePath;
import com.draravex.ciyuanlj.utils.dialogutil.DialogSwitchLoading;
import com.draravex.ciyuanlj.utils.dialogutil.VideoVipDialog;
import com.draravex.ciyuanlj.utils.imageutil.ImageUtil;
import com.draravex.ciyuanlj.utils.netutil.DateUtils;
import com.draravex.ciyuanlj.utils.permission.PermissionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Annotation：预览生成的图片，保存到本地或分享
 */
public class ConfirmChoseActivity extends BaseActivity  {

    private Activity activity;
    private TTAdNative mTTAdNative;
    private FrameLayout bannerLay;
    private RelativeLayout bannerRLay;
    /**
     * 图片类型
     */
    int imageType;
    /**
     * Taken from the image_path extra; it is both shown in ivShow and opened as a URL by downFile.
     */
    String imagePath = "";

    private DialogSwitchLoading loading;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (1 == msg.what) {
                if (loading != null) {
                    loading.dismiss();
                }
                // After a save, confirming this dialog calls toMain.
                DialogImagePath dialogImagePath = new DialogImagePath(activity);
                dialogImagePath.showWarn();
                dialogImagePath.setOnClick(new DialogImagePath.OnClick() {
                    @Override
                    public void onClick() {
                        toMain();

                    }
                });
            } else if (2 == msg.what) {
                if (loading != null) {
                    loading.dismiss();
                }

                // shareImg was set by downFile before this message was sent, so the popup gets the
                // new file path.
                shareWx();

            } else if (3 == msg.what) {
                if (loading != null) {
                    loading.dismiss();
                }
                ToastHelper.showCenterToast("保存失败");
            }


        }
    };
    private ImageView ivShow;
    /**
     * Save passes type 1 and share passes type 2; the type goes through the permission check to
     * downFile as its message code.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.back_iv) {
                finish();
            }  else if (i == R.id.confirm_sync_btn) {
                chargeCanSave(1);

            } else if (i == R.id.share_iv) {
                chargeCanSave(2);

            }
        }
    };
    /**
     * Target folder for downloads, built once when the activity is created.
     */
    private String PATH_FINAL_FILE = Environment.getExternalStorageDirectory() + "/Images/";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window contents out of screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_confirm_chose);
        activity = this;

        AppUtil.setBarTextColor(this, true);
        AppUtil.setStatusBarDra(activity, R.color.white);
        imagePath = getIntent().getStringExtra("image_path");
        imageType = getIntent().getIntExtra("image_type", 0);
        initView();
        if (!TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            TongJiUtil.getIsVip(activity);
        }

        initRewardAd();

        ImageUtil.loadImgNoCorner(activity, imagePath, ivShow);


    }


    private void initView() {
        ivShow = findViewById(R.id.chose_img_iv);
        bannerLay = findViewById(R.id.csj_ad_container);
        bannerRLay = findViewById(R.id.csj_rel_lay);
        ImageView backIv = findViewById(R.id.back_iv);
        ImageView shareIv = findViewById(R.id.share_iv);
        TextView confirmSyncBtn = findViewById(R.id.confirm_sync_btn);

        backIv.setOnClickListener(click);
        shareIv.setOnClickListener(click);
        confirmSyncBtn.setOnClickListener(click);
    }

    private void initRewardAd() {
        // If the SDK was not initialised, no ad native is created and the banner container is left
        // empty.
        if (SharePManager.getIS_INIT_SDK()) {
            TTAdManager ttAdManager = TTAdManagerHolder.get();
            TTAdManagerHolder.get().requestPermissionIfNecessary(activity);
            mTTAdNative = ttAdManager.createAdNative(activity);
            loadCsjBannerAd();
        }
    }

    private void loadCsjBannerAd() {
        String id = getString(R.string.confirm_banner_id);
        TTBanneAdUtil ttBanneAdUtil = new TTBanneAdUtil(activity, bannerLay, bannerRLay, mTTAdNative);
        ttBanneAdUtil.loadExpressAd(id);
    }

    private void toMain() {
        AppManager.getInstance().finishOtherActivity(HomeActivity.class);
    }

    /**
     * A cached vip value of 0 stops here at VideoVipDialog, whose toVip option opens VipActivity;
     * no download starts from this branch.
     */
    private void chargeCanSave(int saveType){
        if (SharePManager.getCachedVip() == 0) {
            VideoVipDialog videoVipDialog = new VideoVipDialog(activity);
            videoVipDialog.showInfo();
            videoVipDialog.setOnClick(new VideoVipDialog.OnClick() {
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
            initStoragePermission(saveType);
        }
    }

    /**
     * 保存存权限。
     */
    private void initStoragePermission(int saveType) {
        // Only WRITE_EXTERNAL_STORAGE is checked and requested; a denial shows a toast and nothing
        // is downloaded.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {//没有权限，申请权限。
            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    downMethod(saveType);

                }

                @Override
                public void onFailed(boolean wasNeverAsk) {
                    ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            downMethod(saveType);
        }
    }

    private void shareWx() {
        ShareImgUtils imgUtils = new ShareImgUtils(activity);
        // Title and description are passed empty; shareImg is the local path written by downFile.
        imgUtils.getPopupWindow(activity, "", "", shareImg);

    }

    private void showLoad() {
        loading = new DialogSwitchLoading(activity);
        loading.showLoading();
    }

    private void downMethod(int type) {
        // The download runs on a worker thread; the loading dialog is closed by the handler when
        // it gets the success or the failure message.
        showLoad();
        new Thread() {
            @Override
            public void run() {
                downFile(imagePath, getFileName(), ".png", type);
            }
        }.start();


    }
    /**
     * Builds the name from imageType: 1, 2 and 4 to 9 each put a fixed prefix before
     * DateUtils.currentTime(), and 0, 3 or any other value use the time alone. For example,
     * imageType 7 gives 发型 followed by the time, saved with .png appended.
     */
    private String getFileName() {
        String fileName = "";
        if (imageType == 1) {
            fileName = "漫画" + DateUtils.currentTime();
        } else if (imageType == 2) {
            fileName = "黑白" + DateUtils.currentTime();
        }else if (imageType == 4) {
            fileName = "证件" + DateUtils.currentTime();
        }else if (imageType == 5) {
            fileName = "时光" + DateUtils.currentTime();
        }else if (imageType == 6) {
            fileName = "性别" + DateUtils.currentTime();
        }else if (imageType == 7) {
            fileName = "发型" + DateUtils.currentTime();
        }else if (imageType == 8) {
            fileName = "修复" + DateUtils.currentTime();
        }else if (imageType == 9) {
            fileName = "表情" + DateUtils.currentTime();
        } else {
            fileName = String.valueOf(DateUtils.currentTime());
        }
        return fileName;
    }
    private String shareImg;
    /**
     * @param httpUrl    :文件下载的地址
     * @param fileName   :文件显示在手机中的名字
     * @param fileFormat : 文件的格式
     * @param handleCode : 下载完成后发送的消息
     */
    public void downFile(String httpUrl, String fileName, String fileFormat, int handleCode) {

        // For fileName N this gives the external storage directory, then /Images/N.png.
        String saveFile = PATH_FINAL_FILE + fileName + fileFormat;
        URL url;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            url = new URL(httpUrl);
            is = url.openConnection().getInputStream();
            File file = new File(saveFile);
            File parentFile = file.getParentFile();
            // The folder is created when missing so that FileOutputStream can open the file.
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs();
            }
            fos = new FileOutputStream(file);
            // Copies in 1 KB chunks, writing only the bytes read each time, until read returns -1
            // at end of stream.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
            }
            // shareImg is set before the message is posted, so shareWx in the handler sees the new
            // path.
            shareImg = saveFile;
            // The broadcast asks the media scanner to index the new file so it appears in gallery
            // apps.
            scanFile(activity, saveFile);
            // The message is sent only after a full download; an IOException sends the failure
            // message 3 instead. onDestroy nulls mHandler, so a screen left meanwhile gets neither.
            Handler handler = mHandler;
            if (handler != null) {
                handler.sendEmptyMessage(handleCode);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Handler handler = mHandler;
            if (handler != null) {
                handler.sendEmptyMessage(3);
            }
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    private void scanFile(Activity context, String filePath) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(filePath));
        scanIntent.setData(uri);
        context.sendBroadcast(scanIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // TongJiUtil.getIsVip runs again on each resume for a logged-in user, for example after
        // returning from VipActivity.
        if (!TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            TongJiUtil.getIsVip(activity);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The layout is swapped for an empty one before the handler and image are released.
        setContentView(R.layout.view_null);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            // With mHandler null, a download still running skips its message, because downFile
            // copies the field into a local and checks it.
            mHandler = null;
        }
        if (ivShow != null) {
            // Releases the image shown in ivShow through ImageUtil.clearImg, using the application
            // context.
            ImageUtil.clearImg(MyApp.getContext(), ivShow);
        }

    }
}
