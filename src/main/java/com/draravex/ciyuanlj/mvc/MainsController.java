/*
 * Drives the home screen behind HomeActivity and MainsView. The constructor builds the four tab
 * fragments and sends a version check, so both happen as soon as the controller exists. A
 * successful reply stores the download URL, arms the isDown flag and opens a non-cancelable update
 * dialog. Tapping the progress text in that dialog asks for storage permission, downloads the APK,
 * shows its progress and then launches the system installer. A status reply of "1002" instead
 * opens a one-time permission dialog, whose agree path asks for READ_PHONE_STATE. Update_URL,
 * isDown and the two dialog views are the state these callbacks share.
 */
package com.draravex.ciyuanlj.mvc;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.activity.HomeActivity;
import com.draravex.ciyuanlj.activity.WebActivity;
import com.draravex.ciyuanlj.adapter.FragmentTabsAdapter;
import com.draravex.ciyuanlj.base.MyApp;
import com.draravex.ciyuanlj.base.MyFileProvider;
import com.draravex.ciyuanlj.bean.UpdateBean;
import com.draravex.ciyuanlj.fragment.MyFrg;
import com.draravex.ciyuanlj.fragment.OneFrag;
import com.draravex.ciyuanlj.fragment.ThrFrg;
import com.draravex.ciyuanlj.fragment.TwoFrg;
import com.draravex.ciyuanlj.utils.TongJiUtil;
import com.draravex.ciyuanlj.utils.adutil.TTAdManagerHolder;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.draravex.ciyuanlj.utils.baseutil.ToastHelper;
import com.draravex.ciyuanlj.utils.dialogutil.DialogPermisiion;
import com.draravex.ciyuanlj.utils.download.DownloadListener;
import com.draravex.ciyuanlj.utils.download.DownloadAppUtil;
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

public class MainsController {
    private MainsView mMainView;
    private HomeActivity mContext;
    /**
     * Tab fragments in the order setLayout adds them: OneFrag, TwoFrg, ThrFrg, MyFrg. The list is
     * passed whole, with the selected index, to FragmentTabsAdapter.
     */
    private List<Fragment> list = new ArrayList<>();
    /**
     * Starts as the download_url string resource and is replaced by the server's download_url when
     * the version check succeeds.
     */
    private String Update_URL;
    /**
     * mPro and mProgress are assigned only in showUpdateTan. The download callbacks write to them,
     * which works because a download can only start from a tap inside that dialog.
     */
    private TextView mPro;
    private ProgressBar mProgress;
    /**
     * update() checks that this file exists before installing, and also rebuilds the same path by
     * hand for the content URI on API 24 and above.
     */
    private String saveFileName = MyApp.getContext().getExternalFilesDir(null)+"/download/update.apk";
    /**
     * Set true once update info arrives. It is cleared just before a download starts and set back
     * to true on failure, so repeated taps on the progress text cannot start a second download.
     */
    private boolean isDown;

    public MainsController(MainsView mainView, HomeActivity context) {
        mMainView = mainView;
        mContext = context;
        Update_URL = context.getResources().getString(R.string.download_url);
        // Runs during construction, so the fragment list is filled before setCurrentItem can be
        // called.
        initLayout();
    }

    private void initLayout() {
        setLayout();
        setUpdate();
    }

    private void setLayout(){
        Fragment thrFrg = new ThrFrg();
        Fragment twoFrg = new TwoFrg();
        Fragment oneFrag = new OneFrag();
        Fragment myFrg = new MyFrg();

        list.add(oneFrag);
        list.add(twoFrg);
        list.add(thrFrg);
        list.add(myFrg);

    }

    private void setUpdate() {
        Map<String, String> map = new HashMap<>();
        // The app's current version, from a string resource, is sent under the key "versions".
        map.put("versions", mContext.getString(R.string.update_version));
        getVersionData(map);
    }


    private void getVersionData(Map<String, String> map) {
        RxManager rxManager = new RxManager();
        //事先传入BaseUrl
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        retrofitManagers.setHEADER_URL("https://api.example/lvjing_ciyuan/");
        rxManager.addObserver(
                retrofitManagers.doRequest(retrofitManagers.getRequestService().getUpdateUrl(map), new RxObserverListener<UpdateBean>() {
                    @Override
                    public void onSuccess(UpdateBean result) {
                        // A null result is ignored. The dialog is shown only when
                        // AppUtil.isDismiss returns true for the activity, but Update_URL and
                        // isDown are set either way.
                        if (result != null) {
                            Update_URL = result.getDownload_url();
                            isDown = true;
                            if (AppUtil.isDismiss(mContext)) {
                                showUpdateTan(result.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onStatus(ErrorBean result) {
                        String code = result.getStatus();
                        // Only status "1002" is handled. Because IS_TAN_QUANXIAN is set when the
                        // dialog opens, any later "1002" reply skips it.
                        if ("1002".equals(code)) {
                            if (!SharePManager.getIS_TAN_QUANXIAN()) {
                                showQuanXian();
                            }
                        }
                    }
                })
        );

    }

    private void showQuanXian() {
        // The flag is stored before the dialog is shown, so it counts as shown even if the user
        // closes it without choosing.
        SharePManager.setIS_TAN_QUANXIAN(true);
        DialogPermisiion dialogPermisiion = new DialogPermisiion(mContext);
        dialogPermisiion.showPermissionDialog();
        dialogPermisiion.setOnClick(new DialogPermisiion.OnClick() {
            @Override
            public void onClose() {
                // Declining stores IS_ALLOW false and calls oaidJiHuo, the same steps as a refused
                // phone-state request in initPermission.
                SharePManager.setIS_ALLOW(false);
                TongJiUtil.oaidJiHuo(mContext);
            }

            @Override
            public void onAgree() {
                initPermission();
            }
        });
    }


    private void initPermission() {
        // Both the already-granted branch and onSucceed store IS_ALLOW true, initialise
        // TTAdManagerHolder and call toJiHuo. The only difference is whether the user is asked
        // first.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            //先判断有没有权限 ，没有就申请
            PermissionUtil.requestEach(mContext, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    SharePManager.setIS_ALLOW(true);
                    TTAdManagerHolder.init(MyApp.getMyApp());
                    TongJiUtil.toJiHuo(mContext);
                }

                @Override
                public void onFailed(boolean never) {
                    // A refusal, whether or not it is permanent ("never"), is handled like closing
                    // the dialog.
                    SharePManager.setIS_ALLOW(false);
                    TongJiUtil.oaidJiHuo(mContext);
                }
            }, Manifest.permission.READ_PHONE_STATE);
        } else {
            SharePManager.setIS_ALLOW(true);
            TTAdManagerHolder.init(MyApp.getMyApp());
            TongJiUtil.toJiHuo(mContext);

        }
    }


    /**
     * 设置首页显示的Fragment
     *
     * @param mWhich
     */
    public void setCurrentItem(int mWhich) {
        // Nothing happens unless AppUtil.isDismiss is true. A new FragmentTabsAdapter is built on
        // each call, taking the fragment list, the tab_content container, the view and mWhich.
        if (AppUtil.isDismiss(mContext)) {
            FragmentTabsAdapter fta = new FragmentTabsAdapter(mContext, list, R.id.tab_content, mMainView, mWhich);
            fta.setOnRgsExtraCheckedChangedListener(new FragmentTabsAdapter.OnRgsExtraCheckedChangedListener() {
                @Override
                public void OnRgsExtraCheckedChanged(RadioGroup group, int checkedId, int index) {
                    // The override only delegates to the base listener and adds no behaviour of
                    // its own.
                    super.OnRgsExtraCheckedChanged(group, checkedId, index);
                }
            });
        }
    }

    /**
     * Attached only to update_progress_info in showUpdateTan. A tap does nothing until isDown is
     * true.
     */
    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.update_progress_info:
                    if (isDown) {
                        requestDown();
                    }
                    break;
            }
        }
    };

    /***
     * 请求SD卡权限，然后下载apk并安装
     * Android 6.0以上动态获权
     */
    private void requestDown() {

        // If WRITE_EXTERNAL_STORAGE is missing, the download waits for the permission result.
        if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.requestEach(mContext, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    ToastHelper.showCenterToast("授权相关权限成功");
                    // isDown is checked again here because the result arrives later, and a
                    // download may already have started in the meantime.
                    if (isDown) {
                        isDown = false;
                        downloadFile();
                    }
                }

                @Override
                public void onFailed(boolean never) {
                    ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");
                }
            }, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            if (isDown){
                // Cleared before downloadFile so the next tap during the download is ignored.
                isDown = false;
                downloadFile();
            }

        }


    }


    private void downloadFile() {
        // Each listener callback posts its work to the UI thread with runOnUiThread, so the dialog
        // views are safe to touch whatever thread DownloadAppUtil reports on.
        DownloadAppUtil downloadUtil = new DownloadAppUtil("update");
        downloadUtil.downloadFile(Update_URL, new DownloadListener() {
            @Override
            public void onStart() {
                // onStart posts an empty task, so nothing changes on screen when a download
                // begins.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onProgress(final int currentLength) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // currentLength is used directly as a percentage. For example, 30 sets the
                        // bar to 30 and shows "30%" in red (#f71a1a), while 51 shows "51%" in
                        // white. A value of exactly 50 is still red, since the test is strictly
                        // greater than 50.
                        mProgress.setProgress(currentLength);
                        if (currentLength > 50){
                            mPro.setTextColor(Color.parseColor("#ffffff"));
                        }else {
                            mPro.setTextColor(Color.parseColor("#f71a1a"));
                        }
                        mPro.setText(currentLength +"%");
                    }
                });
            }

            @Override
            public void onFinish(String path) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The path passed to onFinish is not used. update() looks for the APK at
                        // saveFileName instead.
                        update();
                    }
                });
            }

            @Override
            public void onFailure(final String erroInfo) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Re-arming isDown lets the user tap the progress text again to retry
                        // after the error toast.
                        isDown = true;
                        Toast.makeText(mContext, erroInfo, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void update() {
        File apkFile = new File(saveFileName);
        // If the APK is not at saveFileName, the method returns quietly and no installer opens.
        if (!apkFile.exists()) {
            return;
        } else {
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = MyFileProvider.getUriForFile(mContext, mContext.getResources().getString(R.string.file_name),
                        new File(MyApp.getContext().getExternalFilesDir(null) + "/download/", "update.apk"));
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                mContext.startActivity(intent);
            } else {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
                mContext.startActivity(intent);
            }
        }
    }

    private void showUpdateTan(String msg) {

        Dialog dialog = new Dialog(mContext, R.style.Dialog);
        View dView = View.inflate(mContext, R.layout.dialog_update_lay, null);
        mProgress = dView.findViewById(R.id.update_progress);
        mPro = dView.findViewById(R.id.update_progress_info);
        TextView mInfo = dView.findViewById(R.id.update_info);
        mInfo.setText(msg);
        mPro.setOnClickListener(click);
        // The dialog cannot be dismissed with back or an outside tap, so it stays open while the
        // progress is shown.
        dialog.setCancelable(false);
        dialog.setContentView(dView);
        dialog.show();
    }

    private void callService(String text, final TextView view) {
        // The first clickable range covers characters 4 to 9 and opens WebActivity with type "1".
        // The second covers 11 to 16 and opens it with type "2". The text must be at least 17
        // characters long, or setSpan throws IndexOutOfBoundsException.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("type", "1");
                mContext.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mContext.getResources().getColor(R.color.blue));
                ds.setUnderlineText(true);
            }
        }, 4, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("type", "2");
                mContext.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mContext.getResources().getColor(R.color.blue));
                ds.setUnderlineText(true);
            }
        }, 11, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight hides the tap flash on the links. LinkMovementMethod is what
        // lets the ClickableSpans receive touches.
        view.setHighlightColor(Color.TRANSPARENT);
        view.setText(stringBuilder);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
