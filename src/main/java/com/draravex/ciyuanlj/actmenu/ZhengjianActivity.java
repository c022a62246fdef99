/*
 * Lets the user pick one of two size options and a type from a horizontal list loaded from the
 * server, then take or choose one photo and pass it to CropImageActivity. onCreate builds the
 * views and starts the list request, whose answer fills the adapter and sets typeBean. The choose
 * button then runs a chain: warning dialog, login check, camera-or-album dialog, storage
 * permission, camera permission for the camera path, capture or album pick, and finally toNext.
 * The fields chicun, choseType and typeBean carry the user's choices between these steps, which
 * run in callbacks at different times. mRxManager holds the list request so onDestroy can drop it.
 */
package com.draravex.ciyuanlj.actmenu;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.draravex.ciyuanlj.base.MyApp;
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
import com.draravex.ciyuanlj.utils.dialogutil.DialogZhengJWarn;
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

/**
 * 证件
 * 步骤一，选择尺寸，选择证件类型。
 * 然后可以选择图片，
 * 步骤二，选择照片，进入裁剪
 */
public class ZhengjianActivity extends BaseActivity implements View.OnClickListener {
    private Activity activity;
    RecyclerView gridView;
    ImageView ivShili;
    private TextView yicunTv,yicunnumTv,yicunBotTv;
    private TextView ercunTv,ercunnumTv,ercunBotTv;
    /**
     * Either 1 or 2, set only by the two top option clicks. It starts at 1, so a photo taken
     * without tapping either option goes out with 1. It is read by the warning dialog and by
     * toNext.
     */
    private int chicun=1;
    /**
     * 1 means camera and 2 means album. It is a field rather than a parameter because the storage
     * permission callback reads it later, after the asynchronous request returns.
     */
    private int choseType;
    /**
     * Stays null until a non-empty type list arrives, and toNext checks for this.
     */
    TypeBean typeBean;
    private final RxManager mRxManager=new RxManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhengjian);
        // Must be assigned before initView and getToolItem, which both use activity for the layout
        // manager and the version string.
        activity=ZhengjianActivity.this;
        AppUtil.setStatusBarColor(this,R.color.white);
        AppUtil.setBarTextColor(activity,true);
        initView();
        getToolItem();
        TongJiUtil.clickMenu(activity,"pre_zhengjian");
    }

    private void initView() {
        RelativeLayout backlay =findViewById(R.id.back_lay);
        TextView choseTv =findViewById(R.id.zhengjian_choose_btn);
        RelativeLayout topleftalllay=findViewById(R.id.top_left_alllay);
        RelativeLayout toprightalllay=findViewById(R.id.top_right_alllay);
        yicunTv=findViewById(R.id.chicun_left_tv);
        yicunnumTv=findViewById(R.id.chicun_leftdetails_tv);
        yicunBotTv=findViewById(R.id.top_leftbottom_tv);
        ercunTv=findViewById(R.id.chicun_right_tv);
        ercunnumTv=findViewById(R.id.chicun_rightdetails_tv);
        ercunBotTv=findViewById(R.id.top_rightbottom_tv);
        ivShili=findViewById(R.id.back_iv);
        backlay.setOnClickListener(this);
        choseTv.setOnClickListener(this);
        topleftalllay.setOnClickListener(this);
        toprightalllay.setOnClickListener(this);

        // The list scrolls sideways; its adapter is set only once the server answer arrives in
        // getToolItem.
        gridView = findViewById(R.id.zhengjian_item_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        gridView.setLayoutManager(linearLayoutManager);
        gridView.setItemAnimator(null);//取消view的刷新动画移除闪烁
        gridView.setNestedScrollingEnabled(false);//控件是否可以滑动
        gridView.setHasFixedSize(true);//固定大小
        gridView.setFocusable(false);//key焦点监听及回掉等等使用
    }

    //获取数据
    private void getToolItem() {
        Map<String, String> paramsMap = new HashMap<>();
        // The cached user id may be empty here, because login is only checked later in showType;
        // the list is requested anyway.
        paramsMap.put("id_user", SharePManager.getCachedUserid());
        paramsMap.put("app_name", "ciyuan");
        paramsMap.put("type", "zhengjian");
        paramsMap.put("versions", activity.getString(R.string.update_version));
        LogUtil.log(paramsMap.toString());
        RetrofitManagers mRetrofitManager = RetrofitManagers.getInstance();
        // The base address is set on the manager before the request service is taken from it in
        // the call below.
        mRetrofitManager.setHEADER_URL("https://service.example/lvjing_ciyuan/");
        // The subscription is registered with mRxManager so that onDestroy can clear it.
        mRxManager.addObserver(mRetrofitManager.doRequest(mRetrofitManager.getRequestService().getToolItem(paramsMap), new RxObserverListener< List<TypeBean>>() {
            @Override
            public void onSuccess(final List<TypeBean> response) {
                // On a null or empty answer no adapter is set and typeBean stays null, so any
                // later photo is refused in toNext.
                if (response != null && !response.isEmpty()) {
                    final ToolItemAdapter adapter=new ToolItemAdapter(activity,response);
                    gridView.setAdapter(adapter);
                    // The first item is preselected so a photo can proceed without a tap on the
                    // list.
                    typeBean=response.get(0);
                    adapter.setSelect(0);
                    ImageUtil.loadImg(activity, typeBean.getShili_img_url(), ivShili);
                    adapter.setOnItemClick(new ToolItemAdapter.OnItemClick() {
                        @Override
                        public void onItemClick(int pos) {
                            adapter.setSelect(pos);
                            // pos indexes the same captured response list the adapter was built
                            // from, so the chosen bean matches the tapped row.
                            typeBean=response.get(pos);
                            ImageUtil.loadImg(activity, typeBean.getShili_img_url(), ivShili);
                        }
                    });
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                // A server message is shown if present; otherwise the generic text is shown, the
                // same one used by onError.
                ToastHelper.showCenterToast(TextUtils.isEmpty(errorBean.getMessage()) ? "数据错误，请重新选择" : errorBean.getMessage());
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                ToastHelper.showCenterToast("数据错误，请重新选择");
            }
        }));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_lay:
                finish();
                break;
            case R.id.top_left_alllay:
                // The size value and the highlight are changed together so the screen always shows
                // the value that will be sent.
                chicun=1;
                setViewColor(1);
                break;
            case R.id.top_right_alllay:
                chicun=2;
                setViewColor(2);
                break;
            case R.id.zhengjian_choose_btn:
                // A new dialog is made on each press and shows the current chicun; showType runs
                // only after the user confirms.
                DialogZhengJWarn dialogZhengJWarn=new DialogZhengJWarn(activity);
                dialogZhengJWarn.showWarn(chicun);
                dialogZhengJWarn.setOnClick(new DialogZhengJWarn.OnClick() {
                    @Override
                    public void onConfirm() {
                        showType();
                    }
                });
                break;
        }
    }

    private void showType() {
        // Without a cached user id the login screen is opened instead of the photo dialog.
        if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            //前往登录
            toOther(LoginActivity.class);
        } else {
            choseDialog();
        }
    }
    private void choseDialog() {
        DialogChoseImg dialogChoseImg=new DialogChoseImg(activity);
        dialogChoseImg.showWarn();
        dialogChoseImg.setOnClick(new DialogChoseImg.OnClick() {
            @Override
            public void onCamera() {
                // The choice is stored first, and storage permission is always checked before the
                // camera or album opens.
                choseType=1;
                initStoragePermission();
            }

            @Override
            public void onChose() {
                choseType=2;
                initStoragePermission();
            }
        });
    }

    //拍照/相册分发
    private void showNextPage(int type) {
        // Called only once storage permission is granted. Type 1 also needs camera permission,
        // requested only when missing; any other value goes to the album.
        if (type==1){
            //相机
            if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                    @Override
                    public void onSucceed() {
                        openCamera();
                    }

                    @Override
                    public void onFailed(boolean never) {
                        ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");
                    }
                },android.Manifest.permission.CAMERA);
            }else{
                openCamera();
            }
        }else {
            //相册
            chooseImage();
        }
    }

    private void setViewColor(int type){
        // All four labels are reset to the neutral colour and then the chosen pair is recoloured.
        // Only one of the two bottom views stays visible: type 1 selects the left side, and any
        // other value selects the right.
        yicunTv.setTextColor(Color.parseColor("#4D4D4D"));
        yicunnumTv.setTextColor(Color.parseColor("#4D4D4D"));
        ercunTv.setTextColor(Color.parseColor("#4D4D4D"));
        ercunnumTv.setTextColor(Color.parseColor("#4D4D4D"));
        if (type==1){
            yicunTv.setTextColor(Color.parseColor("#8262FF"));
            yicunnumTv.setTextColor(Color.parseColor("#8262FF"));
            ercunBotTv.setVisibility(View.GONE);
            yicunBotTv.setVisibility(View.VISIBLE);
        }else {
            ercunTv.setTextColor(Color.parseColor("#8262FF"));
            ercunnumTv.setTextColor(Color.parseColor("#8262FF"));
            ercunBotTv.setVisibility(View.VISIBLE);
            yicunBotTv.setVisibility(View.GONE);
        }
    }

    private void toOther(Class toClass){
        Intent intent = new Intent(activity, toClass);
        // Every screen opened this way gets the extra "type" with value 1.
        intent.putExtra("type", 1);
        startActivity(intent);
    }


    /**
     * 获取存储权限后继续获取相机权限
     */
    private void initStoragePermission() {
        // If storage permission is already granted, the next step runs at once; otherwise it runs
        // from the grant callback, and a denial shows a toast and stops.
        if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    showNextPage(choseType);
                }
                @Override
                public void onFailed(boolean never) {
                    ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");
                }
            }, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            showNextPage(choseType);
        }
    }

    /**
     * 调用相册获取照片
     */
    private void chooseImage() {
        // Opens the album for exactly one photo with the puzzle menu off; a cancel does nothing.
        EasyPhotos.createAlbum(ZhengjianActivity.this, false, false, GlideEngine.getInstance())
                .setPuzzleMenu(false)
                .setCount(1)
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        // Only the first photo is used, matching setCount(1).
                        LogUtil.log(isOriginal+"图片路径"+photos.get(0).path);
                        toNext(photos.get(0).path);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * 启用相机
     */
    private void openCamera() {
        // The flag is set in shared storage before the camera is launched.
        SharePManager.setIS_OPEN_CAMERA(true);
        EasyPhotos.createCamera(activity, true)
                .setFileProviderAuthority(getString(R.string.file_name))
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        LogUtil.log(isOriginal+"照片路径"+photos.get(0).path);
                        // An empty path is caught here with the same message that toNext shows for
                        // a missing file.
                        if(TextUtils.isEmpty(photos.get(0).path)){
                            ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
                        }else{
                            toNext(photos.get(0).path);
                        }
                    }
                    @Override
                    public void onCancel() {
                    }
                });
    }

    private String imagePath="";
    private void toNext(String path) {
        // The file must exist on disk; for example, a path to a deleted file gets the file error
        // toast and nothing is opened.
        File file=new File(path);
        if (file.exists()){
            // The chosen path is kept in the field as well as sent in the bean.
            imagePath=path;
            // The bean carries everything the crop screen gets: the image path, the fixed tool
            // type 4, the size value, and the type's action value added below.
            StyleBean styleBean=new StyleBean();
            styleBean.setImg_path(imagePath);
            styleBean.setTool_type(4);
            styleBean.setChicun(chicun);
            // typeBean is set only from a non-empty server list, either the preselected first item
            // or the last tapped one; until then the photo is refused. Its action value goes to the
            // crop screen as text in attribute_01.
            if (typeBean == null) {
                ToastHelper.showCenterToast("数据错误，请重新选择");
                return;
            }
            styleBean.setAttribute_01(typeBean.getAction_value()+"");
            // The bean is passed as the extra "choose_bean"; this activity stays open under the
            // crop screen.
            Intent intent=new Intent(activity,CropImageActivity.class);
            intent.putExtra("choose_bean", styleBean);
            startActivity(intent);
        }else{
            ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing mRxManager stops the list answer from reaching the adapter or ivShili once the
        // activity is gone.
        super.onDestroy();
        // A type list still on its way is dropped, so its answer touches no destroyed view.
        mRxManager.clear();
        // The example image is released from the view through the application context, since the
        // activity is being destroyed.
        if (ivShili != null) {
            ImageUtil.clearImg(MyApp.getContext(), ivShili);
        }
    }
}
