/*
 * onCreate shows the photo named by the "image_path" extra and calls getToolItem. getToolItem
 * fills a horizontal strip with options from the server. Each tap marks an option and passes its
 * action value to uploadAge. uploadAge sends that value with the encoded image under a loading
 * dialog. A non-empty reply opens the result screen in place of this one.
 */
package com.draravex.ciyuanlj.actmenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.adapter.OldYoungItemAdapter;
import com.draravex.ciyuanlj.base.BaseActivity;
import com.draravex.ciyuanlj.bean.TypeBean;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.draravex.ciyuanlj.utils.baseutil.ToastHelper;
import com.draravex.ciyuanlj.utils.dialogutil.DialogSwitchLoading;
import com.draravex.ciyuanlj.utils.imageutil.ImageUtil;
import com.draravex.ciyuanlj.utils.netutil.ErrorBean;
import com.draravex.ciyuanlj.utils.netutil.RetrofitManagers;
import com.draravex.ciyuanlj.utils.netutil.RxManager;
import com.draravex.ciyuanlj.utils.netutil.RxObserverListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Age filter: shows the cropped photo from OldCropActivity and the age options; tapping an option
 * sends the photo with its value to change_age and opens the result in ConfirmChoseActivity.
 */
public class OldYoungActivity extends BaseActivity {
    private Activity activity;
    /**
     * Set once from the intent; the preview and every upload read this same path.
     */
    private String imagePath;
    private RecyclerView gridView;
    /**
     * Made on the first upload and reused for later taps.
     */
    private DialogSwitchLoading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_young);
        activity = this;
        AppUtil.setBarTextColor(this, true);
        AppUtil.setStatusBarColor(activity, R.color.white);
        imagePath = getIntent().getStringExtra("image_path");
        findViewById(R.id.back_lay).setOnClickListener(v -> finish());
        ImageUtil.loadImgNoCorner(activity, imagePath, (ImageView) findViewById(R.id.old_img_iv));
        gridView = findViewById(R.id.old_young_view);
        gridView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        getToolItem();
    }

    private void getToolItem() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("id_user", SharePManager.getCachedUserid());
        paramsMap.put("app_name", "ciyuan");
        paramsMap.put("type", "shiguang");
        paramsMap.put("versions", activity.getString(R.string.update_version));
        RxManager rxManager = new RxManager();
        RetrofitManagers instance = RetrofitManagers.getInstance();
        // The options and the upload use different hosts, each set on the shared singleton just
        // before its request is built.
        instance.setHEADER_URL("https://tools.example/lvjing_ciyuan/");
        rxManager.addObserver(instance.doRequest(instance.getRequestService().getToolItem(paramsMap), new RxObserverListener<List<TypeBean>>() {
            @Override
            public void onStatus(ErrorBean bean) {

            }

            @Override
            public void onSuccess(List<TypeBean> response) {
                // A null reply leaves the strip with no adapter.
                if (response != null) {
                    OldYoungItemAdapter itemAdapter = new OldYoungItemAdapter(activity, response);
                    gridView.setAdapter(itemAdapter);
                    itemAdapter.setOnItemClick(position -> {
                        // The option is marked first, then an upload starts with its action value;
                        // every tap starts a new upload.
                        itemAdapter.setSelect(position);
                        uploadAge(response.get(position).getAction_value());
                    });
                }
            }
        }));
    }

    /**
     * All three callbacks below dismiss the loading dialog shown here, so it closes on success,
     * error or status.
     */
    private void uploadAge(int age) {
        if (loading == null) {
            loading = new DialogSwitchLoading(activity);
        }
        loading.showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("age", String.valueOf(age));
        map.put("img", ImageUtil.encodeFile(imagePath));
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("versions", getString(R.string.update_version));
        RxManager rxManager = new RxManager();
        RetrofitManagers retrofitManager = RetrofitManagers.getInstance();
        retrofitManager.setHEADER_URL("https://service-b.example/lvjing_ciyuan/");
        rxManager.addObserver(retrofitManager.doRequest(retrofitManager.getRequestService().upLoadShig(map), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String resultPath) {
                loading.dismiss();
                // TextUtils.isEmpty also covers null; with no path the screen stays open and the
                // options can be tapped again.
                if (!TextUtils.isEmpty(resultPath)) {
                    Intent intent = new Intent(activity, ConfirmChoseActivity.class);
                    intent.putExtra("image_path", resultPath);
                    intent.putExtra("image_type", 5);
                    startActivity(intent);
                    // Finishing after the start means back from the result skips this screen.
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                // super.onError runs first; unlike onStatus, this path shows no toast.
                super.onError(e);
                loading.dismiss();
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                loading.dismiss();
                // A status with no message falls back to a fixed text.
                ToastHelper.showCenterToast(TextUtils.isEmpty(errorBean.getMessage()) ? "操作完成" : errorBean.getMessage());
            }
        }));
    }
}
