/*
 * Shows the image found at the "image_path" extra and, when the make button is tapped, sends that
 * same path to the cutout request. A non-empty answer is stored as the user image on the template
 * bean, which is created if none was passed. The bean is then handed to ManhuaTieActivity, and
 * both ManhuaExamActivity and this screen are closed. The fields mubanBean, loading and manager
 * are shared between the click handler and the request callbacks, and onDestroy clears manager and
 * the preview image.
 */
package com.draravex.ciyuanlj.actmenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.base.BaseActivity;
import com.draravex.ciyuanlj.base.MyApp;
import com.draravex.ciyuanlj.bean.MubanImgBean;
import com.draravex.ciyuanlj.utils.baseutil.AppManager;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.draravex.ciyuanlj.utils.baseutil.ToastHelper;
import com.draravex.ciyuanlj.utils.dialogutil.DialogLoading;
import com.draravex.ciyuanlj.utils.imageutil.ImageUtil;
import com.draravex.ciyuanlj.utils.netutil.ErrorBean;
import com.draravex.ciyuanlj.utils.netutil.RetrofitManagers;
import com.draravex.ciyuanlj.utils.netutil.RxManager;
import com.draravex.ciyuanlj.utils.netutil.RxObserverListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 人像抠图显示
 */
public class ManhuaShowActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Null when the "muban_model" extra is missing. koutu's success path then creates a fresh
     * bean.
     */
    MubanImgBean mubanBean;
    /**
     * Falls back to 0 when the "menu_position" extra is absent.
     */
    int menuPosition;
    private DialogLoading loading;
    ImageView ivShow;
    private Activity activity;
    private String imgPath;
    /**
     * Keeps the request's subscription so that onDestroy can clear it together with any others
     * added.
     */
    private RxManager manager = new RxManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manhua_show);
        activity = this;
        AppUtil.setStatusBarColor(ManhuaShowActivity.this, R.color.white);
        AppUtil.setBarTextColor(activity,true);
        // The extras must be read before initView, because initView loads imgPath into the
        // preview.
        menuPosition = getIntent().getIntExtra("menu_position",0);
        mubanBean = (MubanImgBean) getIntent().getSerializableExtra("muban_model");
        imgPath = getIntent().getStringExtra("image_path");
        initView();
    }
    private void initView(){
        ivShow = findViewById(R.id.show_iv);
        RelativeLayout layout = findViewById(R.id.back_lay);
        RelativeLayout layoutMake = findViewById(R.id.make_lay);
        // The preview shows the cartoon image's URL that the cartoon request answered (see
        // KoutuCropActivity). The same URL is sent as "img_url" when the cutout is requested.
        ImageUtil.loadImg(activity,imgPath,ivShow);
        layout.setOnClickListener(this);
        layoutMake.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_lay:
                finish();
                break;
            case R.id.make_lay:
                koutu(imgPath);
                break;
        }
    }
    /**
     * 显示加载dialog
     */
    private void showLoad() {
        // Each call builds a new dialog and overwrites the field, so the request callbacks only
        // ever dismiss the most recent one.
        loading = new DialogLoading(activity);
        loading.showLoading();
    }
    private void koutu(String imgPath){
        // The loading dialog is dismissed in onError, onStatus and on an empty result. On success
        // this activity finishes instead.
        showLoad();
        Map<String, String> parameter = new HashMap<>();
        parameter.put("action_type", "img_people_koutu");
        parameter.put("img_url", imgPath);
        // The raw image field is sent empty, because the picture is passed only by the "img_url"
        // value above.
        parameter.put("img", "");
        parameter.put("id_user", SharePManager.getCachedUserid());
        parameter.put("qudao", getString(R.string.youmeng_channel));
        parameter.put("versions", getString(R.string.update_version));
        RetrofitManagers managers = RetrofitManagers.getInstance();
        // The base URL is set on the shared instance before getRequestService() builds the call.
        managers.setHEADER_URL("https://api.example/app/");
        manager.addObserver(managers.doRequest(managers.getRequestService().koutu(parameter), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String t) {
                // The answer string itself is the cutout image reference that the editor places as
                // a sticker.
                if(!TextUtils.isEmpty(t)){
                    // AppManager is asked to finish ManhuaExamActivity before the editor starts.
                    AppManager.getInstance().finishActivity(ManhuaExamActivity.class);
                    // A bean created here has no background URL set.
                    // ManhuaTieActivity.setImageData then replaces it with the first template in
                    // the list and keeps this user image.
                    if(mubanBean==null){
                        mubanBean = new MubanImgBean();
                    }
                    mubanBean.setUser_img(t);
                    Intent intent = new Intent();
                    intent.setClass(activity,ManhuaTieActivity.class);
                    intent.putExtra("img_model",mubanBean);
                    startActivity(intent);
                    finish();
                }else{
                    ToastHelper.showCenterToast("未获取人像，请重新上传含人像照片");
                    if (loading != null) {
                        loading.dismiss();
                    }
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
                // Only status "1002" shows a message; every other status just closes the dialog.
                // An empty server message falls back to the same prompt that onSuccess uses.
                if ("1002".equals(errorBean.getStatus())) {
                    if(TextUtils.isEmpty(errorBean.getMessage())){
                        ToastHelper.showCenterToast("未获取人像，请重新上传含人像照片");
                    }else{
                        ToastHelper.showCenterToast(errorBean.getMessage());
                    }

                }
            }
        }));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the tracked request subscription. The preview image is released through the
        // application context.
        manager.clear();
        if (ivShow != null) {
            ImageUtil.clearImg(MyApp.getContext(), ivShow);
        }
    }
}
