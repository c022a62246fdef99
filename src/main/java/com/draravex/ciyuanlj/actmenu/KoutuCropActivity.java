/*
 * Lets the user crop a photo and then sends the crop to a backend that either cuts out the subject
 * or restyles it as a comic. onCreate reads the image path, menu type, person flag and template
 * bean from the Intent, then decodes a downsampled bitmap into the crop view. On confirm, a
 * logged-in user's crop is written to a fixed file under external storage and a loading dialog is
 * shown. After a 1800 ms delay the runnable calls setImage, which picks manhuaImage or koutu by
 * menuType. Each of those uploads the image and, on success, opens the result screen and finishes
 * this one.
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
import com.draravex.ciyuanlj.activity.LoginActivity;
import com.draravex.ciyuanlj.base.BaseActivity;
import com.draravex.ciyuanlj.bean.FreeBean;
import com.draravex.ciyuanlj.bean.MubanImgBean;
import com.draravex.ciyuanlj.utils.TongJiUtil;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;
import com.draravex.ciyuanlj.utils.baseutil.LogUtil;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.draravex.ciyuanlj.utils.baseutil.ToastHelper;
import com.draravex.ciyuanlj.utils.dialogutil.DialogLoading;
import com.draravex.ciyuanlj.utils.imageutil.ImageUtil;
import com.draravex.ciyuanlj.utils.netutil.ErrorBean;
import com.draravex.ciyuanlj.utils.netutil.RetrofitManagers;
import com.draravex.ciyuanlj.utils.netutil.RxManager;
import com.draravex.ciyuanlj.utils.netutil.RxObserverListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import me.pqpo.smartcropperlib.view.CropImageView;

public class KoutuCropActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Keeps a reference to the decoded bitmap so onDestroy can recycle it.
     */
    Bitmap selectedBitmap;
    /**
     * Feature name sent as use_name by getFreeCount; it is set in onCreate before the first query,
     * so onResume always sends a chosen value.
     */
    String menuStr = "";
    private String ImagePath;
    private Activity activity;
    private int menuType;
    /**
     * Absolute path of the saved crop, set by getCropImg and read later by the delayed runnable,
     * so it must be assigned before the runnable is posted.
     */
    private String cropPath;
    CropImageView ivCrop;
    File mCroppedFile;
    /**
     * Filled only from the free-count response in getFreeCount's success callback, together with
     * openFree.
     */
    private int feeCount;
    private int openFree;
    /**
     * Created lazily by showLoad and then reused. The request callbacks null-check it because a
     * failure can arrive before it exists.
     */
    private DialogLoading loading;
    int manhuaPosition;
    /**
     * The handler and runnable are nulled in onDestroy after the pending post is removed.
     */
    private Handler handler=new Handler();
    private Runnable runnable=new Runnable() {
        @Override
        public void run() {
            setImage(cropPath);
        }
    };

    /**
     * Defaults to 1 when the extra is absent. koutu uses it to choose the person or generic cutout
     * action.
     */
    int isPerson;
    /**
     * May be null when the caller passed no template. koutu then creates one.
     */
    MubanImgBean mubanBean;
    TextView reUpTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_koutu_crop);
        activity = this;
        AppUtil.setStatusBarColor(this, R.color.white);
        AppUtil.setBarTextColor(activity,true);
        RelativeLayout backLay=findViewById(R.id.back_lay);
        ivCrop=findViewById(R.id.iv_crop);
        reUpTv=findViewById(R.id.re_up_title);
        backLay.setOnClickListener(this);
        reUpTv.setOnClickListener(this);
        manhuaPosition = getIntent().getIntExtra("menu_position", 0);
        menuType = getIntent().getIntExtra("menu_type", 0);
        isPerson = getIntent().getIntExtra("is_person", 1);
        ImagePath=getIntent().getStringExtra("image_path");
        mubanBean= (MubanImgBean) getIntent().getSerializableExtra("image_model");

        // initBitmap repeats this empty check, so the guard here only avoids its toast when no
        // path was passed.
        if(!TextUtils.isEmpty(ImagePath)){
            initBitmap();
        }

        // menuType 1 selects the comic feature; every other value, including the default 0,
        // selects background replacement.
        if (menuType == 1) {
            menuStr = getString(R.string.menu_manhua_koutu);
        } else {
            menuStr = getString(R.string.menu_huanbeijing);
        }

        // VIP status and free uses are queried only for a logged-in user. onResume runs the same
        // queries again.
        if (!TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            //查看是否是vip
            TongJiUtil.getIsVip(activity);
            //查看免费次数
            getFreeCount(activity, menuStr);
        }

        createFiles();
        ((TextView) findViewById(R.id.confirm_sync_btn)).setOnClickListener(this);


    }

    /**
     * Decodes in two passes. The first pass reads only the bounds, so calculateSampleSize can pick
     * a downscale before any pixels are allocated. A null result from either a missing file or an
     * undecodable file ends in the same toast.
     */
    private void initBitmap() {
        if(TextUtils.isEmpty(ImagePath)){
            ToastHelper.showCenterToast("图片链接错误，请重新选择图片");
        }else{
            //初始化位图
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(ImagePath, opts);
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = calculateSampleSize(opts);
            Bitmap bitmap = BitmapFactory.decodeFile(ImagePath, opts);
            selectedBitmap=bitmap;
            if(bitmap==null){
                ToastHelper.showCenterToast("图片链接错误，请重新选择图片");
            }else{
                ivCrop.setImageToCrop(bitmap);
                ivCrop.setFullImgCrop();
            }

        }



    }

    /**
     * Back and re-upload both just finish, which returns to whatever screen launched this crop.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_lay:
                finish();
                break;
            case R.id.confirm_sync_btn:
                chargeIsUse();
                break;
            case R.id.re_up_title:
                finish();
                break;
        }

    }

    /**
     * Without a cached user id the user is sent to login and the crop is not made. After login,
     * onResume refreshes the free-use data.
     */
    private void chargeIsUse() {
        if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            toIntent(LoginActivity.class);
        } else {
            getCropImg();
        }
    }

    /**
     * Every confirm overwrites the same file name under external storage Images. If ivCrop.crop()
     * returns null, nothing happens: no toast and no loading dialog.
     */
    private void getCropImg(){

        //获取裁剪后的图
        cropPath = Environment.getExternalStorageDirectory() + "/Images/";
        File mParFile = new File(cropPath);
        if (!mParFile.exists()) {
            mParFile.mkdirs();
        }
        cropPath=cropPath + "裁剪" + ".png";
        mCroppedFile = new File(mParFile, "裁剪" + ".png");

        if (ivCrop.canRightCrop()) {
            Bitmap result = ivCrop.crop();
            if (result!=null){
                // A failed save returns before the loading dialog and the delayed upload, so the
                // runnable never reads a stale or missing file.
                if (!saveImage(result, mCroppedFile)) {
                    ToastHelper.showCenterToast("保存失败");
                    return;
                }

                if (loading != null) {
                    loading.showLoading();
                } else {
                    showLoad();
                }

                // The upload starts 1800 ms later on the main thread, using cropPath. onDestroy
                // cancels it if the screen closes first.
                handler.postDelayed(runnable,1800);
            }

        } else {
            ToastHelper.showCenterToast("裁剪功能暂无法使用");
        }
    }

    /**
     * The fixed extra type=1 is passed to whichever screen is opened. Here that is only the login
     * screen.
     */
    private void toIntent(Class targetClass) {
        Intent intent = new Intent(activity, targetClass);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    /**
     * Makes sure the Images directory exists at startup. The inner lookup repeats the outer one
     * and gives the same parent.
     */
    private void createFiles() {
        String appDir = Environment.getExternalStorageDirectory() + "/Images/cropImage.png";
        File file = new File(appDir).getParentFile();
        if (file != null && !file.exists()) {
            File mPhotoFile = new File(appDir).getParentFile();
            if (mPhotoFile != null && !mPhotoFile.exists()) {
                mPhotoFile.mkdirs();
            }
        }
    }


    /**
     * The comic path passes the file through ImageUtil.getimage first and hands its string result
     * to manhuaImage. The cutout path encodes the raw saved file directly.
     */
    private void setImage( String path) {

        if (menuType == 1) {
            manhuaImage(ImageUtil.getimage(path));
        } else {
            koutu(path);
        }


    }

    private void showLoad() {
        loading = new DialogLoading(activity);
        loading.showLoading();
    }


    /**
     * Returns compress's own result, so a bitmap that fails to encode reports false without
     * throwing. On IOException the stream is closed quietly and false is returned.
     */
    private boolean saveImage(Bitmap bitmap, File mPhotoFile) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mPhotoFile);
            boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            return saved;
        } catch (IOException e) {
            e.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
            return false;
        }
    }


    /**
     * Divides each side by 1000 and keeps the larger ratio, so the longer relative side ends up
     * near 1000 px. Example: a 3000x2000 image gives 2000/1000=2 and 3000/1000=3, so it uses 3. A
     * 1200x800 image gives 0 and 1, so it uses 1. The clamp keeps the result at least 1.
     */
    private int calculateSampleSize(BitmapFactory.Options outOptions) {
        int targetWidth = 1000;
        int targetHeight = 1000;
        int sampleSize = 1;
        if (outOptions.outHeight > targetHeight || outOptions.outWidth > targetWidth) {
            int widthSampleSize;
            int heightSampleSize;
            //计算实际宽高和目标宽高比
            heightSampleSize = outOptions.outHeight / targetHeight;
            widthSampleSize = outOptions.outWidth / targetWidth;
            //取最大的sampleSize
            sampleSize = heightSampleSize > widthSampleSize ? heightSampleSize : widthSampleSize;
        }
        if (sampleSize < 1) {
            sampleSize = 1;
        }
        return sampleSize;
    }





    /**
     * Builds the cutout request from the Base64-style encoded file. The result image comes back as
     * a string that is stored on the template bean before KouTieActivity opens.
     */
    private void koutu(final String imgPath) {
        if(mubanBean==null){
            // A template created here has type 0, so KouTieActivity always receives a non-null
            // bean.
            mubanBean=new MubanImgBean();
            mubanBean.setType(0);
        }
        String user_img = ImageUtil.encodeFile(imgPath);

        Map<String, String> map = new HashMap<>();
        if(isPerson==1){
            map.put("action_type", "img_people_koutu");
        }else{
            map.put("action_type", "img_koutu");
        }

        // img_url is always empty because the image travels inline in img.
        map.put("img_url", "");
        map.put("img", user_img);
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("versions", getString(R.string.update_version));

        RxManager rxManager = new RxManager();

        RetrofitManagers clients = RetrofitManagers.getInstance();
        // RetrofitManagers is a shared singleton, so the base URL must be set right before
        // getRequestService. Other requests in this class set their own host the same way.
        clients.setHEADER_URL("https://api.backend.example/lvjing_ciyuan/");
        rxManager.addObserver(clients.doRequest(clients.getRequestService().koutu(map),
                new RxObserverListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // On success the activity finishes without dismissing the dialog. The
                        // empty-result branch must dismiss it because the screen stays open.
                        if (!TextUtils.isEmpty(result)) {
                            mubanBean.setUser_img(result);
                            Intent intent=new Intent();
                            intent.setClass(activity,KouTieActivity.class);
                            intent.putExtra("img_model",mubanBean);
                            startActivity(intent);
                            finish();
                        } else {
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
                        // Only status 1002 shows a message, falling back to a fixed text when the
                        // server's message is empty. Other statuses just close the dialog.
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


    /**
     * Sends the prepared image with a fixed comic style and anime type to the media host. A
     * non-empty result is passed to ManhuaShowActivity as its image_path, together with the menu
     * position and template.
     */
    private void manhuaImage(final String imgPath) {

        String manhua_img=ImageUtil.encodeFile(imgPath);
        Map<String, String> map = new HashMap<>();
        map.put("img", manhua_img);
        map.put("manhua_name", "manhuafeng");
        map.put("aitype", "anime");
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("versions", getString(R.string.update_version));

        LogUtil.log("漫画风"+map.toString());

        RxManager rxManager = new RxManager();

        RetrofitManagers clients = RetrofitManagers.getInstance();
        // This is a different host from koutu and getFreeCount, so it must be set before this
        // request's service is built.
        clients.setHEADER_URL("https://media.backend.example/lvjing_ciyuan/");

        rxManager.addObserver(clients.doRequest(
                clients.getRequestService().upLoadManHua(map), new RxObserverListener<String>() {
                    @Override
                    public void onSuccess(String result) {

                        if (!TextUtils.isEmpty(result)) {
                            Intent intent = new Intent(activity, ManhuaShowActivity.class);
                            intent.putExtra("menu_position", manhuaPosition);
                            intent.putExtra("image_path", result);
                            intent.putExtra("muban_model", mubanBean);
                            startActivity(intent);
                            finish();
                        }else{
                            ToastHelper.showCenterToast("数据错误，请重新生成");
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

                        // Only status 1002 produces a toast. The dialog is dismissed for every
                        // status.
                        if ("1002".equals(errorBean.getStatus())) {
                            ToastHelper.showCenterToast( errorBean.getMessage() + "");
                        }
                    }
                }));
    }



    /**
     * The activity parameter shadows the field. Both calls pass the field, so they are the same
     * object. A null FreeBean leaves the previous counts unchanged, and non-success statuses are
     * ignored.
     */
    public void getFreeCount(Activity activity, String menuStr) {

        RxManager rxManager = new RxManager();

        Map<String, String> map = new HashMap<>();

        map.put("id_user", SharePManager.getCachedUserid());
        map.put("use_name", menuStr);
        map.put("qudao", activity.getString(R.string.youmeng_channel));
        map.put("versions", activity.getString(R.string.update_version));
        RetrofitManagers clientbd = RetrofitManagers.getInstance();
        // Switches the shared client back to the api host, which a comic upload on the media host
        // may have changed.
        clientbd.setHEADER_URL("https://api.backend.example/lvjing_ciyuan/");
        rxManager.addObserver(clientbd.doRequest(
                clientbd.getRequestService().getFreeCount(map),
                new RxObserverListener<FreeBean>() {
                    @Override
                    public void onSuccess(FreeBean freeBean) {
                        if (freeBean != null) {
                            feeCount = freeBean.getFree_num();
                            openFree = freeBean.getIs_shiyong_open();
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
        // Repeats the onCreate queries so the VIP and free-use data are refreshed when the user
        // comes back from another screen, such as login. On a fresh start both onCreate and
        // onResume run.
        if (!TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            //查看是否是vip
            TongJiUtil.getIsVip(activity);
            //查看免费次数
            getFreeCount(activity, menuStr);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The layout is swapped for an empty view before the bitmap is recycled, so the crop view
        // no longer holds that bitmap on screen.
        setContentView(R.layout.view_null);
        if (handler != null && runnable != null) {
            // Removing the callback stops a pending upload from running setImage after the
            // activity is gone.
            handler.removeCallbacks(runnable);
            handler = null;
            runnable = null;

        }
        if(selectedBitmap!=null){
            selectedBitmap.recycle();
            selectedBitmap=null;
        }
    }
}
