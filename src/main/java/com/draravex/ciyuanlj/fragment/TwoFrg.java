/*
 * Builds a grid of tool entries and sends each tap to the matching screen. onCreateView inflates
 * the layout. onViewCreated stores the host activity and, only when AppUtil.isDismiss returns
 * true, runs initView, which finds the entries, starts five animated preview thumbnails and
 * attaches the shared click listener. Most taps go straight through toIntent. The cutout entry
 * instead goes through a login check, a storage permission step, a one-photo album picker and a
 * file existence check before it opens the crop screen. The stored activity is the context for
 * most lookups and launches, so nothing here should run before onViewCreated sets it.
 */
package com.draravex.ciyuanlj.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.activity.ImageGifActivity;
import com.draravex.ciyuanlj.activity.LoginActivity;
import com.draravex.ciyuanlj.activity.TiezhiTypeActivity;
import com.draravex.ciyuanlj.actmenu.AiModelActivity;
import com.draravex.ciyuanlj.actmenu.AutobiaoqingActivity;
import com.draravex.ciyuanlj.actmenu.AutofaxingActivity;
import com.draravex.ciyuanlj.actmenu.FaXingActivity;
import com.draravex.ciyuanlj.actmenu.KoutuCropActivity;
import com.draravex.ciyuanlj.actmenu.ManHua3DActivity;
import com.draravex.ciyuanlj.actmenu.ManHuaActivity;
import com.draravex.ciyuanlj.actmenu.ManhuaExamActivity;
import com.draravex.ciyuanlj.actmenu.OldExamActivity;
import com.draravex.ciyuanlj.actmenu.SexActivity;
import com.draravex.ciyuanlj.actmenu.ShangseActivity;
import com.draravex.ciyuanlj.actmenu.ShouhuiActivity;
import com.draravex.ciyuanlj.actmenu.SumiaoActivity;
import com.draravex.ciyuanlj.actmenu.XiufuActivity;
import com.draravex.ciyuanlj.actmenu.YishuStyleActivity;
import com.draravex.ciyuanlj.actmenu.ZhengjianActivity;
import com.draravex.ciyuanlj.base.GlideEngine;
import com.draravex.ciyuanlj.photo.EasyPhotos;
import com.draravex.ciyuanlj.photo.callback.SelectCallback;
import com.draravex.ciyuanlj.photo.models.album.entity.Photo;
import com.draravex.ciyuanlj.utils.TongJiUtil;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.draravex.ciyuanlj.utils.baseutil.ToastHelper;
import com.draravex.ciyuanlj.utils.imageutil.ImageUtil;
import com.draravex.ciyuanlj.utils.permission.PermissionUtil;

import java.io.File;
import java.util.ArrayList;

public class TwoFrg extends Fragment {
    /**
     * Host activity captured in onViewCreated and used by the later methods for view lookups,
     * Intents, image loading and the permission check.
     */
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.afragment_two, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getActivity() returns null once the fragment is detached, and the code that follows uses
        // this value without checking it.
        activity = getActivity();
        // When AppUtil.isDismiss returns false, the method returns before initView, so no
        // listeners are attached and the entries do nothing on tap.
        if (!AppUtil.isDismiss(activity)) {
            return;
        }
        initView();
    }

    private void initView(){
        // Views are found through the host activity rather than through the inflated view passed
        // in, so each id must be reachable from the activity's window. A missing id gives null,
        // and the setOnClickListener call below then throws NullPointerException.
        RelativeLayout cartoon_koutu_lay = activity.findViewById(R.id.cartoon_koutu_lay);
        RelativeLayout shouhui_lay = activity.findViewById(R.id.shouhui_lay);
        RelativeLayout xiufu_lay = activity.findViewById(R.id.xiufu_lay);
        RelativeLayout yishu_style_lay = activity.findViewById(R.id.yishu_style_lay);
        RelativeLayout huanfaxing_lay = activity.findViewById(R.id.huanfaxing_lay);
        RelativeLayout shangse_lay = activity.findViewById(R.id.shangse_lay);
        RelativeLayout diy_lay = activity.findViewById(R.id.diy_lay);
        RelativeLayout zhengjian_zhao_lay = activity.findViewById(R.id.zhengjian_zhao_lay);
        RelativeLayout cartoon_3d_lay = activity.findViewById(R.id.cartoon_3d_lay);
        RelativeLayout manhualian_lay = activity.findViewById(R.id.manhualian_lay);
        RelativeLayout huihua_ai_lay = activity.findViewById(R.id.huihua_ai_lay);
        RelativeLayout koutu_lay = activity.findViewById(R.id.koutu_lay);
        RelativeLayout sumiao_lay = activity.findViewById(R.id.sumiao_lay);
        RelativeLayout img_gif_lay = activity.findViewById(R.id.img_gif_lay);
        RelativeLayout yixing_lay = activity.findViewById(R.id.yixing_lay);
        RelativeLayout shiguang_lay = activity.findViewById(R.id.shiguang_lay);
        RelativeLayout fax_edit_lay = activity.findViewById(R.id.fax_edit_lay);
        RelativeLayout biaoqing_edit_lay = activity.findViewById(R.id.biaoqing_edit_lay);

        ImageView iv_bianlao_view = activity.findViewById(R.id.iv_bianlao_view);
        ImageView iv_sex_view = activity.findViewById(R.id.iv_sex_view);
        ImageView iv_dong_view = activity.findViewById(R.id.iv_dong_view);
        ImageView iv_fax_view = activity.findViewById(R.id.iv_fax_view);
        ImageView iv_biaoqing_view = activity.findViewById(R.id.iv_biaoqing_view);

        // ImageUtil.loadImgGif plays animated mipmap previews into the five thumbnail views; these
        // views get no click listener of their own.
        ImageUtil.loadImgGif(activity, R.mipmap.tool_bianlaonianqing_suolvetu, iv_bianlao_view);
        ImageUtil.loadImgGif(activity, R.mipmap.tool_yixingdeziji_suolvetu, iv_sex_view);
        ImageUtil.loadImgGif(activity, R.mipmap.tool_zhaopiandongqilai_suolvetu, iv_dong_view);
        ImageUtil.loadImgGif(activity, R.mipmap.tool_zhinenghuanfaxing_suolvetu, iv_fax_view);
        ImageUtil.loadImgGif(activity, R.mipmap.tool_huanbiaoqing_suolvetu, iv_biaoqing_view);

        // All eighteen entries share one listener, which tells them apart by view id.
        cartoon_koutu_lay.setOnClickListener(click);
        xiufu_lay.setOnClickListener(click);
        koutu_lay.setOnClickListener(click);
        shangse_lay.setOnClickListener(click);
        huanfaxing_lay.setOnClickListener(click);
        diy_lay.setOnClickListener(click);
        zhengjian_zhao_lay.setOnClickListener(click);
        manhualian_lay.setOnClickListener(click);
        shouhui_lay.setOnClickListener(click);
        yishu_style_lay.setOnClickListener(click);
        cartoon_3d_lay.setOnClickListener(click);
        sumiao_lay.setOnClickListener(click);
        img_gif_lay.setOnClickListener(click);
        yixing_lay.setOnClickListener(click);
        shiguang_lay.setOnClickListener(click);
        fax_edit_lay.setOnClickListener(click);
        biaoqing_edit_lay.setOnClickListener(click);
        huihua_ai_lay.setOnClickListener(click);
    }
    /**
     * The field initializer runs when the fragment is constructed, so the listener already exists
     * when initView hands it out.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every branch except the cutout one goes through toIntent. An id that is not listed
            // matches no case, and nothing happens.
            switch (v.getId()){
                case R.id.cartoon_koutu_lay:
                    toIntent(ManhuaExamActivity.class);
                    break;
                case R.id.xiufu_lay://修复
                    toIntent(XiufuActivity.class);
                    break;
                case R.id.koutu_lay://抠图
                    // Only this entry needs a chosen image first, so it takes the longer path
                    // through toKouTu.
                    toKouTu();
                    break;
                case R.id.shangse_lay://上色
                   toIntent(ShangseActivity.class);
                    break;
                case R.id.huanfaxing_lay://换发型
                    toIntent(FaXingActivity.class);
                    break;
                case R.id.diy_lay://diy
                    toIntent(TiezhiTypeActivity.class);
                    break;
                case R.id.zhengjian_zhao_lay://证件照
                    toIntent(ZhengjianActivity.class);
                    break;
                case R.id.manhualian_lay:
                    toIntent(ManHuaActivity.class);
                    break;
                case R.id.shouhui_lay://手绘
                    toIntent(ShouhuiActivity.class);
                    break;
                case R.id.yishu_style_lay://艺术风格
                    toIntent(YishuStyleActivity.class);
                    break;
                case R.id.cartoon_3d_lay://3d
                    toIntent(ManHua3DActivity.class);
                    break;
                case R.id.sumiao_lay://素描
                    toIntent(SumiaoActivity.class);
                    break;
                case R.id.img_gif_lay://图片做动图
                    toIntent(ImageGifActivity.class);
                    break;
                case R.id.yixing_lay://异性
                    toIntent(SexActivity.class);
                    break;
                case R.id.shiguang_lay://时光
                    toIntent(OldExamActivity.class);
                    break;
                case R.id.fax_edit_lay://自动换发型
                    toIntent(AutofaxingActivity.class);
                    break;
                case R.id.biaoqing_edit_lay://自动做表情
                    toIntent(AutobiaoqingActivity.class);
                    break;
                case R.id.huihua_ai_lay://ai绘画
                    toIntent(AiModelActivity.class);
                    break;

            }
        }
    };

    private void toKouTu(){
        // A null or empty cached user id is treated as logged out. LoginActivity is then opened
        // through toIntent, so it also receives type=1, and the picker is not shown.
        String userid = SharePManager.getCachedUserid();
        if(TextUtils.isEmpty(userid)){
            toIntent(LoginActivity.class);
        }else {
            // The "pre_koutu" event is recorded for each logged-in tap, before the permission
            // outcome is known.
            TongJiUtil.clickMenu(activity, "pre_koutu");
            initPermission();
        }
    }
    /**
     * The granted check uses the read permission, and the request names it with the write permission;
     * the picker opens only after the request succeeds or the check passes.
     */
    private void initPermission() {
        // 未授予读取存储权限时先申请，否则直接选图
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    chooseImage();
                }

                @Override
                public void onFailed(boolean never) {
                    ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");
                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return;
        }else {
            chooseImage();
        }
    }

    private void chooseImage() {
        // The album is attached to this fragment, with the puzzle menu off and setCount(1) asking
        // for a single photo.
        EasyPhotos.createAlbum(this, false, false, GlideEngine.getInstance())
                .setPuzzleMenu(false)
                .setCount(1)
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        // Only the first returned photo's path is used. It goes to toNext, which
                        // checks the file before anything opens.
                        toNext(photos.get(0).path);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private void toNext(String imagePath){
        // The existence check stops the crop screen from opening on a returned path that does not
        // point to an existing file.
        File file = new File(imagePath);
        if(file.exists()){
            Intent intent = new Intent(activity, KoutuCropActivity.class);
            // The crop screen receives menu_type 0, is_person 1 and the chosen image path as
            // extras.
            intent.putExtra("menu_type", 0);
            intent.putExtra("is_person",1);
            intent.putExtra("image_path",imagePath);
            startActivity(intent);
        }else {
            ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
        }
    }

    /**
     * Each menu launch, and the login redirect, carries the extra type with value 1.
     */
    private void toIntent(Class toClass){
        Intent intent = new Intent(activity, toClass);
        intent.putExtra("type", 1);
        startActivity(intent);
    }
}
