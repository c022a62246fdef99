/*
 * Shows one gallery item passed as the "model_bean" extra and lets the user turn a photo of their
 * own into a new image with that item's prompt, style and resolution. Tapping the sync area asks
 * for camera or album, then for storage permission, then checks login, membership and a free-trial
 * count. The chosen photo file is uploaded by imgtoImg, and a non-empty returned path opens
 * HuihuaResultActivity. For logged-in users, openFree and feeCount are filled asynchronously by
 * getFreeCount on create and on each resume, and choseType carries the camera-or-album choice
 * across the permission callbacks.
 */
package com.draravex.ciyuanlj.actmenu;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.activity.LoginActivity;
import com.draravex.ciyuanlj.activity.VipActivity;
import com.draravex.ciyuanlj.base.BaseActivity;
import com.draravex.ciyuanlj.base.GlideEngine;
import com.draravex.ciyuanlj.bean.FreeBean;
import com.draravex.ciyuanlj.bean.HuihuaModel;
import com.draravex.ciyuanlj.photo.EasyPhotos;
import com.draravex.ciyuanlj.photo.callback.SelectCallback;
import com.draravex.ciyuanlj.photo.models.album.entity.Photo;
import com.draravex.ciyuanlj.utils.TongJiUtil;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;
import com.draravex.ciyuanlj.utils.baseutil.LogUtil;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.draravex.ciyuanlj.utils.baseutil.ToastHelper;
import com.draravex.ciyuanlj.utils.dialogutil.DialogChoseImg;
import com.draravex.ciyuanlj.utils.dialogutil.DialogHuiHuaLoading;
import com.draravex.ciyuanlj.utils.dialogutil.VideoVipDialog;
import com.draravex.ciyuanlj.utils.imageutil.ImageUtil;
import com.draravex.ciyuanlj.utils.netutil.ErrorBean;
import com.draravex.ciyuanlj.utils.netutil.RetrofitManagers;
import com.draravex.ciyuanlj.utils.netutil.RxManager;
import com.draravex.ciyuanlj.utils.netutil.RxObserverListener;
import com.draravex.ciyuanlj.utils.permission.PermissionUtil;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * @描述 画廊详情
 */
public class HuaLangDetailsActivity extends BaseActivity {
    private Activity activity;
    ImageView ivShow;
    /**
     * May be null when the extra is missing; then inputStr, styleParam and chicun keep their empty
     * defaults and are uploaded as empty strings.
     */
    HuihuaModel huihuaModel;
    String inputStr = "";
    String styleParam = "";
    String chicun = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hualang_details);
        activity = this;
        AppUtil.setBarTextColor(this, true);
        AppUtil.setStatusBarColor(activity, R.color.white);
        huihuaModel = (HuihuaModel) getIntent().getSerializableExtra("model_bean");

        initView();
        TongJiUtil.clickMenu(activity, "ai_huihua");
        // Free-trial data is fetched only for a logged-in user, with the same ai_huihua key passed
        // to clickMenu; logged-out users are sent to LoginActivity before that data is read.
        if (!TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            TongJiUtil.getIsVip(activity);
            getFreeCount(activity, "ai_huihua");
        }
    }

    private void initView() {
        ivShow = findViewById(R.id.show_img_iv);
        ImageView back = findViewById(R.id.back_iv);
        LinearLayout syncLay = findViewById(R.id.huadetails_sync_lay);
        back.setOnClickListener(click);
        syncLay.setOnClickListener(click);
        if (huihuaModel != null) {
            inputStr = huihuaModel.getPrompt();
            styleParam = huihuaModel.getStyle();
            chicun = huihuaModel.getResolution();
            ImageUtil.loadImgNoCorner(activity, huihuaModel.getImg_url(), ivShow);
        }

    }

    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.back_iv) {
                finish();
            } else if (id == R.id.huadetails_sync_lay) {
                showType();
            }
        }
    };

    private void showType() {
        DialogChoseImg dialogChoseImg = new DialogChoseImg(activity);
        dialogChoseImg.showWarn();
        dialogChoseImg.setOnClick(new DialogChoseImg.OnClick() {
            @Override
            public void onCamera() {
                // The choice is kept in a field because the permission callback reaches
                // showChooseImage and showNextPage later, without an argument carrying it.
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

    private void initStoragePermission() {
        // Only READ_EXTERNAL_STORAGE is checked; when it is missing, both read and write are
        // requested, and the flow goes on only through onSucceed.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    showChooseImage();
                }

                @Override
                public void onFailed(boolean forever) {
                    ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");
                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            showChooseImage();
        }
    }

    private void showChooseImage() {
        // This runs before the login check, so the Images folder is made even when the user is
        // sent to log in.
        createFiles();
        if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {//未登录
            toIntent(LoginActivity.class);
        } else {//已登录
            // A non-member with openFree 1 and feeCount 0 gets the VIP dialog, while openFree 0 or
            // any member goes straight on. Until getFreeCount answers, both fields are 0, so a
            // non-member passes as if the trial were off.
            if (SharePManager.getCachedVip() == 0) {//未开通会员
                if (openFree == 1) {//开启了免费试用
                    if (feeCount > 0) {//免费试用还有次数,允许使用
                        showNextPage(choseType);
                    } else {//没有次数了，提示会员
                        showVipDialog();
                    }
                } else {//没开免费试用，直接使用
                    showNextPage(choseType);
                }
            } else {//开通会员，可以直接使用
                showNextPage(choseType);
            }
        }
    }

    private void showVipDialog() {
        VideoVipDialog videoVipDialog = new VideoVipDialog(activity);
        videoVipDialog.showInfo();
        videoVipDialog.setOnClick(new VideoVipDialog.OnClick() {
            @Override
            public void toVip() {
                ToastHelper.showCenterToast("开通会员可使用软件全部功能");
                toIntent(VipActivity.class);//跳转到开通会员页面
            }

            @Override
            public void lookVideo() {
            }
        });
    }

    private void showNextPage(int type) {
        // 1 opens the camera after its own permission check; any other value, including 2 for the
        // album, opens the album picker with no further check.
        if (type == 1) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                    @Override
                    public void onSucceed() {
                        openCamera();
                    }

                    @Override
                    public void onFailed(boolean forever) {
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
        // The file provider authority comes from the file_name string resource.
        SharePManager.setIS_OPEN_CAMERA(true);
        EasyPhotos.createCamera(activity, true).setFileProviderAuthority(getString(R.string.file_name)).start(new SelectCallback() {
            @Override
            public void onResult(ArrayList<Photo> resultPhotos, boolean isOriginal) {
                LogUtil.log(isOriginal + "照片路径" + resultPhotos.get(0).path);
                // Only the first returned photo is read. An empty path and a path whose file is
                // missing get the same toast, and choseImg is replaced only when the file exists.
                if (TextUtils.isEmpty(resultPhotos.get(0).path)) {
                    ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
                } else {
                    if (new File(resultPhotos.get(0).path).exists()) {
                        choseImg = resultPhotos.get(0).path;
                        imgtoImg();
                    } else {
                        ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void chooseImage() {
        // setCount(1) limits the pick to one photo, which is why only index 0 is read.
        EasyPhotos.createAlbum(this, false, false, GlideEngine.getInstance()).setPuzzleMenu(false).setCount(1).start(new SelectCallback() {
            @Override
            public void onResult(ArrayList<Photo> resultPhotos, boolean isOriginal) {
                String newPath = resultPhotos.get(0).path;
                if (new File(newPath).exists()) {
                    choseImg = newPath;
                    imgtoImg();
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
    protected void onResume() {
        super.onResume();
        // Refreshes membership and the free count each time the screen returns, for example from
        // LoginActivity or VipActivity, so the next check in showChooseImage sees current values.
        if (!TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            TongJiUtil.getIsVip(activity);
            getFreeCount(activity, "ai_huihua");
        }
    }

    private void toIntent(Class<?> clazz) {
        Intent intent = new Intent(activity, clazz);
        // Login and VIP screens both get the extra type set to 1.
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    /**
     * openFree is compared with 1 to tell whether the free trial is on, and feeCount holds the
     * remaining free uses; both are written only by getFreeCount's success callback.
     */
    private int openFree;
    /**
     * 1 for camera and 2 for album, set by the chooser dialog before the permission step.
     */
    private int choseType;
    private int feeCount;
    DialogHuiHuaLoading loading;

    /**
     * Path of the photo last picked, read by imgtoImg when it builds the upload.
     */
    private String choseImg = "";

    private void showLoad() {
        // A new dialog is built for each upload, and the field keeps only the latest one, which
        // the request callbacks dismiss.
        loading = new DialogHuiHuaLoading(activity);
        loading.showLoading();
    }

    private void createFiles() {
        // Like the crop screen, only the Images folder is created, never image.png itself.
        String path = Environment.getExternalStorageDirectory() + "/Images/image.png";
        File outPutFile = new File(path);
        File fileParentFile = outPutFile.getParentFile();
        if (fileParentFile != null && !fileParentFile.exists()) {
            File parentFile = new File(path).getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs();
            }
        }
    }

    /**
     * Shows the loading dialog before uploading. Every answer dismisses it. onSuccess opens
     * HuihuaResultActivity only for a non-empty path; an empty one shows the failure toast.
     */
    private void imgtoImg() {
        showLoad();
        // Stays null when choseImg is empty, and null is then passed as the photo argument.
        MultipartBody.Part imagePart = null;
        try {
            if (!TextUtils.isEmpty(choseImg)) {
                File file = new File(choseImg);
                RequestBody imageBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                // The form field is named img, and the file name is URL-encoded as UTF-8.
                imagePart = MultipartBody.Part.createFormData("img", URLEncoder.encode(file.getName(), "utf-8"), imageBody);
            }

            RxManager rxManager = new RxManager();
            RetrofitManagers instance = RetrofitManagers.getInstance();
            // The shared singleton's base URL is set before getRequestService() is called;
            // getFreeCount sets the same value.
            instance.setHEADER_URL("https://server.example/lvjing_ciyuan/");
            // Arguments go in the order photo part, cached user id, prompt, style, resolution,
            // channel resource and version resource.
            rxManager.addObserver(
                    instance.doRequest(instance.getRequestService().syncNewImg(imagePart, SharePManager.getCachedUserid(), inputStr
                                    , styleParam, chicun, getString(R.string.youmeng_channel)
                                    , getString(R.string.update_version)),
                            new RxObserverListener<String>() {
                                @Override
                                public void onSuccess(String syncImgPath) {
                                    if (loading != null) {
                                        loading.dismiss();
                                    }
                                    if (!TextUtils.isEmpty(syncImgPath)) {
                                        Intent intent = new Intent(activity, HuihuaResultActivity.class);
                                        intent.putExtra("image_path", syncImgPath);
                                        startActivity(intent);
                                    } else {
                                        ToastHelper.showCenterToast("合成作品失败，请重新合成");
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    if (loading != null) {
                                        loading.dismiss();
                                    }
                                    ToastHelper.showCenterToast("合成作品失败，请重新合成");
                                }

                                @Override
                                public void onStatus(ErrorBean e) {
                                    if (loading != null) {
                                        loading.dismiss();
                                    }
                                    // Only status 1002 shows a toast, using the server's message
                                    // when it is non-empty; any other status just closes the
                                    // dialog.
                                    if ("1002".equals(e.getStatus())) {
                                        String message1002 = e.getMessage();
                                        if (!TextUtils.isEmpty(message1002)) {
                                            ToastHelper.showCenterToast(message1002);
                                        } else {
                                            ToastHelper.showCenterToast("合成作品失败，\n请重新合成");
                                        }
                                    }
                                }


                            }
                    ));


        } catch (Exception e) {
            // Any exception thrown while building or sending the request is only printed, and no
            // toast is shown.
            e.printStackTrace();
        }


    }

    /**
     * The answer arrives asynchronously and only overwrites feeCount and openFree. A null bean or
     * a status answer leaves the previous values, so a failed refresh keeps whatever the last
     * success set.
     */
    public void getFreeCount(Activity activity, String from) {
        RxManager rxManager = new RxManager();
        Map<String, String> paramsMap = new HashMap<>();
        // The request sends the cached user id, the feature key as use_name, and the channel and
        // version string resources as qudao and versions.
        paramsMap.put("id_user", SharePManager.getCachedUserid());
        paramsMap.put("use_name", from);
        paramsMap.put("qudao", activity.getString(R.string.youmeng_channel));
        paramsMap.put("versions", activity.getString(R.string.update_version));
        RetrofitManagers instance = RetrofitManagers.getInstance();
        instance.setHEADER_URL("https://server.example/lvjing_ciyuan/");
        rxManager.addObserver(
                instance.doRequest(instance.getRequestService().getFreeCount(paramsMap),
                        new RxObserverListener<FreeBean>() {

                            @Override
                            public void onStatus(ErrorBean e) {

                            }

                            @Override
                            public void onSuccess(FreeBean freeBean) {
                                if (freeBean != null) {
                                    feeCount = freeBean.getFree_num();
                                    openFree = freeBean.getIs_shiyong_open();
                                }
                            }

                        }));
    }


}
