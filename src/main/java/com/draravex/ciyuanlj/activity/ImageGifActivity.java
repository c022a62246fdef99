/*
 * Lets a user pick one of six animated face styles, preview its GIF, then supply a photo from the
 * camera or album and hand both to ImageDongActivity for editing. setData fills a horizontal list
 * and keeps paramsType in step with the highlighted style. The choose button runs showType, which
 * sends logged-out users to LoginActivity and non-members with no free uses left to a membership
 * dialog; everyone else gets a camera/album dialog. That dialog records choseType, then storage
 * permission and, for the camera, camera permission are checked, and the resulting photo path plus
 * paramsType go out as intent extras. openFree and feeCount come from getFreeCount, which onCreate
 * and onResume both call for a logged-in user.
 */
package com.draravex.ciyuanlj.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.actmenu.ImageDongActivity;
import com.draravex.ciyuanlj.adapter.DongImgAdapter;
import com.draravex.ciyuanlj.base.BaseActivity;
import com.draravex.ciyuanlj.base.CenterLayoutManager;
import com.draravex.ciyuanlj.base.GlideEngine;
import com.draravex.ciyuanlj.base.MyApp;
import com.draravex.ciyuanlj.bean.DongBean;
import com.draravex.ciyuanlj.bean.FreeBean;
import com.draravex.ciyuanlj.photo.EasyPhotos;
import com.draravex.ciyuanlj.photo.callback.SelectCallback;
import com.draravex.ciyuanlj.photo.models.album.entity.Photo;
import com.draravex.ciyuanlj.utils.TongJiUtil;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;
import com.draravex.ciyuanlj.utils.baseutil.LogUtil;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.draravex.ciyuanlj.utils.baseutil.ToastHelper;
import com.draravex.ciyuanlj.utils.dialogutil.DialogChoseImg;
import com.draravex.ciyuanlj.utils.dialogutil.VideoVipDialog;
import com.draravex.ciyuanlj.utils.imageutil.ImageUtil;
import com.draravex.ciyuanlj.utils.netutil.ErrorBean;
import com.draravex.ciyuanlj.utils.netutil.RetrofitManagers;
import com.draravex.ciyuanlj.utils.netutil.RxManager;
import com.draravex.ciyuanlj.utils.netutil.RxObserverListener;
import com.draravex.ciyuanlj.utils.permission.PermissionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageGifActivity extends BaseActivity {

    private Activity activity;


    ImageView showIv;
    RecyclerView allExpView;//动图样式列表

    /**
     * Source picked in the chooser dialog: 1 means camera, 2 means album; showNextPage treats any
     * value other than 1 as album.
     */
    private int choseType;
    /**
     * Type code of the selected style, sent as the inter_type extra; the initial "0" matches the
     * first entry that setData builds and assigns.
     */
    String paramsType = "0";

    /**
     * Path of the last accepted photo; only written right before ImageDongActivity is launched.
     */
    private String imagePath = "";
    CenterLayoutManager layoutManagers;


    /**
     * Free-trial switch and remaining free uses from the last getFreeCount response. Both start at
     * 0, so until a response arrives showType treats the trial as off and opens the chooser for
     * non-members.
     */
    private int openFree;
    private int feeCount;

    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_lay:
                    finish();
                    break;

                case R.id.dong_choose_btn:
                    showType();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gif);
        activity = this;
        AppUtil.setStatusBarColor(this, R.color.white);
        AppUtil.setBarTextColor(activity, true);
        showIv = (ImageView) findViewById(R.id.back_iv);
        allExpView = (RecyclerView) findViewById(R.id.dong_img_view);
        TextView chooseBtn = (TextView) findViewById(R.id.dong_choose_btn);
        ((RelativeLayout) findViewById(R.id.back_lay)).setOnClickListener(click);
        chooseBtn.setOnClickListener(click);
        setData();

        // Member status and free count are only fetched for a logged-in user, since both requests
        // send the cached user id.
        if (!TextUtils.isEmpty(SharePManager.getCachedUserid())) {
        TongJiUtil.getIsVip(activity);
        getFreeCount(activity, getString(R.string.menu_dongtu));
        }
        TongJiUtil.clickMenu(activity, "pre_face_driven");

    }

    private void setData() {
        layoutManagers = new CenterLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        allExpView.setLayoutManager(layoutManagers);
        // With no item animator, item updates after a selection change are drawn without change
        // animations.
        allExpView.setItemAnimator(null);
        allExpView.setNestedScrollingEnabled(false);
        allExpView.setHasFixedSize(true);
        allExpView.setFocusable(false);

        // Six fixed styles. Each type code (0, 1, 4, 5, 10, 11) is what ImageDongActivity receives
        // as inter_type, so list position and type code are not the same number.
        DongBean bean = new DongBean();
        bean.setDong_img(R.mipmap.dong_0);
        bean.setType("0");
        bean.setName("若有所思");

        DongBean bean1 = new DongBean();
        bean1.setDong_img(R.mipmap.dong_1);
        bean1.setType("1");
        bean1.setName("会心一笑");

        DongBean bean2 = new DongBean();
        bean2.setDong_img(R.mipmap.dong_2);
        bean2.setType("4");
        bean2.setName("低头沉思");

        DongBean bean3 = new DongBean();
        bean3.setDong_img(R.mipmap.dong_3);
        bean3.setType("5");
        bean3.setName("蚂蚁呀嘿");

        DongBean bean4 = new DongBean();
        bean4.setDong_img(R.mipmap.dong_4);
        bean4.setType("10");
        bean4.setName("b-box");

        DongBean bean5 = new DongBean();
        bean5.setDong_img(R.mipmap.dong_5);
        bean5.setType("11");
        bean5.setName("唱歌");


        List<DongBean> data = new ArrayList<>();
        data.add(bean);
        data.add(bean1);
        data.add(bean2);
        data.add(bean3);
        data.add(bean4);
        data.add(bean5);


        DongImgAdapter imgAdapter = new DongImgAdapter(activity, data);
        allExpView.setAdapter(imgAdapter);
        // Preselects position 0 and aligns paramsType and the preview with it, so the preview and
        // the type that would be sent agree from the start.
        imgAdapter.setSelect(0);
        paramsType = data.get(0).getType();
        ImageUtil.loadImgGif(activity, data.get(0).getDong_img(), showIv);


        imgAdapter.setOnItemClick(new DongImgAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                // Highlight, type, preview and scroll all use the same position, keeping
                // paramsType equal to the highlighted style; e.g. tapping position 3 makes
                // paramsType "5".
                imgAdapter.setSelect(position);
                paramsType = data.get(position).getType();
                ImageUtil.loadImgGif(activity, data.get(position).getDong_img(), showIv);
                // smoothScrollToPosition requires a RecyclerView.State argument, so a fresh one is
                // passed along with the tapped position.
                layoutManagers.smoothScrollToPosition(allExpView, new RecyclerView.State(), position);
            }
        });
    }


    /**
     * 首先创建文件夹
     */
    private void createFiles() {
        // Only the parent directory, Movies under external storage, is created here; cropImage.png
        // itself is never written by this method.
        String path = Environment.getExternalStorageDirectory() + "/Movies/cropImage.png";
        File file = new File(path);
        File parentFile = file.getParentFile();
        if (parentFile != null) {//如果文件目录不存在则创建
            if (!parentFile.exists()) {
                File fs = new File(path).getParentFile();
                if (null != fs && !fs.exists()) {
                    fs.mkdirs();
                }
            }
        }

    }


    //权限检查
    private void initStoragePermission() {
        // Only the read permission is checked, but read and write are both requested. A grant, or
        // an existing read grant, leads to showChooseImage; a refusal only shows a toast.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    showChooseImage();
                }

                @Override
                public void onFailed(boolean doNotAskAgain) {
                    ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");
                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            showChooseImage();
        }

    }


    /**
     * 选择图片
     */
    private void chooseImage() {
        // setCount(1) limits the album to one photo, so photos.get(0) in the callback is the
        // single selection.
        EasyPhotos.createAlbum(this, false, false, GlideEngine.getInstance())
                .setPuzzleMenu(false)
                .setCount(1)
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean selectedOrigin) {
                        LogUtil.log(selectedOrigin+"图片路径"+photos.get(0).path);
                        String oldPath = photos.get(0).path;

                        // The picked path is checked on disk before the editor opens; a missing
                        // file shows a toast and leaves imagePath unchanged.
                        if (new File(oldPath).exists()){
                            imagePath = oldPath;
                            //跳转编辑界面
                            Intent intent = new Intent(activity, ImageDongActivity.class);
                            intent.putExtra("inter_type",paramsType);
                            intent.putExtra("image_path",imagePath);
                            startActivity(intent);

                        }else {
                            ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * 获取系统权限之后展示相机相册
     */
    private void showChooseImage() {
        // The Movies directory is ensured before either photo source opens.
        createFiles();
        showNextPage(choseType);
    }

    private void showNextPage(int choseType) {
        if (choseType == 1) {//打开相机
            // The camera needs its own runtime permission on top of the storage ones already
            // handled.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                    @Override
                    public void onSucceed() {
                        openCamera();
                    }

                    @Override
                    public void onFailed(boolean doNotAskAgain) {
                        ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");
                    }
                }, Manifest.permission.CAMERA);
            } else {
                openCamera();
            }
        } else {//相册
            chooseImage();
        }
    }


    //打开相机
    private void openCamera() {
        // The IS_OPEN_CAMERA flag is set before the camera starts; this class never clears it.
        SharePManager.setIS_OPEN_CAMERA(true);
        // The FileProvider authority is taken from the file_name string resource and is used for
        // the capture output.
        EasyPhotos.createCamera(activity, true).setFileProviderAuthority(getString(R.string.file_name)).start(new SelectCallback() {
            @Override
            public void onResult(ArrayList<Photo> photos, boolean selectedOrigin) {
                LogUtil.log(selectedOrigin+"照片路径" + photos.get(0).path);
                // Unlike the album result, a camera result is only checked for an empty path, not
                // for the file existing on disk.
                if (TextUtils.isEmpty(photos.get(0).path)){
                    ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
                }else {

                    //跳转编辑界面
                    imagePath = photos.get(0).path;
                    Intent intent = new Intent(activity, ImageDongActivity.class);
                    intent.putExtra("inter_type",paramsType);
                    intent.putExtra("image_path",imagePath);
                    startActivity(intent);
                }

            }

            @Override
            public void onCancel() {

            }
        });
    }


    /**
     * Sends an int type of 1; LoginActivity reads it to return here with finish() instead of
     * opening the home screen after login or cancel.
     */
    private void toOther(Class target) {
        Intent intent = new Intent(activity, target);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    /**
     * 处理会员、免费、选图逻辑
     */
    private void showType() {
        // Decision order: no user id goes to login; a member (cached vip not 0) or a non-member
        // with the trial off gets the chooser; a non-member with the trial on gets the chooser
        // only while feeCount > 0. E.g. openFree 1 and feeCount 0 gives the membership dialog,
        // while feeCount 2 gives the chooser.
        if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            toOther(LoginActivity.class);
        } else {
            //非会员
            if (SharePManager.getCachedVip() == 0) {
                if (openFree == 1) {//免费开通
                    //限时免费中
                    if (feeCount > 0) {
                        showChoseDialog();
                    } else {
                        showVipDialog();
                    }
                } else {
                    //不是限时免费
                    showChoseDialog();
                }
            } else {
                showChoseDialog();
            }
        }
    }


    private void showVipDialog() {
        VideoVipDialog dialog = new VideoVipDialog(activity);
        dialog.showInfo();
        // Only toVip acts, opening VipActivity with a toast; lookVideo has no action here.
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

    private void showChoseDialog() {
        DialogChoseImg dialogChoseImg = new DialogChoseImg(activity);
        dialogChoseImg.showWarn();
        // Each button stores choseType before the permission check because showChooseImage reads
        // the field later, possibly after an asynchronous permission result.
        dialogChoseImg.setOnClick(new DialogChoseImg.OnClick() {
            @Override
            public void onCamera() {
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

    @Override
    protected void onResume() {
        super.onResume();
        // Repeated on every return to the screen, so a login or membership change made elsewhere
        // is reflected in the next showType decision.
        if (!TextUtils.isEmpty(SharePManager.getCachedUserid())) {
        TongJiUtil.getIsVip(activity);
        getFreeCount(activity, getString(R.string.menu_dongtu));
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (showIv != null) {
            // Clears the image loaded into showIv, using the application context while this
            // activity is being destroyed.
            ImageUtil.clearImg(MyApp.getContext(), showIv);
        }
    }

    /**
     * Posts the user id, the menu name (menu_dongtu from both callers here), channel and app
     * version, then stores free_num into feeCount and is_shiyong_open into openFree.
     */
    public void getFreeCount(Activity activity, String s) {
        RxManager manager = new RxManager();
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("use_name", s);
        map.put("qudao", activity.getString(R.string.youmeng_channel));//	否	渠道来源（参考友盟配置中渠道来源）
        map.put("versions", activity.getString(R.string.update_version));
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        // The shared RetrofitManagers singleton gets its base URL set right before the request is
        // built, as every request in these two activities does.
        retrofitManagers.setHEADER_URL("https://server.example/api/");
        manager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().getFreeCount(map), new RxObserverListener<FreeBean>() {
            @Override
            public void onSuccess(FreeBean freeBean) {
                // A null body or an error status leaves the previous feeCount and openFree in
                // place.
                if (freeBean == null) return;
                feeCount = freeBean.getFree_num();
                openFree = freeBean.getIs_shiyong_open();


            }

            @Override
            public void onStatus(ErrorBean errorBean) {
            }
        }));

    }

}
