/*
 * Lets a logged-in user choose a gallery image, crops it to a square with uCrop, masks it into a
 * 400x400 circle saved as a PNG, and opens TiezhiActivity with both image paths. A tap on the make
 * button starts a chain: permission check, folder creation, login check, then the gallery picker.
 * onActivityResult routes the picker result to startCropActivity and the crop result to
 * handleCropResult. The crop output Uri is built once in onCreate and shared by the crop request
 * and its result. A looping scale animation starts during view setup and is cancelled in
 * onDestroy.
 */
package com.draravex.ciyuanlj.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.base.BaseActivity;
import com.draravex.ciyuanlj.utils.TongJiUtil;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.draravex.ciyuanlj.utils.baseutil.ToastHelper;
import com.draravex.ciyuanlj.utils.permission.PermissionUtil;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class TiezhiTypeActivity extends BaseActivity {
    private Activity activity;
    /**
     * Fixed crop output file under the external storage Images folder. Every crop overwrites it,
     * and handleCropResult reads it back through UCrop.getOutput.
     */
    private Uri mDestination;
    /**
     * Request code for the gallery pick, which onActivityResult tells apart from
     * UCrop.REQUEST_CROP.
     */
    private static final int GALLERY_REQUEST_CODE = 0;
    /**
     * Kept as a field so onDestroy can cancel the animation that setAnim started.
     */
    Animation mAnimation;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiezhi_type);
        activity = this;
        AppUtil.setStatusBarColor(this,R.color.white);
        AppUtil.setBarTextColor(activity,true);

        // This folder has to match the paths built in createFiles, saveBitmap and
        // handleCropResult. If it changes here, it must change in all of them.
        String folder = Environment.getExternalStorageDirectory()+"/Images/";
        String imageName = "cropImage.png";
        mDestination= Uri.fromFile(new File(folder, imageName));

        TongJiUtil.clickMenu(activity, "pre_tx_diy");
        initView();
    }
    /**
     * One listener serves both clickable views and dispatches on the view id.
     */
    View.OnClickListener click = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_lay:
                    finish();
                    break;
                case R.id.to_zhizuo_tv:
                    initPermission();
                    break;
                default:
                    break;
            }
        }
    };
    private void initView() {
        RelativeLayout backLay= (RelativeLayout) findViewById(R.id.back_lay);
        ImageView imgAnim= (ImageView) findViewById(R.id.heart_iv);
        TextView toZhizuoTv= (TextView) findViewById(R.id.to_zhizuo_tv);

        backLay.setOnClickListener(click);
        toZhizuoTv.setOnClickListener(click);
        setAnim(imgAnim);
    }

    private void setAnim(ImageView imgAnim) {
        mAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_scal_vipenlarge);
        imgAnim.setAnimation(mAnimation);
        mAnimation.start();
    }

    private void initPermission() {
        // Without read permission, read and write are requested; both paths
        // create the folder before showing the picker.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    createFiles();//选图前先创建文件夹
                    showChoose();
                }

                @Override
                public void onFailed(boolean never) {
                    ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");
                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            createFiles();//选图前先创建文件夹
            showChoose();
        }
    }
    private void showChoose() {
        // A null or empty cached id opens the login screen instead of the picker. The pick does
        // not resume after login, so the user has to tap again.
        String cached_userid = SharePManager.getCachedUserid();
        if(TextUtils.isEmpty(cached_userid)){//跳转登录
            toOther(LoginActivity.class);
            return;
        }
        pickFromGallery();
    }
    private void toOther(Class clazz) {
        Intent intent = new Intent(activity, clazz);
        intent.putExtra("type", 1);
        startActivity(intent);
    }
    /**
     * Does nothing when the Images folder already exists. Otherwise it creates that folder and any
     * missing parent folders, so that the crop output and saveBitmap have somewhere to write.
     */
    private void createFiles() {
        String filePath = Environment.getExternalStorageDirectory()+"/Images/cropImage.png";
        File file = new File(filePath);
        File parentFile = file.getParentFile();
        if (parentFile != null && parentFile.exists()) {
        } else {
            File mk = new File(filePath);
            File parentFile1 = mk.getParentFile();
            if (parentFile1 != null && !parentFile1.exists()) {
                mk.getParentFile().mkdirs();//在不存在的目录中创建多级目录。
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are dispatched by request code. A cancelled pick or crop ends
        // here and shows no message.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case GALLERY_REQUEST_CODE://图库
                    // The returned content Uri of the chosen image becomes the crop source.
                    startCropActivity(data.getData());
                    break;
                case UCrop.RESULT_ERROR://失败的话
                    handleCropError(data);
                    break;
                case UCrop.REQUEST_CROP://裁剪成功的话
                    handleCropResult(data);
                    break;
                default:
                    break;
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {//如果resultCode为RESULT_ERROR。
            handleCropError(data);
        }
    }
    /*
    把结果uri---》localPath
     */
    private void handleCropResult(Intent result) {
        // The output Uri carried in the crop result, which is the mDestination file.
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            try {
                // Decodes the cropped square, which is at most 800x800 because of the limits set
                // in startCropActivity.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(),
                        resultUri);
                //圆形处理
                Bitmap circleBitmap = drawCircleView(bitmap);
                // A false return means the output stream could not be opened. saveBitmap has
                // already shown a toast, so the next screen is simply not opened.
                if (!saveBitmap(circleBitmap, "裁剪后.png")) {//保存到本地
                    return;
                }

                // Decoding the encoded path of the file Uri gives a plain file path, for example
                // <external storage>/Images/cropImage.png.
                String localPath = Uri.decode(resultUri.getEncodedPath());//获取大图本地路径
                Intent intent=new Intent(activity, TiezhiActivity.class);
                intent.putExtra("image_path",localPath);//传入裁剪后图片
                // Rebuilds the same folder and name that saveBitmap was just given.
                intent.putExtra("cir_path",Environment.getExternalStorageDirectory()+"/Images/"+"裁剪后.png");
                startActivity(intent);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            ToastHelper.showCenterToast("无法剪切选择图片");
        }
    }



    private void pickFromGallery() {
        SharePManager.setIS_OPEN_CAMERA(true);
        // The pick is limited to image MIME types in the external media store.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, GALLERY_REQUEST_CODE);
    }

    /*
    开始剪裁
     */
    public void startCropActivity(Uri sourceUri) {
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(getColor(R.color.gray_d3d));
        options.setStatusBarColor(getColor(R.color.gray_d3d));
        options.setHideBottomControls(true);
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);//设置压缩格式
        options.setCompressionQuality(100);//设置压缩质量
        options.setFreeStyleCropEnabled(false);//false表示裁切时只能调节缩放和移动，不能调节裁切框
        // A 1:1 ratio capped at 800x800 yields a square, which drawCircleView then scales to
        // 400x400 without distortion.
        UCrop.of(sourceUri, mDestination)
                .withAspectRatio(1, 1)//按指定比例进行裁剪
                .withMaxResultSize(800, 800)//最大尺寸
                .withOptions(options)
                .start(this);
    }


    private void handleCropError(Intent result) {
        ToastHelper.showCenterToast("无法裁剪选择图片,请重新选择");
    }

    /*
    圆形处理
     */
    public Bitmap drawCircleView(Bitmap bitmap) {

        // Scales to 400x400 whatever the input size is. This keeps proportions only because the
        // crop was fixed at 1:1.
        bitmap=Bitmap.createScaledBitmap(bitmap,400,400,true);
        int length = 400;

        Bitmap bm = Bitmap.createBitmap(length, length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // length / 2 is integer division, so 400 gives 200 before the value becomes a float. For
        // an even length nothing is lost.
        float radius = length / 2;
        // Paints an opaque disc of radius 200 onto the fully transparent ARGB_8888 bitmap. The
        // disc acts as the mask.
        canvas.drawCircle(radius, radius, radius, paint);
        // Resets the paint so the image is drawn with default settings plus the transfer mode. The
        // anti-alias flag is cleared as well.
        paint.reset();

        // With SRC_IN, image pixels are kept only where the disc is opaque. The corners outside
        // the circle stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return bm;
    }
    public boolean saveBitmap(Bitmap bitmap, String bitName) {
        File file = new File(Environment.getExternalStorageDirectory()+"/Images/", bitName);//将要保存图片的路径

        try {
            // createNewFile returns false when the file already exists. The FileOutputStream below
            // truncates the file anyway, so a previous circle image is overwritten.
            file.createNewFile();

        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastHelper.showCenterToast("保存失败");
            return false;
        }
        // PNG keeps the transparent corners. The quality argument of 100 has no effect on this
        // lossless format.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        try {
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // true only means the stream could be opened. Errors from flush or close are printed and
        // not reported to the caller.
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The animation is cancelled and the reference dropped, so the view animation does not
        // outlive the activity.
        if(null!=mAnimation){
            mAnimation.cancel();
            mAnimation=null;
        }
    }
}
