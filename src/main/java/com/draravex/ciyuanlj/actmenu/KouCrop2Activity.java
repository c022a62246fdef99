/*
 * Lets the user crop an image whose path arrives in the launching Intent, saves the crop to
 * external storage, and uploads it for a person cutout, passing the server's returned image string
 * back to the caller. onCreate decodes a downscaled bitmap into the CropImageView. The confirm
 * button crops, writes the file, shows the loading dialog and posts a runnable 1.8 seconds later.
 * That runnable reaches koutu through setImage, and koutu base64-encodes the saved file and sends
 * it through RetrofitManagers. The crop path set in onClick and the lazily created loading dialog
 * are shared between the click handler, the runnable and the network callbacks.
 */
package com.draravex.ciyuanlj.actmenu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.base.BaseActivity;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.draravex.ciyuanlj.utils.baseutil.ToastHelper;
import com.draravex.ciyuanlj.utils.dialogutil.DialogLoading;
import com.draravex.ciyuanlj.utils.imageutil.ImageUtil;
import com.draravex.ciyuanlj.utils.netutil.ErrorBean;
import com.draravex.ciyuanlj.utils.netutil.RetrofitManagers;
import com.draravex.ciyuanlj.utils.netutil.RxManager;
import com.draravex.ciyuanlj.utils.netutil.RxObserverListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import me.pqpo.smartcropperlib.view.CropImageView;

public class KouCrop2Activity extends BaseActivity implements View.OnClickListener{
    private Activity activity;
    CropImageView ivCrop;
    TextView reUpTv;
    Bitmap selectedBitmap;
    /**
     * Target file for the cropped bitmap; rebuilt on every confirm click.
     */
    File mCroppedFile;
    private String imagePath;
    /**
     * Absolute path of the saved crop, written in onClick and read later by the delayed runnable,
     * so it must be set before the runnable is posted.
     */
    private String cropPath;
    /**
     * Created on the first confirm click by showLoad and reused afterwards; the network callbacks
     * dismiss it only if it exists.
     */
    private DialogLoading loading;

    private Handler handler = new Handler();
    /**
     * Deferred upload step posted from onClick; onDestroy removes it so no upload starts after the
     * activity is gone.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            setImage(cropPath);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kou_crop2);
        activity = this;

        AppUtil.setStatusBarColor(this, R.color.white);
        AppUtil.setBarTextColor(activity, true);

        RelativeLayout relLayoutBack = (RelativeLayout) findViewById(R.id.back_lay);
        ivCrop = (CropImageView)findViewById(R.id.iv_crop);
        reUpTv=(TextView)findViewById(R.id.re_up_title);

        relLayoutBack.setOnClickListener(this);
        reUpTv.setOnClickListener(this);
        imagePath=getIntent().getStringExtra("image_path");
        // With no path the crop view gets no bitmap, and confirming relies on the library's
        // canRightCrop check.
        if (!TextUtils.isEmpty(imagePath))
            initBitmap();

        createFiles();

        TextView confirmAdd = (TextView) findViewById(R.id.confirm_sync_btn);
        confirmAdd.setOnClickListener(this);
    }

    private void initBitmap() {
        if (TextUtils.isEmpty(imagePath)){
            ToastHelper.showCenterToast("图片链接错误，请重新选择图片");
            return;
        }
        // First decode only reads the dimensions into options, so calculateSampleSize can pick a
        // downscale factor before any pixels are allocated.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inJustDecodeBounds = false;

        options.inSampleSize = calculateSampleSize(options);
        selectedBitmap = BitmapFactory.decodeFile(imagePath, options);

        // decodeFile returns null for a missing or undecodable file; the view is then left empty
        // and an error toast is shown.
        if (selectedBitmap==null){
            ToastHelper.showCenterToast("图片链接错误，请重新选择图片");
            return;
        }
        ivCrop.setImageToCrop(selectedBitmap);
        ivCrop.setFullImgCrop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_lay://返回
                finish();
                break;
            case R.id.re_up_title:
                finish();
                break;
            case R.id.confirm_sync_btn:
                // Same directory that createFiles prepares, created again here in case it was
                // removed.
                cropPath= Environment.getExternalStorageDirectory()
                        + "/Images/";
                File f = new File(cropPath);
                if (!f.exists()) {
                    f.mkdirs();
                }

                cropPath += "裁剪.png";
                mCroppedFile = new File(f, "裁剪.png");

                if (ivCrop.canRightCrop()) {
                    Bitmap result = ivCrop.crop();
                    // The loading dialog and delayed upload start only when both the crop and the
                    // file write succeed; otherwise nothing further happens beyond saveImage's own
                    // toast.
                    if (result != null && saveImage(result, mCroppedFile)) {
                        if (loading!=null)
                            loading.showLoading();
                        else showLoad();
                        // The upload reads the file at cropPath, which saveImage has already
                        // closed at this point.
                        handler.postDelayed(runnable, 1800);
                    }
                } else {
                    ToastHelper.showCenterToast("裁剪功能暂无法使用");
                }
                break;
        }

    }
    private void createFiles() {
        File cropFile = new File(
                Environment.getExternalStorageDirectory() + "/Images/cropImage.png");
        File parentFile = cropFile.getParentFile();
        if (parentFile != null && (!parentFile.exists())){
            File file = new File(Environment.getExternalStorageDirectory()
                    + "/Images/cropImage.png").getParentFile();
            if (file != null && !file.exists()) {
                file.mkdirs();
            }
        }

    }
    private void setImage(String cropPath) {
        koutu(cropPath);
    }
    private void showLoad() {
        loading = new DialogLoading(activity);
        loading.showLoading();
    }
    /**
     * Returns true only when the stream was opened, written and closed without an IOException; on
     * failure it shows a toast and returns false.
     */
    private boolean saveImage(Bitmap bm, File file) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 keeps the maximum quality the chosen format allows.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            ToastHelper.showCenterToast("保存失败");
            return false;
        }
    }
    /**
     * Divides the longer side by 1000 using integer division. Example: 3000x2000 gives 3000/1000 =
     * 3, while 1500x800 gives 1500/1000 = 1, and anything up to 1000 on both sides stays at 1.
     */
    private int calculateSampleSize(BitmapFactory.Options options) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int sampleSize = 1;
        if (height > 1000 || width > 1000) {
            if (height > width)
                sampleSize = height / 1000;
            else
                sampleSize = width / 1000;
        }
        // Keeps the factor at least 1, since the decoder treats values below 1 as 1 anyway.
        sampleSize = sampleSize >= 1 ? sampleSize : 1;

        return sampleSize;
    }


    /**
     * 上传裁剪后的图片进行人像抠图
     */
    private void koutu(final String img_path) {
        // The whole saved file is sent inline as base64 in the "img" field, and "img_url" is sent
        // empty.
        String base64 = ImageUtil.encodeFile(img_path);
        Map<String, String> map = new HashMap<>();
        map.put("action_type", "img_people_koutu");
        map.put("img_url", "");
        map.put("img", base64);
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("versions", getString(R.string.update_version));

        RxManager rxManager = new RxManager();
        RetrofitManagers manager = RetrofitManagers.getInstance();
        // Sets the base URL on the shared RetrofitManagers instance before the request service is
        // used.
        manager.setHEADER_URL("https://service.example/app/");

        rxManager.addObserver(manager.doRequest(manager.getRequestService().koutu(map), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String img_url) {
                if (loading!=null)
                    loading.dismiss();
                // An empty result counts as "no person found": the activity stays open, and only a
                // toast is shown.
                if (!TextUtils.isEmpty(img_url)) {
                    Intent intent = new Intent();
                    intent.setClass(activity, KouTieActivity.class);
                    intent.putExtra("img_path", img_url);
                    // Result code 111 with extra "img_path" is what the caller receives; here it
                    // carries the string returned by the server, not a local file path.
                    setResult(111, intent);
                    finish();
                } else {
                    ToastHelper.showCenterToast("未获取人像，请重新上传含人像照片");
                }
            }

            @Override
            public void onError(Throwable e) {

                super.onError(e);
                if (loading!=null)
                    loading.dismiss();
            }

            @Override
            public void onStatus(ErrorBean error) {
                if (loading!=null)
                    loading.dismiss();
                // Only status "1002" produces a message, preferring the server's text and falling
                // back to a fixed toast; other statuses just close the dialog.
                if ("1002".equals(error.getStatus())) {
                    if (TextUtils.isEmpty(error.getMessage())) {
                        ToastHelper.showCenterToast("未获取人像，请重新上传含人像照片");
                    } else {
                        ToastHelper.showCenterToast(error.getMessage());
                    }

                }
            }

        }));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setContentView(R.layout.view_null);
        if (handler != null) {
            if (runnable != null) {
                // Cancels a pending upload so koutu never runs against a destroyed activity.
                handler.removeCallbacks(runnable);
                handler = null;
                runnable = null;
            }
        }
        // Frees the decoded source bitmap's pixel memory, as the crop view no longer needs it.
        if (selectedBitmap!=null){
            selectedBitmap.recycle();
            selectedBitmap=null;
        }
    }
}
