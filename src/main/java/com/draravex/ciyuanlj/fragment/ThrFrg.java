/*
 * Lists template categories from a server as scrollable tabs and shows each category's templates
 * in a two-column grid; tapping a template opens KoutuShowActivity with that item. onViewCreated
 * looks up views in the host activity, sets up the grid and starts the category request. Its
 * success feeds initData, which adds the tabs and requests the first category's templates, and
 * each later tab selection requests that tab's templates. Two other entries set isPerson to 1 or
 * 2, then pass a login check, a storage permission request and a one-photo picker before
 * KoutuCropActivity opens with the chosen path.
 */
package com.draravex.ciyuanlj.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.activity.LoginActivity;
import com.draravex.ciyuanlj.actmenu.KoutuCropActivity;
import com.draravex.ciyuanlj.actmenu.KoutuShowActivity;
import com.draravex.ciyuanlj.adapter.MubanNewAdapter;
import com.draravex.ciyuanlj.base.GlideEngine;
import com.draravex.ciyuanlj.bean.MuBanTableBean;
import com.draravex.ciyuanlj.bean.MubanImgBean;
import com.draravex.ciyuanlj.photo.EasyPhotos;
import com.draravex.ciyuanlj.photo.callback.SelectCallback;
import com.draravex.ciyuanlj.photo.models.album.entity.Photo;
import com.draravex.ciyuanlj.utils.TongJiUtil;
import com.draravex.ciyuanlj.utils.baseutil.LogUtil;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.draravex.ciyuanlj.utils.baseutil.ToastHelper;
import com.draravex.ciyuanlj.utils.dialogutil.DialogLoading;
import com.draravex.ciyuanlj.utils.netutil.ErrorBean;
import com.draravex.ciyuanlj.utils.netutil.RetrofitManagers;
import com.draravex.ciyuanlj.utils.netutil.RxManager;
import com.draravex.ciyuanlj.utils.netutil.RxObserverListener;
import com.draravex.ciyuanlj.utils.permission.PermissionUtil;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThrFrg extends Fragment {
    private Activity activity;
    /**
     * 1 or 2 depending on which entry was tapped; read later, when the picker's result arrives,
     * and passed on as "is_person".
     */
    private int isPerson;
    RecyclerView gridView;

    TabLayout mainTab;
    /**
     * Created by getTabData; each request callback dismisses it if it exists.
     */
    DialogLoading loading;
    /**
     * Last template tapped in the grid, sent as the "image_model" extra.
     */
    MubanImgBean mubanBean;
    /** Holds this view's requests; onDestroyView disposes them. */
    private final RxManager mRxManager = new RxManager();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.afragment_thrf, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
        if (activity != null) {
            initView();
            initLayout();
            getTabData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping pending requests here keeps their callbacks away from views that are gone; the
        // dialog is then closed in case a request was still running.
        mRxManager.clear();
        if (loading != null) {
            loading.dismiss();
        }
    }


    /**
     * Both entry layouts share the click listener; the tab bar and grid are kept as fields for the
     * request callbacks.
     */
    private void initView() {
        LinearLayout koutuRen, koutuObj;
        koutuRen = activity.findViewById(R.id.koutu_ren_lay);
        koutuObj = activity.findViewById(R.id.koutu_wupin_lay);

        mainTab = activity.findViewById(R.id.main_video_tab);
        gridView = activity.findViewById(R.id.muban_view);

        koutuRen.setOnClickListener(click);
        koutuObj.setOnClickListener(click);

    }

    /**
     * Expects a non-empty list, which getTabData ensures. One tab is added per category in list
     * order, so a tab's position indexes the same list. The first category is loaded directly
     * because TabLayout selects the first added tab on its own, before the listener below is
     * registered, so no selection callback fires for it.
     */
    private void initData(List<MuBanTableBean> mubanData) {
        for (int i = 0; i < mubanData.size(); i++) {
            mainTab.addTab(mainTab.newTab().setText(mubanData.get(i).getType_name()));
        }
        mainTab.setTabMode(TabLayout.MODE_SCROLLABLE);
        getImageData(mubanData.get(0).getType_id());

        mainTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabPosition = tab.getPosition();
                // Each selection issues a fresh template request; replies can arrive in any order,
                // and the grid ends up showing the last one that returns a non-empty list.
                getImageData(mubanData.get(tabPosition).getType_id());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Records which entry was tapped before the shared login and permission flow starts.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.koutu_ren_lay:
                    isPerson = 1;
                    toKouTu();
                    break;
                case R.id.koutu_wupin_lay:
                    isPerson = 2;
                    toKouTu();
                    break;
            }
        }
    };

    private void initLayout() {
        // Two columns; item animations are off, and a fixed size tells the RecyclerView that
        // adapter changes do not alter its own size.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
        gridView.setLayoutManager(gridLayoutManager);
        gridView.setItemAnimator(null);
        gridView.setNestedScrollingEnabled(true);
        gridView.setHasFixedSize(true);
        gridView.setFocusable(false);
    }

    private void toKouTu() {
        // Without a cached user id the login screen opens; otherwise the click is logged under
        // "pre_koutu" and the picker flow continues.
        if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            toIntent(LoginActivity.class);
        } else {
            TongJiUtil.clickMenu(activity, "pre_koutu");

            showType();
        }
    }

    private void showType() {
        // Repeats the login check before storage access is requested.
        if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            toIntent(LoginActivity.class);
        } else {
            initStoragePermission();
        }
    }

    private void initStoragePermission() {
        // Without read access, read and write access are requested; the photo picker opens
        // after a grant, or at once if read access is already held.
        if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.OnPermissionListener listener;
            listener = new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    chooseImage();
                }

                @Override
                public void onFailed(boolean isJy) {
                    // A denial only shows a toast; the picker does not open.
                    ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");
                }
            };
            PermissionUtil.requestEach(activity, listener, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            chooseImage();
        }
    }


    private String imagePath = "";
    private void chooseImage() {
        // setCount(1) limits the result to one photo, so index 0 in the callback is the pick.
        EasyPhotos.createAlbum(this, false, false ,GlideEngine.getInstance())
                .setPuzzleMenu(false)
                .setCount(1)
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        String url = photos.get(0).path;
                        // A path that no longer exists on disk is rejected with a toast instead of
                        // being passed on.
                        if (new File(url).exists()) {
                            imagePath = url;
                            // The crop screen gets menu_type 0, the person or object choice from
                            // isPerson, and the file path.
                            Intent intent = new Intent(activity,KoutuCropActivity.class);
                            intent.putExtra("menu_type",0);
                            intent.putExtra("is_person",isPerson);
                            intent.putExtra("image_path", imagePath);
                            startActivity(intent);

                        } else {
                            ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }
    /**
     * Adds the int extra "type" = 1, the same as in the other fragment's helper.
     */
    private void toIntent(Class toClass) {
        Intent intent = new Intent(activity, toClass);
        intent.putExtra("type", 1);
        startActivity(intent);

    }

    private void showLoad() {
        // A new dialog is made on each call; the field keeps only the latest one.
        loading = new DialogLoading(activity);
        loading.showLoading();
    }

    private void getTabData() {
        // The loading dialog opened here is dismissed by the template request's callbacks, or here
        // when the tab load fails or brings no categories.
        showLoad();
        // Query for the category list: type "0", the cached user id and the version string from
        // resources.
        Map<String, String> maps = new HashMap<>();
        maps.put("type", "0");
        maps.put("id_user", SharePManager.getCachedUserid());
        maps.put("versions", getResources().getString(R.string.update_version));

        LogUtil.log(maps.toString());
        RetrofitManagers managers = RetrofitManagers.getInstance();
        // The base URL is set on the shared RetrofitManagers instance before each request;
        // getImageData sets the same value.
        managers.setHEADER_URL("https://api.service.example/filter/");
        RxObserverListener<List<MuBanTableBean>> listener = new RxObserverListener<List<MuBanTableBean>>() {
            @Override
            public void onSuccess(List<MuBanTableBean> mubanTabList) {
                // A non-empty list goes to initData and the dialog stays open for the first
                // template load; a null or empty list only closes the dialog.
                if (mubanTabList != null && !mubanTabList.isEmpty()) {
                    initData(mubanTabList);
                } else if (loading != null) {
                    loading.dismiss();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (loading != null) {
                    loading.dismiss();
                }
                ToastHelper.showCenterToast("获取数据失败");
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                // Handled like onError: the dialog closes and the same failure toast appears.
                if (loading != null) {
                    loading.dismiss();
                }
                ToastHelper.showCenterToast("获取数据失败");
            }
        };
        mRxManager.addObserver(
                managers.doRequest(
                        managers.getRequestService().getTabData(maps),
                        listener
                )
        );
    }


    /**
     * Loads the templates for one category id and, on success, replaces the grid's adapter.
     */
    private void getImageData(String typeId) {
        Map<String, String> maps = new HashMap<>();
        maps.put("type_id", typeId);
        maps.put("id_user", SharePManager.getCachedUserid());
        maps.put("versions", getResources().getString(R.string.update_version));

        LogUtil.log(maps.toString());
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://api.service.example/filter/");
        RxObserverListener<List<MubanImgBean>> listener = new RxObserverListener<List<MubanImgBean>>() {
            @Override
            public void onSuccess(List<MubanImgBean> migsList) {
                // Every outcome closes the dialog, because this may be the first template load,
                // started while getTabData's dialog is still showing.
                if (loading != null) {
                    loading.dismiss();
                }
                // A null or empty result leaves the grid as it was, so the previous category's
                // templates stay visible.
                if (migsList != null && !migsList.isEmpty()) {
                  setImageData(migsList);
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
            }
        };
        mRxManager.addObserver(
                managers.doRequest(
                        managers.getRequestService().getImageData(maps),
                        listener
                )
        );
    }

    private void setImageData(List<MubanImgBean> migsList) {
        // A new adapter is built per load; clicks index the same list the adapter shows, so
        // positions line up.
        MubanNewAdapter adapter= new MubanNewAdapter(activity,migsList);
        gridView.setAdapter(adapter);
        adapter.setOnItemClick(new MubanNewAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                mubanBean = migsList.get(position);
                Intent intent = new Intent(activity, KoutuShowActivity.class);
                intent.putExtra("image_model", mubanBean);
                startActivity(intent);

            }
        });
    }
}
