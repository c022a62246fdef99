/*
 * Shows the settings screen and carries out its actions: going back, a cache label, the user
 * agreement and privacy pages, logout, account cancellation and an in-app update. The activity
 * itself handles the screen's row clicks and the cancellation dialog's buttons. The separate click
 * field handles the logout dialog and the update dialog's progress label. An update runs in order:
 * a version request stores the download URL and sets isDown, showUpdateTan builds the dialog and
 * its mProgress and mPro views, a tap on the label checks storage permission, downloadFile fetches
 * the APK while updating those views, and update launches the installer. isDown is the shared gate
 * that lets one download start until a failure reopens it.
 */
package com.draravex.ciyuanlj.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.base.BaseActivity;
import com.draravex.ciyuanlj.base.MyApp;
import com.draravex.ciyuanlj.base.MyFileProvider;
import com.draravex.ciyuanlj.bean.UpdateBean;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;
import com.draravex.ciyuanlj.utils.baseutil.RandomUntil;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.draravex.ciyuanlj.utils.baseutil.ToastHelper;
import com.draravex.ciyuanlj.utils.download.DownloadAppUtil;
import com.draravex.ciyuanlj.utils.download.DownloadListener;
import com.draravex.ciyuanlj.utils.netutil.ErrorBean;
import com.draravex.ciyuanlj.utils.netutil.RetrofitManagers;
import com.draravex.ciyuanlj.utils.netutil.RxManager;
import com.draravex.ciyuanlj.utils.netutil.RxObserverListener;
import com.draravex.ciyuanlj.utils.permission.PermissionUtil;
import com.qiyukf.unicorn.api.Unicorn;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Description：设置
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvCache;
    private Activity activity;
    Dialog dialogs;
    /**
     * Fixed path the installer reads. It is computed when the activity object is built, so
     * MyApp.getContext() must already return a context at that point. update() reads this path,
     * not the path the download reports.
     */
    private String saveFileName = MyApp.getContext().getExternalFilesDir(null) + "/download/update.apk";
    /**
     * True once a download URL has arrived and no download has started since. It is cleared before
     * each download and set again on failure so the user can retry.
     */
    private boolean isDown;
    private String Update_URL;
    /**
     * mProgress and mPro are assigned only by showUpdateTan, so the download callbacks that write
     * to them rely on that dialog having been built first.
     */
    private ProgressBar mProgress;
    private TextView mPro;
    /**
     * Cancellation dialog. onClick dismisses it for the cancel button, so that button works only
     * after showZhuxiaoTan has assigned it.
     */
    private Dialog dialogZhu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        activity = this;
        AppUtil.setStatusBarColor(this, R.color.white);
        AppUtil.setBarTextColor(activity, true);

        RelativeLayout backLay = findViewById(R.id.back_lay);
        LinearLayout banbenLay = findViewById(R.id.banben_lay);
        TextView exitLogin = findViewById(R.id.exit_login);
        TextView banbenTv = findViewById(R.id.banben_tv);
        tvCache = findViewById(R.id.clean_tv);
        LinearLayout xieyi_lay = findViewById(R.id.xieyi_lay);
        LinearLayout yinsi_lay = findViewById(R.id.yinsi_lay);
        LinearLayout cleanLay = findViewById(R.id.clean_lay);
        LinearLayout zhuxiao_lay = findViewById(R.id.zhuxiao_lay);
        zhuxiao_lay.setOnClickListener(this);
        backLay.setOnClickListener(this);
        exitLogin.setOnClickListener(this);
        cleanLay.setOnClickListener(this);
        banbenLay.setOnClickListener(this);
        xieyi_lay.setOnClickListener(this);
        yinsi_lay.setOnClickListener(this);
        banbenTv.setText(getResources().getString(R.string.app_version));
        // The cache label shows whatever RandomUntil.getNum(120, 800) returns, with KB appended;
        // no storage is measured here.
        String hc = String.valueOf(RandomUntil.getNum(120, 800));
        tvCache.setText(hc + "KB");

        // Logout and cancellation are offered only when a cached user id exists; an empty or
        // missing id hides both.
        if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            exitLogin.setVisibility(View.GONE);
            zhuxiao_lay.setVisibility(View.GONE);
        } else {
            exitLogin.setVisibility(View.VISIBLE);
            zhuxiao_lay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // The activity also listens to the two buttons of the cancellation dialog, which is
            // why their ids appear in this switch beside the screen rows.
            case R.id.zhuxiao_lay:
                showZhuxiaoTan();
                break;
            case R.id.back_lay:
                finish();
                break;
            // Cleaning only shows a toast and sets the label to 0.0KB.
            case R.id.clean_lay:
                ToastHelper.showCenterToast("已清理");
                tvCache.setText("0.0KB");
                break;
            case R.id.banben_lay://检查更新

                setUpdate();
                break;
            case R.id.exit_login:
                showExit();
                break;
            case R.id.xieyi_lay://用户协议

                // WebActivity receives "1" for the agreement and "2" for the privacy page through
                // the type extra.
                toIntent(WebActivity.class, "1");
                break;
            case R.id.yinsi_lay://隐私政策
                toIntent(WebActivity.class, "2");
                break;
            case R.id.zaixiang_zhuxiao:
                dialogZhu.dismiss();
                break;
            case R.id.queren_zhuxiao:
                zhuXiao();
                break;
            default:
                break;
        }
    }

    /**
     * Starts the given activity with a single string extra under the key type.
     */
    private void toIntent(Class tActivity, String type) {
        Intent intent = new Intent(activity, tActivity);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * Sends the app's update_version string as versions, so the server can decide whether a newer
     * build exists.
     */
    private void setUpdate() {
        Map<String, String> map = new HashMap<>();
        map.put("versions", getString(R.string.update_version));
        getVersionData(map);
    }

    private void getVersionData(Map<String, String> map) {
        RxManager mRxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        // Points the shared RetrofitManagers instance at this service's base address before the
        // request is built.
        managers.setHEADER_URL("https://api.example/lvjing_ciyuan/");
        mRxManager.addObserver(managers.doRequest(managers.getRequestService().getUpdateUrl(map), new RxObserverListener<UpdateBean>() {
            @Override
            public void onSuccess(UpdateBean updateBean) {
                // A null body is ignored. Otherwise the URL is stored and isDown is opened before
                // the dialog appears, so the dialog's label can start the download. The dialog is
                // shown only when AppUtil.isDismiss(activity) returns true.
                if (updateBean != null) {
                    Update_URL = updateBean.getDownload_url();
                    isDown = true;
                    if (AppUtil.isDismiss(activity)) {
                        showUpdateTan(updateBean.getMsg());
                    }
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                // Status 1002 means there is no newer version; any other status passes without a
                // message.
                if ("1002".equals(errorBean.getStatus())) {
                    //暂无更新信息
                    ToastHelper.showCenterToast("已是最新版本");
                }
            }
        }));
    }

    /**
     * 注销
     */
    private void zhuXiao() {
        // The request carries the cached user id and the app version.
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("versions", getString(R.string.update_version));
        RxManager mRxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://api.example/lvjing_ciyuan/");
        mRxManager.addObserver(managers.doRequest(managers.getRequestService().zhuxiao(map), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String value) {
            }

            // The server's outcome arrives here, not in the empty onSuccess. Status 1001 is
            // success. Any other status shows the server message, or a generic failure text when
            // that message is empty.
            @Override
            public void onStatus(ErrorBean errorBean) {
                if ("1001".equals(errorBean.getStatus())) {
                    ToastHelper.showCenterToast("注销成功");
                    // Local logout (clearing SharePManager's cache, logging out of Unicorn,
                    // closing the screen) runs only while dialogZhu is set; otherwise only the
                    // toast appears.
                    if (dialogZhu != null) {
                        dialogZhu.dismiss();
                        SharePManager.clearCache();
                        Unicorn.logout();
                        finish();
                    }
                } else {
                    if (TextUtils.isEmpty(errorBean.getMessage())) {
                        ToastHelper.showCenterToast("注销失败");
                    } else {
                        ToastHelper.showCenterToast(errorBean.getMessage());
                    }
                }
            }
        }));
    }

    private void requestDown() {

        // Without write-storage permission the download waits for the grant. A refusal only shows
        // a toast and leaves isDown set, so a later tap asks again.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.requestEach(activity,
                    new PermissionUtil.OnPermissionListener() {

                        @Override
                        public void onSucceed() {
                            ToastHelper.showCenterToast("授权相关权限成功");
                            // Checking and clearing isDown before starting keeps a second tap or a
                            // late grant from launching a parallel download.
                            if (isDown) {
                                isDown = false;
                                downloadFile();
                            }

                        }

                        @Override
                        public void onFailed(boolean isNeverAsk) {
                            ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");
                        }
                    },
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            if (isDown) {
                isDown = false;
                downloadFile();
            }
        }
    }

    private void downloadFile() {
        DownloadAppUtil downloadAppUtil = new DownloadAppUtil("update");
        downloadAppUtil.downloadFile(Update_URL, new DownloadListener() {
            @Override
            public void onStart() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onProgress(int currentLength) {
                // Each view change is posted through runOnUiThread, so it runs on the main thread
                // whatever thread the downloader calls from.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.setProgress(currentLength);
                        // The value is used as a percentage: above 50 the label turns white,
                        // otherwise red. For example, 60 gives a white "60%" and 50 gives a red
                        // "50%".
                        if (currentLength > 50) {
                            mPro.setTextColor(Color.parseColor("#ffffff"));
                        } else {
                            mPro.setTextColor(Color.parseColor("#f71a1a"));
                        }
                        mPro.setText(currentLength + "%");
                    }
                });
            }

            @Override
            public void onFinish(String localPath) {
                // On completion the installer is started from saveFileName; the localPath argument
                // is not used.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //安装
                        update();
                    }
                });
            }

            @Override
            public void onFailure(final String erroInfo) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reopening isDown lets the next tap on the progress label retry; the
                        // downloader's error text is shown as it is.
                        isDown = true;
                        Toast.makeText(activity, erroInfo, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * 安装
     */
    private void update() {
        File file = new File(saveFileName);
        // If no file exists at the fixed path, the install is skipped without any message.
        if (!file.exists()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上

            Uri uri = MyFileProvider.getUriForFile(activity, getString(R.string.file_name),
                    new File(MyApp.getContext().getExternalFilesDir(null) + "/download/", "update.apk"));
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivity(install);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }

    private void showUpdateTan(String msg) {
        final Dialog dialog = new Dialog(activity, R.style.Dialog);
        View view = View.inflate(activity, R.layout.dialog_update_lay, null);
        mProgress = view.findViewById(R.id.update_progress);
        mPro = view.findViewById(R.id.update_progress_info);
        TextView updateInfo = view.findViewById(R.id.update_info);
        updateInfo.setText(msg);
        // The progress label doubles as the download button: a tap goes through click, which calls
        // requestDown only while isDown is true.
        mPro.setOnClickListener(click);
        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();
    }


    private void showZhuxiaoTan() {
        // Each call creates a new dialog and replaces dialogZhu; the activity handles its buttons
        // through onClick.
        dialogZhu = new Dialog(activity, R.style.Dialog);
        View view = View.inflate(activity, R.layout.dialog_zhuxiao_lay, null);
        TextView queren = view.findViewById(R.id.queren_zhuxiao);
        TextView zaixiang = view.findViewById(R.id.zaixiang_zhuxiao);
        queren.setOnClickListener(this);
        zaixiang.setOnClickListener(this);
        dialogZhu.setCancelable(false);
        dialogZhu.setContentView(view);
        dialogZhu.show();
    }

    private void showExit() {
        // dialogs must hold this instance, because click dismisses it for both buttons.
        dialogs = new Dialog(activity, R.style.Dialog);
        View view = View.inflate(activity, R.layout.dialog_exit_lay, null);
        TextView exit_user_app = view.findViewById(R.id.exit_user_app);
        TextView know_user_app = view.findViewById(R.id.know_user_app);
        TextView tuichu_view = view.findViewById(R.id.tuichu_view);

        exit_user_app.setOnClickListener(click);
        know_user_app.setOnClickListener(click);
        dialogs.setCancelable(false);
        dialogs.setContentView(view);
        dialogs.show();

    }

    /**
     * Handles the logout dialog's buttons and the update label. Confirming logout clears
     * SharePManager's cache, logs out of Unicorn and closes the screen, the same steps as a
     * successful cancellation.
     */
    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.know_user_app:
                    dialogs.dismiss();
                    break;
                case R.id.exit_user_app:
                    dialogs.dismiss();
                    SharePManager.clearCache();
                    Unicorn.logout();
                    finish();
                    break;
                case R.id.update_progress_info:
                    if (isDown) {
                        requestDown();
                    }
                    break;
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After the base teardown, the content view is swapped for the view_null layout.
        setContentView(R.layout.view_null);
    }

}
