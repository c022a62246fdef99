/*
 * Turns a still image into a short looping video and lets members save that video to the Movies
 * folder. On open it reads the template id ("inter_type") and the local image path ("image_path"),
 * shows the image and sizes the VideoView to the image's aspect ratio. It then sends the image as
 * base64 to the server. The returned task id starts a 16-second reveal: a mask slides right while
 * a one-second ticker counts up the percentage. When the animation ends, dongResult fetches the
 * video URL, plays it in a loop and enables the save button, which downloads the video on a worker
 * thread. The field type (0 while making, 1 when done) decides whether leaving asks for
 * confirmation.
 */
package com.draravex.ciyuanlj.actmenu;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.activity.VipActivity;
import com.draravex.ciyuanlj.base.BaseActivity;
import com.draravex.ciyuanlj.utils.TongJiUtil;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;
import com.draravex.ciyuanlj.utils.baseutil.LogUtil;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.draravex.ciyuanlj.utils.baseutil.ToastHelper;
import com.draravex.ciyuanlj.utils.dialogutil.DialogImagePath;
import com.draravex.ciyuanlj.utils.dialogutil.DialogLoading;
import com.draravex.ciyuanlj.utils.dialogutil.DialogQueExitPath;
import com.draravex.ciyuanlj.utils.dialogutil.VideoVipDialog;
import com.draravex.ciyuanlj.utils.download.FileUtils;
import com.draravex.ciyuanlj.utils.imageutil.ImageUtil;
import com.draravex.ciyuanlj.utils.netutil.DateUtils;
import com.draravex.ciyuanlj.utils.netutil.ErrorBean;
import com.draravex.ciyuanlj.utils.netutil.RetrofitManagers;
import com.draravex.ciyuanlj.utils.netutil.RxManager;
import com.draravex.ciyuanlj.utils.netutil.RxObserverListener;
import com.draravex.ciyuanlj.utils.screenutil.DensityUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

public class ImageDongActivity extends BaseActivity {
    private Activity activity;
    /**
     * Template id from the intent, sent as templateId in zhizuoDong.
     */
    private String paramsType;
    /**
     * Treated as a local file path: it is decoded with BitmapFactory, read whole for base64, and
     * shown in ivShow.
     */
    private String imagePath;

    ImageView ivShow;
    /**
     * Mask over the image. startAnim slides it right by viewWidth, and the ticker hides it once it
     * reaches its final step.
     */
    ImageView zhezhaoView;
    private TextView tvZhizuo;

    private RelativeLayout proLay;
    private VideoView videoView;
    private TextView tvProgress;

    DialogLoading loading;

    /**
     * Screen width minus 52dp, which matches the 26dp left margin on each side. For example,
     * 1080px at density 3 gives 1080 - 156 = 924px.
     */
    int viewWidth;
    /**
     * Kept only so onDestroy can recycle it.
     */
    Bitmap bitmap;

    /**
     * what 0 closes the loading dialog. what 3 means the video was saved: it shows the success
     * dialog and scans mFilePath so the gallery can see the file. A message that arrives after
     * onDestroy is ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) return;
            if (msg.what == 0) {
                if (loading != null) loading.dismiss();
            } else if (3 == msg.what) {//保存成功
                if (loading != null) loading.dismiss();
                DialogImagePath warnSuc = new DialogImagePath(activity);
                warnSuc.showWarn();
                warnSuc.setOnClick(new DialogImagePath.OnClick() {
                    @Override
                    public void onClick() {
                        finish();
                        warnSuc.dismiss();
                    }
                });

                scanFile(activity, mFilePath);
            }
        }
    };

    //保存的视频路径
    String mFilePath = "";

    Handler handler = new Handler();
    /**
     * Number of one-second ticks so far, from 0 to 16.
     */
    int progress = 0;
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Each tick adds 6.25 points, so 16 ticks reach 100. Double concatenation gives text
            // such as "6.25%", "18.75%" and, at tick 16, "100.0%". The next run takes the else
            // branch and shows "100%".
            if (progress < 16) {
                progress++;
                tvProgress.setText(progress * 6.25 + "%");//1-100
                // Reschedules itself every 1000 ms until the else branch stops it.
                handler.postDelayed(runnable, 1 * 1000);
            } else {
                // onAnimationEnd sets type and the "100%" text too, so either path marks the
                // making as done.
                type = 1;//制作完成
                tvProgress.setText("100%");
                zhezhaoView.setVisibility(View.GONE);
                // Drops any pending post so the ticker stops for good.
                handler.removeCallbacksAndMessages(null);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_dong);
        activity = this;
        AppUtil.setBarTextColor(this, true);
        // The vip status is queried only when a user id is cached. onResume repeats this check.
        String userId = SharePManager.getCachedUserid();
        if (!TextUtils.isEmpty(userId)) {
            TongJiUtil.getIsVip(activity);
        }

        initView();
    }

    private void initView() {
        proLay = findViewById(R.id.progress_lay);
        videoView = findViewById(R.id.video_play_view);
        zhezhaoView = findViewById(R.id.zhezhao_view);
        tvProgress = findViewById(R.id.progress_info_tv);
        paramsType = getIntent().getStringExtra("inter_type");
        imagePath = getIntent().getStringExtra("image_path");

        ImageView ivBack = findViewById(R.id.back_iv);

        ivShow = findViewById(R.id.ditu_view);
        tvZhizuo = findViewById(R.id.start_zhizuo_tv);
        ImageUtil.loadImgNoCorner(activity, imagePath, ivShow);

        // The save button stays disabled until onAnimationEnd enables it.
        tvZhizuo.setEnabled(false);

        // Computed before the bitmap is decoded, because the VideoView size and the animation
        // distance both depend on it.
        viewWidth = DensityUtil.getPXWidth(activity) - DensityUtil.dip2px(activity, 52);

        // The local variable shadows the field. It is null when the file can't be decoded, and
        // then the VideoView keeps its layout size.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap != null) {
            this.bitmap = bitmap;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Keeps the image's aspect ratio at viewWidth. For example, a 600x800 image with
            // viewWidth 924 gives a height of 800*924/600 = 1232.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewWidth, height * viewWidth / width);
            params.topMargin = DensityUtil.dip2px(activity, 52);
            params.leftMargin = DensityUtil.dip2px(activity, 26);
            videoView.setLayoutParams(params);
        }


        ivBack.setOnClickListener(click);
        tvZhizuo.setOnClickListener(click);

        // The request starts as soon as the screen opens; no user action is needed.
        zhizuoDong();
    }

    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_iv:
                    // Follows the same rule as onBackPressed: it asks for confirmation while
                    // making is still in progress (type 0).
                    if (type == 0) {
                        showDialog();

                    } else {
                        finish();
                    }

                    break;
                case R.id.start_zhizuo_tv:
                    chargeCanSave();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * A cached vip value of 0 opens the vip dialog, where only toVip does anything. Any other
     * value starts the save.
     */
    private void chargeCanSave() {
        int cacheVip = SharePManager.getCachedVip();
        if (cacheVip == 0) {
            VideoVipDialog vipDialog = new VideoVipDialog(activity);
            vipDialog.showInfo();
            vipDialog.setOnClick(new VideoVipDialog.OnClick() {
                @Override
                public void toVip() {
                    ToastHelper.showCenterToast("开通会员可使用软件全部功能");
                    Intent intent = new Intent(activity, VipActivity.class);
                    startActivity(intent);
                }

                @Override
                public void lookVideo() {

                }
            });
        } else {
            saveVideo();
        }
    }

    /**
     * Asks the user to confirm leaving; only onReWarn finishes the screen.
     */
    private void showDialog() {

        //确定退出吗
        DialogQueExitPath exitDialog = new DialogQueExitPath(activity);
        exitDialog.showWarn();
        exitDialog.setOnClick(new DialogQueExitPath.OnClick() {
            @Override
            public void onReWarn() {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (type == 0) {
            showDialog();
        } else {
            finish();
        }
    }


    private void showLoad() {
        loading = new DialogLoading(activity);
        loading.showLoading();
    }

    /**
     * Shows the loading dialog on the main thread, then downloads videoUrl on a worker thread. It
     * passes an empty name so downVideo builds a timestamped one.
     */
    private void saveVideo() {

        showLoad();

        new Thread() {
            @Override
            public void run() {
                downVideo(videoUrl, "");
            }
        }.start();
    }

    /**
     * onPrepared and onError both send what 0, which closes the loading dialog that dongResult
     * opened. onCompletion restarts playback, so the video loops. onError returns false, so the
     * error is not marked as handled.
     */
    private void play() {
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoPath(videoUrl);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mHandler.sendEmptyMessage(0);

                videoView.start();
            }
        });

        //监听视频是否播放完
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.start();
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mHandler.sendEmptyMessage(0);
                return false;
            }
        });
    }


    /**
     * Target folder for saved videos; downVideo creates it if it is missing.
     */
    private String PATH_FINAL_FILE = Environment.getExternalStorageDirectory() + "/Movies/";

    //保存下载的视频
    public void downVideo(final String url, String fileName) {
        FileUtils.createOrExistsDir(PATH_FINAL_FILE);
        // An empty name becomes a fixed prefix plus DateUtils.currentTime(). A name longer than 20
        // characters is cut to 16 characters plus "...": for example, a 25-character name becomes
        // 19 characters.
        if (TextUtils.isEmpty(fileName)) {
            fileName = "视频_" + DateUtils.currentTime();
        } else if (fileName.length() > 20) {
            fileName = fileName.substring(0, 16) + "...";
        }

        mFilePath = PATH_FINAL_FILE + fileName + ".mp4";

        InputStream is;

        // videoUrl stays empty until dongResult succeeds. Saving before that only closes the
        // loading dialog and shows the link-error toast.
        if (!TextUtils.isEmpty(url)) {
            try {
                URL url1 = new URL(url);

                is = url1.openConnection().getInputStream();
                File file = new File(mFilePath);

                //判断是否存在
                File dirFile = file.getParentFile();
                if (null != dirFile && !dirFile.exists()) {
                    dirFile.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(file);
                int i;
                byte[] bytes = new byte[1024];
                while ((i = is.read(bytes)) != -1) {
                    fos.write(bytes, 0, i);
                }
                is.close();
                fos.close();

                // what 3 shows the success dialog and triggers the gallery scan of mFilePath.
                mHandler.sendEmptyMessage(3);

            } catch (IOException e) {
                LogUtil.log("异常" + e.getMessage());
                mHandler.sendEmptyMessage(0);
                ToastHelper.showCenterToast("保存失败");
            }
        } else {
            mHandler.sendEmptyMessage(0);
            ToastHelper.showCenterToast("视频链接错误");
        }

    }


    private void scanFile(Activity context, String file) {

        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(file)));
        context.sendBroadcast(scanIntent);
    }

    /**
     * 0 while the video is being made; set to 1 by the ticker or by onAnimationEnd.
     */
    private int type = 0;

    /**
     * The reveal animation; onDestroy cancels it without letting onAnimationEnd run.
     */
    private ObjectAnimator objectAnimator;

    /**
     * The first tick fires after one second. The mask's translationX animates from its current
     * value to viewWidth over 16000 ms. The listener is added after start(), but it still receives
     * onAnimationEnd, which fires later.
     */
    private void startAnim() {
        handler.postDelayed(runnable, 1 * 1000);

        objectAnimator = ObjectAnimator.ofFloat(zhezhaoView, "translationX", viewWidth);
        objectAnimator.setDuration(16 * 1000);
        objectAnimator.start();
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Ends the making phase: it enables and relabels the button, hides the progress
                // layout, then asks the server for the finished video.
                type = 1;
                tvProgress.setText("100%");
                tvZhizuo.setEnabled(true);
                proLay.setVisibility(View.GONE);
                tvZhizuo.setBackgroundResource(R.mipmap.ic_main_btn);
                tvZhizuo.setText("保存到相册");
                dongResult();

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }


    /**
     * Reads the whole file into memory and returns it as a base64 string. On an IOException it
     * returns "", so the request goes out with an empty img.
     */
    public String encodeFile(String imagePath) {
        File file = new File(imagePath);
        return encodeFile(file);
    }

    public String encodeFile(File file) {
        String data = "";
        try {
            byte[] bs = org.apache.commons.io.FileUtils.readFileToByteArray(file);
            data = Base64.encodeBase64String(bs);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Sets the base address on the shared RetrofitManagers instance, then posts the user id, the
     * fixed action_type, the template id, the base64 image and the app version.
     */
    private void zhizuoDong() {
        //id_user 用户id,  action_type 固定字段，templateId 模板id，img 头像的base64文件

        String base64Images = encodeFile(imagePath);
        Map<String, String> params = new HashMap<>();
        params.put("id_user", SharePManager.getCachedUserid());
        params.put("action_type", "face_driven");
        params.put("templateId", paramsType);
        params.put("img", base64Images);
        params.put("versions", activity.getString(R.string.update_version));

        LogUtil.log("动图" + params.toString());

        RxManager rxManager = new RxManager();

        RetrofitManagers manager = RetrofitManagers.getInstance();
        manager.setHEADER_URL("https://server.example/lvjing_ciyuan/");

        rxManager.addObserver(manager.doRequest(manager.getRequestService().zhizuoDong(params),
                new RxObserverListener<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // An answer that comes after the user left starts no animation.
                        if (response != null && !isDestroyed()) {
                            // Stored so dongResult can ask for this task's video.
                            taskId = response;
                            startAnim();
                        }
                    }

                    @Override
                    public void onStatus(ErrorBean errorBean) {
                        // Shows a toast only when there is a message. No animation starts, so type
                        // stays 0 and the button stays disabled.
                        if (!TextUtils.isEmpty(errorBean.getMessage()))
                            ToastHelper.showCenterToast(errorBean.getMessage());
                    }
                }));
    }

    private String taskId = "";


    /**
     * Opens a loading dialog. play() closes it through mHandler what 0, or the onStatus and
     * onError handlers below close it directly.
     */
    private void dongResult() {
        showLoad();
        Map<String, String> params = new HashMap<>();

        params.put("id_user", SharePManager.getCachedUserid());
        params.put("taskId", taskId);
        params.put("versions", activity.getString(R.string.update_version));
        LogUtil.log(params.toString());
        RxManager rxManager = new RxManager();

        RetrofitManagers manager = RetrofitManagers.getInstance();
        manager.setHEADER_URL("https://server.example/lvjing_ciyuan/");

        rxManager.addObserver(manager.doRequest(manager.getRequestService().dongResult(params),
                new RxObserverListener<String>() {
                    @Override
                    public void onSuccess(String response) {
                        if (response != null) {
                            // The same URL is used both to play the video and, later, by saveVideo
                            // to download it.
                            videoUrl = response;
                            play();
                        }
                    }

                    @Override
                    public void onStatus(ErrorBean errorBean) {
                        if (loading != null) loading.dismiss();

                        // The screen closes only when the server gave a message. Otherwise it
                        // stays open with no video.
                        if (!TextUtils.isEmpty(errorBean.getMessage())) {

                            ToastHelper.showCenterToast(errorBean.getMessage());

                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        if (loading != null) loading.dismiss();

                        // Any request failure closes the screen after a toast, so the user has to
                        // start again.
                        ToastHelper.showCenterToast("图片异常，请重新制作");

                        finish();
                    }
                }));
    }

    private String videoUrl = "";

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the vip query each time the screen returns to the front, for example after
        // VipActivity, so chargeCanSave sees the current status.
        if (activity != null) {

            String userId = SharePManager.getCachedUserid();
            if (!TextUtils.isEmpty(userId)) {
                TongJiUtil.getIsVip(activity);
            }

        }
    }

    /**
     * Both handlers are emptied; the ticker's is set to null. A save thread that finishes
     * afterwards still sends to mHandler, which ignores it. The reveal animation is cancelled with
     * its listener removed, so it asks for no result.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (objectAnimator != null) {
            objectAnimator.removeAllListeners();
            objectAnimator.cancel();
        }
    }
}
