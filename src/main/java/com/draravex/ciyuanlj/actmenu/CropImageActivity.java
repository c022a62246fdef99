/*
 * Lets the user crop a chosen photo, then sends the cropped image to a server-side effect picked
 * by the StyleBean's tool_type and opens ConfirmChoseActivity with the returned string. onCreate
 * decodes the image into the crop view, derives menu_str and asks the server for VIP status and
 * free-trial counts. The confirm button runs cropImg, which gates on the cached VIP flag and the
 * trial fields before getCropImg saves the crop and posts a delayed runnable. That runnable calls
 * setImage, which dispatches to one upload method per tool_type. The trial fields and the shared
 * loading dialog are written by asynchronous callbacks and read later on the UI thread.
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
import com.draravex.ciyuanlj.activity.VipActivity;
import com.draravex.ciyuanlj.base.BaseActivity;
import com.draravex.ciyuanlj.bean.FreeBean;
import com.draravex.ciyuanlj.bean.StyleBean;
import com.draravex.ciyuanlj.bean.VipBean;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;
import com.draravex.ciyuanlj.utils.baseutil.LogUtil;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.draravex.ciyuanlj.utils.baseutil.ToastHelper;
import com.draravex.ciyuanlj.utils.dialogutil.DialogSwitchLoading;
import com.draravex.ciyuanlj.utils.dialogutil.VideoVipDialog;
import com.draravex.ciyuanlj.utils.imageutil.ImageUtil;
import com.draravex.ciyuanlj.utils.netutil.ErrorBean;
import com.draravex.ciyuanlj.utils.netutil.RetrofitManagers;
import com.draravex.ciyuanlj.utils.netutil.RxManager;
import com.draravex.ciyuanlj.utils.netutil.RxObserverListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import me.pqpo.smartcropperlib.view.CropImageView;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 图片剪切界面
 */
public class CropImageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Crop view from the smartcropper library; it holds the decoded bitmap and produces the
     * cropped bitmap in getCropImg.
     */
    CropImageView ivCrop;
    TextView reUpTv;
    TextView tvConfirm;

    private String ImagePath;//图片路径
    /**
     * Holds the save directory first and then, from getCropImg onward, the full path of the saved
     * crop that the delayed runnable hands to setImage.
     */
    private String cropPath;

    /**
     * Target file for saveImage; it names the same file that cropPath points to.
     */
    File mCroppedFile;
    /**
     * Downsampled source image shown in the crop view; onDestroy recycles it.
     */
    Bitmap selectedBitmap;

    private Activity activity;
    StyleBean styleBean;
    /**
     * Feature name sent as use_name when the free-trial count is fetched; stays empty when no
     * StyleBean arrived or its tool_type has no mapping.
     */
    String menu_str = "";
    private DialogSwitchLoading loading;//加载框
    /**
     * Both trial fields stay 0 until getFreeCount's response arrives, so until then cropImg treats
     * a non-VIP user as having no trial left.
     */
    private int openFree;//是否开启试用功能 0未开启  1开启
    private int feeCount;//剩余免费次数

    //进入VIP中心
    private void toOther(Class c) {
        Intent intent = new Intent(activity, c);
        // Every caller in this class passes VipActivity, so the "type" extra always reaches that
        // screen as 1.
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views must be looked up before getMenuStr runs, because that method changes
        // tvConfirm's label as a side effect.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        activity = this;
        AppUtil.setStatusBarColor(this, R.color.white);
        AppUtil.setBarTextColor(activity, true);
        RelativeLayout backLay = (RelativeLayout) findViewById(R.id.back_lay);
        ivCrop = (CropImageView) findViewById(R.id.iv_crop);
        reUpTv = (TextView) findViewById(R.id.re_up_title);
        tvConfirm = (TextView) findViewById(R.id.confirm_sync_btn);

        // The StyleBean decides everything later: the image path, the menu name, which upload runs
        // and which parameters go with it.
        styleBean = (StyleBean) getIntent().getSerializableExtra("choose_bean");
        if (styleBean != null) {
            if (!TextUtils.isEmpty(styleBean.getImg_path())) {
                ImagePath = styleBean.getImg_path();
                initBitmap();
            } else {
                ToastHelper.showCenterToast("图片链接错误，请重新选择图片");
            }
            // menu_str has to be set before getFreeCount, which sends it as the feature name.
            menu_str = getMenuStr();
            // The network checks run only for a logged-in user; otherwise the cached VIP flag and
            // the zeroed trial fields decide cropImg.
            if (!TextUtils.isEmpty(SharePManager.getCachedUserid())){
                getIsVip();
                getFreeCount(activity,menu_str);
            }
        }
        // Makes sure the external /Images/ directory exists before any crop is saved there.
        createFiles();

        reUpTv.setOnClickListener(this);
        backLay.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }

    /**
     * Maps tool_type to the feature name used by the free-count request, and relabels the confirm
     * button for types 2, 6 and 8. Type 1 returns the literal "katong", which is also the
     * manhua_name manhuaImage sends. Type 5 and unknown values return an empty string.
     */
    private String getMenuStr() {
        if (styleBean != null) {
            if (styleBean.getTool_type() == 1) {//卡通漫画
                return "katong";
            } else if (styleBean.getTool_type() == 2) {//黑白上色
                tvConfirm.setText("一键上色");
                return getString(R.string.menu_shangse);
            } else if (styleBean.getTool_type() == 3) {//换发型
                return getString(R.string.menu_huanfaxing);
            } else if (styleBean.getTool_type() == 4) {//证件照
                return getString(R.string.menu_zhengjian);
            } else if (styleBean.getTool_type() == 6) {//颜值变性
                tvConfirm.setText("一键制作");
                return getString(R.string.menu_huansex);
            } else if (styleBean.getTool_type() == 7){//一键换发型
                return getString(R.string.menu_autohuanfaxing);
            } else if (styleBean.getTool_type() == 8){//照片修复
                tvConfirm.setText("一键修复");
                return getString(R.string.menu_xiufu);
            } else if (styleBean.getTool_type() == 9){//表情包制作
                return getString(R.string.menu_autobiaoqing);
            }
        }
        return "";
    }

    /**
     * Decodes the file in two passes: the first fills only outWidth and outHeight, then the real
     * decode uses the computed sample size so a large photo is not loaded at full resolution.
     */
    private void initBitmap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(ImagePath, options);
        options.inJustDecodeBounds = false;
        // For example, a 3000x2000 photo gets 3 here, and per the BitmapFactory docs the decoder
        // rounds that down to 2, giving a 1500x1000 bitmap.
        options.inSampleSize = calculateSampleSize(options);
        selectedBitmap = BitmapFactory.decodeFile(ImagePath, options);
        if (selectedBitmap != null) {
            // setFullImgCrop starts the crop frame around the whole image, so pressing confirm
            // without adjusting keeps the full picture.
            ivCrop.setImageToCrop(selectedBitmap);
            ivCrop.setFullImgCrop();
        } else {
            ToastHelper.showCenterToast("图片链接错误，请重新选择图片");
        }
    }

    @Override
    public void onClick(View v) {
        // Both the re-upload title and the back area just close this screen, which returns the
        // user to the picker.
        switch (v.getId()) {
            case R.id.re_up_title:
            case R.id.back_lay://上一页
                finish();
                break;
            case R.id.confirm_sync_btn://确认
                cropImg();
                break;
        }
    }

    /**
     * 剪切
     */
    private void cropImg() {
        // Members crop directly; a non-member needs the trial switched on and at least one free
        // use left, and every other case shows the VIP prompt. For example, openFree 1 with
        // feeCount 0 still leads to the dialog.
        if (SharePManager.getCachedVip()==0){//非会员
            if (openFree==1){//开启了试用
                if (feeCount>0){//次数大于0
                    getCropImg();
                }else {
                    showVipDialog();
                }
            }else {
                showVipDialog();
            }
        }else {
            getCropImg();
        }
    }

    /**
     * 开通会员提示框
     */
    private void showVipDialog() {
        // Only the toVip branch does anything; lookVideo is empty, so that choice leaves the user
        // on this screen.
        VideoVipDialog dialog = new VideoVipDialog(activity);
        dialog.showInfo();
        dialog.setOnClick(new VideoVipDialog.OnClick() {
            @Override
            public void toVip() {
                ToastHelper.showCenterToast("开通会员可使用软件全部功能");
                toOther(VipActivity.class);
            }

            @Override
            public void lookVideo() {

            }
        });
    }

    /**
     * The runnable is kept in a field so onDestroy can remove it; otherwise setImage could run
     * after the activity is gone.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            setImage(cropPath);
        }
    };

    /**
     * 获取裁剪图片
     */
    private void getCropImg() {
        // The crop is always written to the same fixed file under external storage, so each run
        // overwrites the previous crop.
        cropPath = Environment.getExternalStorageDirectory() + "/Images/";// 设置保存路径
        File file = new File(cropPath);

        if (!file.exists()) {
            file.mkdirs();// 创建文件夹
        }
        cropPath = cropPath + "裁剪" + ".png";// 裁剪图

        mCroppedFile = new File(file, "裁剪" + ".png");
        // canRightCrop comes from the crop view; when it returns false nothing is saved, no dialog
        // opens and only a toast appears.
        if (ivCrop.canRightCrop()) {
            Bitmap bitmap = ivCrop.crop();
            if (bitmap != null) {
                // saveImage recycles the cropped bitmap, so the bitmap must not be used after this
                // call; on failure the method stops before any loading dialog appears.
                if (!saveImage(bitmap, mCroppedFile)) {//图片保存sd卡
                    ToastHelper.showCenterToast("保存失败");
                    return;
                }
                // The dialog is reused when one already exists; showLoad later replaces it for the
                // colour and ID-photo paths.
                if (loading != null) {
                    loading.showLoading();
                } else {
                    loading = new DialogSwitchLoading(activity);
                    loading.showLoading();
                }
                // setImage runs 1600 ms later on the main thread with cropPath, which by now names
                // the saved file.
                handler.postDelayed(runnable, 1600);
            }
        } else {
            ToastHelper.showCenterToast("裁剪功能暂无法使用");
        }
    }

    /**
     * 创建文件夹
     */
    private void createFiles() {
        // The file name here only serves to take its parent; the crop itself is saved as 裁剪.png in
        // the same directory.
        String cutPath = Environment.getExternalStorageDirectory() + "/Images/" + "cropImage.png";
        File file = new File(cutPath).getParentFile();
        if (file != null && !file.exists()) { // 判断有没有文件夹
            File fileDir = new File(cutPath).getParentFile();
            if (fileDir != null && !fileDir.exists()) {
                fileDir.mkdirs();
            }
        }
    }

    /**
     * Dispatches on tool_type to the matching request. Type 4 uploads the saved file itself, while
     * the others first pass the path through ImageUtil.getimage. Types 7, 8 and 9 share
     * huifuImage, and any other value sends no request.
     */
    private void setImage(String imgPath) {
        if (styleBean != null) {
            if (styleBean.getTool_type() == 1) {//漫画滤镜
                manhuaImage(ImageUtil.getimage(imgPath));
            } else if (styleBean.getTool_type() == 2) {//黑白上色
                heibaiShangse(ImageUtil.getimage(imgPath));
            } else if (styleBean.getTool_type() == 3) {//换发型
                // Hairstyle editing makes no request: the processed image is returned to the
                // caller with result code 106 under the key img_hair.
                String base = ImageUtil.getimage(imgPath);
                Intent intent = new Intent(activity, FaXingActivity.class);
                intent.putExtra("img_hair", base);
                setResult(106, intent);
                finish();
            } else if (styleBean.getTool_type() == 4) {//证件照
                uploadZj(imgPath);
            } else if (styleBean.getTool_type() == 6) {//颜值变性
                uploadSex(ImageUtil.getimage(imgPath));
            } else if (styleBean.getTool_type() == 7) {//一键换发型
                huifuImage(ImageUtil.getimage(imgPath));
            } else if (styleBean.getTool_type() == 8) {//智能修复
                huifuImage(ImageUtil.getimage(imgPath));
            } else if (styleBean.getTool_type() == 9) {//表情包
                huifuImage(ImageUtil.getimage(imgPath));
            }
        }
    }

    //一键换发型以及修复
    private void huifuImage(String imgPath) {
        // The image travels base64-encoded in a form map, with the StyleBean's attribute_01 as
        // action_type.
        String base64 = ImageUtil.encodeFile(imgPath);
        Map<String, String> map = new HashMap<>();
        map.put("img", base64);
        map.put("action_type", styleBean.getAttribute_01());//公有参数
        // hair_type and service_choice both carry fa_type, so one field drives both parameters for
        // types 7, 8 and 9.
        map.put("hair_type", String.valueOf(styleBean.getFa_type()));//公有参数
        map.put("service_choice", String.valueOf(styleBean.getFa_type()));//公有参数
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("versions", getString(R.string.update_version));
        RxManager rxManager = new RxManager();
        RetrofitManagers retrofitManager = RetrofitManagers.getInstance();
        // Each request method sets the singleton's base URL itself before building its request.
        // This method, heibaiShangse, manhuaImage and uploadZj use one host; uploadSex, getIsVip
        // and getFreeCount use the other.
        retrofitManager.setHEADER_URL("https://service-a.example/lvjing_ciyuan/");
        rxManager.addObserver(retrofitManager.doRequest(retrofitManager.getRequestService().img_huifu(map), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String model) {
                if (loading != null) {
                    loading.dismiss();
                }
                // An empty result string leaves the user on this screen with the dialog closed and
                // no message.
                if (!TextUtils.isEmpty(model)) {
                    Intent intent = new Intent(activity, ConfirmChoseActivity.class);
                    intent.putExtra("image_path", model);
                    intent.putExtra("image_type", styleBean.getTool_type());
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (loading != null) {
                    loading.dismiss();
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                if (loading != null) {
                    loading.dismiss();
                }
                // Server status replies always produce a toast, using the server's message or a
                // fallback text when it is empty.
                ToastHelper.showCenterToast(TextUtils.isEmpty(errorBean.getMessage()) ? "操作完成" : errorBean.getMessage());
            }
        }));
    }

    /**
     * 黑白上色
     *
     * @param imgPath 图片路径
     */
    private void heibaiShangse(String imgPath) {
        // showLoad closes the dialog opened by getCropImg before it replaces the field, so the
        // callbacks below dismiss the only one showing.
        showLoad();
        String encoded = ImageUtil.encodeFile(imgPath);
        Map<String, String> map = new HashMap<>();
        map.put("img", encoded);
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("versions", getString(R.string.update_version));
        RxManager rxManager = new RxManager();
        RetrofitManagers retrofitManager = RetrofitManagers.getInstance();
        retrofitManager.setHEADER_URL("https://service-a.example/lvjing_ciyuan/");
        rxManager.addObserver(retrofitManager.doRequest(retrofitManager.getRequestService().upLoadHeiBai(map), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String model) {
                if (loading != null) {
                    loading.dismiss();
                }
                if (!TextUtils.isEmpty(model)) {
                    Intent intent = new Intent(activity, ConfirmChoseActivity.class);
                    intent.putExtra("image_path", model);
                    // The colour and cartoon paths send fixed image_type values (2 and 1), which
                    // equal their tool_type; uploadSex and huifuImage pass tool_type directly.
                    intent.putExtra("image_type", 2);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (loading != null) {
                    loading.dismiss();
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                if (loading != null) {
                    loading.dismiss();
                }
                ToastHelper.showCenterToast(TextUtils.isEmpty(errorBean.getMessage()) ? "操作完成" : errorBean.getMessage());
            }
        }));
    }

    private void uploadZj(String filePath) {
        showLoad();
        try {
            File file = new File(filePath);
            // Unlike the other uploads, the ID photo goes as a multipart file part, with size
            // (chicun) and attribute_01 as separate arguments.
            RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            // URLEncoder turns the Chinese file name into UTF-8 percent escapes for the form-data
            // header; it declares a checked exception, which the catch below handles.
            MultipartBody.Part filePart = MultipartBody.Part.createFormData("img", URLEncoder.encode(file.getName(), "utf-8"), fileBody);
            RxManager rxManager = new RxManager();
            RetrofitManagers retrofitManager = RetrofitManagers.getInstance();
            retrofitManager.setHEADER_URL("https://service-a.example/lvjing_ciyuan/");
            rxManager.addObserver(retrofitManager.doRequest(retrofitManager.getRequestService().upLoadZhengj(filePart, SharePManager.getCachedUserid(), styleBean.getAttribute_01(), String.valueOf(styleBean.getChicun())), new RxObserverListener<String>() {
                @Override
                public void onSuccess(String model) {
                    // This success check tests for null rather than empty, so an empty string
                    // still opens the confirm screen.
                    if (model != null) {
                        Intent intent = new Intent(activity, ConfirmChoseActivity.class);
                        intent.putExtra("image_path", model);
                        intent.putExtra("image_type", 4);
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    if (loading != null) {
                        loading.dismiss();
                    }
                }

                @Override
                public void onStatus(ErrorBean errorBean) {
                    if (loading != null) {
                        loading.dismiss();
                    }
                    ToastHelper.showCenterToast(TextUtils.isEmpty(errorBean.getMessage()) ? "操作完成" : errorBean.getMessage());
                }
            }));
        } catch (Exception e) {
            // Any exception while building the request is only printed; no request is sent and no
            // toast is shown.
            e.printStackTrace();
        }
    }

    /**
     * 显示加载页面
     */
    private void showLoad() {
        // Dismissing before replacing keeps the field pointing at the only visible dialog, so the
        // callbacks close the one on screen.
        if (loading != null) {
            loading.dismiss();
        }
        loading = new DialogSwitchLoading(activity);
        loading.showLoading();
    }

    //图片 漫画
    private void manhuaImage(String imgPath) {
        String encoded = ImageUtil.encodeFile(imgPath);
        Map<String, String> map = new HashMap<>();
        // The cartoon request always names the katong filter and takes the style variant from
        // attribute_01 as aitype.
        map.put("manhua_name", "katong");
        map.put("aitype", styleBean.getAttribute_01());
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("img", encoded);
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("versions", getString(R.string.update_version));
        LogUtil.log("漫画滤镜" + map.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers retrofitManager = RetrofitManagers.getInstance();
        retrofitManager.setHEADER_URL("https://service-a.example/lvjing_ciyuan/");
        rxManager.addObserver(retrofitManager.doRequest(retrofitManager.getRequestService().upLoadManHua(map), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String model) {
                if (loading != null) {
                    loading.dismiss();
                }
                if (!TextUtils.isEmpty(model)) {
                    Intent intent = new Intent(activity, ConfirmChoseActivity.class);
                    intent.putExtra("image_path", model);
                    intent.putExtra("image_type", 1);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (loading != null) {
                    loading.dismiss();
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                if (loading != null) {
                    loading.dismiss();
                }
                ToastHelper.showCenterToast(TextUtils.isEmpty(errorBean.getMessage()) ? "操作完成" : errorBean.getMessage());
            }
        }));
    }

    //颜值变性
    private void uploadSex(String imgPath) {
        String encoded = ImageUtil.encodeFile(imgPath);
        // Logs only the encoded length, not the image data.
        LogUtil.log("文件长度" + encoded.length());
        Map<String, String> map = new HashMap<>();
        map.put("gender", styleBean.getAttribute_01());
        map.put("img", encoded);
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("versions", getString(R.string.update_version));
        RxManager rxManager = new RxManager();
        RetrofitManagers retrofitManager = RetrofitManagers.getInstance();
        retrofitManager.setHEADER_URL("https://service-b.example/lvjing_ciyuan/");
        rxManager.addObserver(retrofitManager.doRequest(retrofitManager.getRequestService().upLoadSex(map), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String model) {
                if (loading != null) {
                    loading.dismiss();
                }
                if (!TextUtils.isEmpty(model)) {
                    Intent intent = new Intent(activity, ConfirmChoseActivity.class);
                    intent.putExtra("image_path", model);
                    // The confirm screen receives tool_type, which is 6 on this path.
                    intent.putExtra("image_type", styleBean.getTool_type());
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (loading != null) {
                    loading.dismiss();
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                if (loading != null) {
                    loading.dismiss();
                }
                ToastHelper.showCenterToast(TextUtils.isEmpty(errorBean.getMessage()) ? "操作完成" : errorBean.getMessage());
            }
        }));
    }

    /**
     * 将Bitmap图片保存在本地
     *
     * @param bmp
     * @return false when the file could not be written
     */
    private boolean saveImage(Bitmap bmp, File image) {
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(image);
            // Writes at quality 100 into the file that bmp came from, then recycles bmp, so the
            // caller's bitmap is no longer usable afterwards.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            bmp.recycle();
            fos.flush();
            fos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取 inSampleSize
     */
    private int calculateSampleSize(BitmapFactory.Options options) {
        // Returns how many times to shrink the image so its longer side nears 1000 px. Integer
        // division rounds down, so 1999 px gives 1 and 2500 px gives 2.
        int sampleSize = 1;
        final int MAX_SIZE = 1000; // 图片最大尺寸为 1000x1000
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > MAX_SIZE || width > MAX_SIZE) {
            // The longer side decides: a 1200x4000 image gives 4000 / 1000 = 4.
            if (height > width) sampleSize = height / MAX_SIZE;
            else sampleSize = width / MAX_SIZE;
        }
        // The division cannot produce 0 once a side exceeds 1000, so this only sets a floor on the
        // result.
        if (sampleSize < 1) sampleSize = 1;
        return sampleSize;
    }

    /**
     * 判断是不是会员
     */
    private void getIsVip() {
        // The result is only cached in SharePManager; cropImg reads that cached flag rather than
        // this response.
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("versions", activity.getString(R.string.update_version));
        LogUtil.log(map.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers manager = RetrofitManagers.getInstance();
        manager.setHEADER_URL("https://service-b.example/lvjing_ciyuan/");
        rxManager.addObserver(manager.doRequest(manager.getRequestService().isVip(map), new RxObserverListener<VipBean>() {
            @Override
            public void onSuccess(VipBean entity) {
                if (entity != null) {
                    // is_member feeds the flag cropImg tests against 0; end time and member type
                    // are cached alongside it.
                    SharePManager.setCachedVip(entity.getIs_member());
                    SharePManager.setCACHED_VIP_END(entity.getTime_to());
                    SharePManager.setCACHED_VIP_TYPE(entity.getMember_type());
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {

            }
        }));
    }

    /**
     * 获取试用次数
     */
    public void getFreeCount(Activity activity, String menu_str) {
        // Uses the activity and feature name passed in rather than the fields, and writes the
        // trial switch and remaining count into this activity's fields when the response arrives.
        RxManager rxManager = new RxManager();
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("use_name", menu_str);
        map.put("qudao", activity.getString(R.string.youmeng_channel));
        map.put("versions", activity.getString(R.string.update_version));
        RetrofitManagers manager = RetrofitManagers.getInstance();
        manager.setHEADER_URL("https://service-b.example/lvjing_ciyuan/");
        rxManager.addObserver(manager.doRequest(manager.getRequestService().getFreeCount(map), new RxObserverListener<FreeBean>() {
            @Override
            public void onSuccess(FreeBean entity) {
                if (entity != null) {
                    // Only a non-null response overwrites the fields; on a status reply they keep
                    // their previous values.
                    feeCount = entity.getFree_num();
                    openFree = entity.getIs_shiyong_open();
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {

            }
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the onCreate checks on each resume for a logged-in user, so VIP and trial state
        // are fetched again after returning from another screen.
        if (!TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            // The refresh runs only when AppUtil.isDismiss(activity) returns true.
            if (AppUtil.isDismiss(activity)) {
                getIsVip();
                getFreeCount(activity,menu_str);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Swaps in the view_null layout while the activity is torn down.
        setContentView(R.layout.view_null);
        if (handler!=null && runnable!=null){
            // Removing the pending runnable stops a crop scheduled within the last 1600 ms from
            // starting its upload after destruction.
            handler.removeCallbacks(runnable);
            handler = null;
            runnable = null;
        }
        // Only the decoded source bitmap is recycled here; the cropped bitmap was already recycled
        // in saveImage.
        if (selectedBitmap != null) {
            selectedBitmap.recycle();
            selectedBitmap = null;
        }
    }
}
