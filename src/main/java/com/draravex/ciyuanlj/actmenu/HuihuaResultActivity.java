/*
 * Shows one image and saves a copy of it to the shared Images folder on external storage. The
 * extra "image_path" is passed to ImageUtil for display and is also opened as a URL to download.
 * Tapping the save area checks the write-storage permission, creates the folder and shows a
 * loading dialog. A background thread then streams the URL into a timestamped .png, asks the media
 * scanner to index it, and posts the outcome to mHandler. On the main thread, mHandler dismisses
 * the dialog and shows either a failure toast or a success dialog.
 */
package com.draravex.ciyuanlj.actmenu;

import android.Manifest;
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.activity.HomeActivity;
import com.draravex.ciyuanlj.base.BaseActivity;
import com.draravex.ciyuanlj.base.MyApp;
import com.draravex.ciyuanlj.utils.baseutil.AppManager;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;
import com.draravex.ciyuanlj.utils.baseutil.ToastHelper;
import com.draravex.ciyuanlj.utils.dialogutil.DialogImagePath;
import com.draravex.ciyuanlj.utils.dialogutil.DialogLoading;
import com.draravex.ciyuanlj.utils.imageutil.ImageUtil;
import com.draravex.ciyuanlj.utils.netutil.DateUtils;
import com.draravex.ciyuanlj.utils.permission.PermissionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class HuihuaResultActivity extends BaseActivity {
    /**
     * Set once in onCreate from the intent. It must be a string that java.net.URL accepts, because
     * downFile opens it as a URL.
     */
    private String imagePath;

    ImageView ivShow;
    private Activity activity;

    DialogLoading loading;

    /**
     * Receives the finish signal from the download thread, so the dialog work runs on the main
     * thread. It reacts to what == 1, the save case, and to what == 0, a failed download. A share
     * (type 2) writes the file but shows nothing here. A message that arrives after onDestroy is
     * ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) return;
            if (0 == msg.what) {
                if (loading != null) loading.dismiss();
                ToastHelper.showCenterToast("保存失败");
            } else if (1 == msg.what) {
                if (loading != null) loading.dismiss();
                DialogImagePath warnSuc = new DialogImagePath(activity);
                warnSuc.showWarn();
                warnSuc.setOnClick(new DialogImagePath.OnClick() {
                    @Override
                    public void onClick() {
                        AppManager.getInstance().finishOtherActivity(HomeActivity.class);
                    }
                });
            }
        }
    };

    /**
     * Base folder for downloads. For example, fileName "down_X" with format ".png" resolves to
     * <external storage>/Images/down_X.png.
     */
    private String PATH_FINAL_FILE = Environment.getExternalStorageDirectory() + "/Images/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huihua_result);
        activity = this;
        AppUtil.setStatusBarColor(this, R.color.white);
        AppUtil.setBarTextColor(activity, true);
        // May be null when the extra is missing; initView then skips loading the image.
        imagePath = getIntent().getStringExtra("image_path");
        initView();
    }

    private void initView() {
        ivShow = findViewById(R.id.result_img_iv);
        ImageView ivBack = findViewById(R.id.back_iv);
        LinearLayout saveLay = findViewById(R.id.huasave_sync_lay);
        if (!TextUtils.isEmpty(imagePath)) {
            ImageUtil.loadImgNoCorner(activity, imagePath, ivShow);
        }

        saveLay.setOnClickListener(click);
        ivBack.setOnClickListener(click);
    }

    /**
     * Each call creates a new DialogLoading and stores it in loading. The handler dismisses only
     * this latest instance.
     */
    private void showDialog(String text) {
        loading = new DialogLoading(activity);
        loading.showLoading();
    }

    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case    R.id.back_iv:
                    finish();
                    break;
                case  R.id.huasave_sync_lay:
                    // Type 1 is the save path: the file is scanned into the gallery and what 1
                    // opens the success dialog.
                    getStoragePermission(1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Checks and requests WRITE_EXTERNAL_STORAGE. Both paths end the same
     * way: create the folder, then download.
     */
    private void getStoragePermission(int type) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    createFiles();
                    downMethod(type);
                }

                @Override
                public void onFailed(boolean igoreByDontAskAgain) {
                    ToastHelper.showCenterToast("未授权相关权限，\n该功能无法使用");
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            createFiles();
            downMethod(type);
        }
    }

    /**
     * The dialog is shown on the calling (main) thread before the worker starts, so loading is
     * already set when any result message arrives.
     */
    private void downMethod(int type) {
        if (type == 1) {
            showDialog("下载中……");
        } else if (type == 2) {
            showDialog("分享中……");
        }


        new Thread() {
            @Override
            public void run() {
                // Saves get a name from DateUtils.currentTime(), so they don't overwrite each
                // other while that value differs. A share always writes "share.png" and replaces
                // the last one.
                String nameDown = "down_" + DateUtils.currentTime();
                if (type == 2) {
                    nameDown = "share";
                }

                downFile(imagePath, nameDown, ".png", type);
            }
        }.start();
    }


    //保存下载的图片
    //type=1下载图片
    //type=2分享
    public void downFile(final String url, String fileName, String format, final int type) {
        InputStream is = null;
        FileOutputStream fos = null;
        String filePath = PATH_FINAL_FILE + fileName + format;
        try {
            // MalformedURLException is an IOException, so a path that is not a URL falls into the
            // catch and sends what 0.
            URL url1 = new URL(url);

            is = url1.openConnection().getInputStream();
            File file = new File(filePath);

            //判断是否存在
            File dirFile = file.getParentFile();
            // If mkdirs fails, its result is not checked. The FileOutputStream below then throws
            // FileNotFoundException, which is also reported as what 0.
            if (null != dirFile && !dirFile.exists()) {
                dirFile.mkdirs();
            }
            fos = new FileOutputStream(file);
            int i;
            byte[] bytes = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1. Only i bytes are written each
            // time, so the last short chunk is not padded.
            while ((i = is.read(bytes)) != -1) {
                fos.write(bytes, 0, i);
            }

            if (type == 1) {
                //保存后再扫描到相册
                scanFile(activity, filePath);
            }

            // The type becomes msg.what: 1 opens the success dialog, while 2 matches no branch in
            // handleMessage.
            mHandler.sendEmptyMessage(type);
        } catch (IOException e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(0);
        } finally {
            try {
                if (is != null) is.close();
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Makes sure the Images folder exists before downloading. The "image.png" name is only used to
     * reach its parent directory, and no file is created.
     */
    private void createFiles() {
        String SDCARD_FILE = Environment.getExternalStorageDirectory() + "/Images/image.png";
        File file = new File(SDCARD_FILE);
        File dirFile = file.getParentFile();
// 判断文件夹是否存在,如果不存在则创建文件夹
        if (dirFile != null && !dirFile.exists()) {
            dirFile = new File(SDCARD_FILE).getParentFile(); //返回抽象路径
            if (dirFile != null && !dirFile.exists()) {
                dirFile.mkdirs();
            }
        }
    }


    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with a file Uri so the saved image shows in the
     * gallery. It is called from the download thread right after the bytes are written.
     */
    private void scanFile(Activity context, String file) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(file)));
        context.sendBroadcast(scanIntent);
    }


    /**
     * Pending messages are dropped. A download that finishes after this still sends to mHandler,
     * which ignores it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        // Releases the image that ImageUtil loaded into ivShow, using the application context.
        if (ivShow != null){
            ImageUtil.clearImg(MyApp.getContext(),ivShow);
        }
    }


}
