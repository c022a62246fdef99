/*
 * Drives the app's home screen: a grid of feature tiles and themed shortcut panels that each open
 * a feature screen, a left drawer with the cached account and membership state, customer-service
 * chat, sharing, an in-app update download and an exit confirmation. One shared click listener
 * routes the panels, drawer rows and dialog buttons by view id; the grid uses its own item
 * listener keyed on each entry's type. When a user id is cached, creation and every resume ask the
 * server for membership data and store it in SharePManager, and setDrawInfo reads that store when
 * the drawer opens. Creation also requests version data; a non-null reply stores the download URL,
 * arms isDown and shows a non-cancelable dialog whose progress text starts the download. The
 * downloaded file is installed only if it exists and its package name and signatures match the
 * running app.
 */
package com.draravex.ciyuanlj.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.actmenu.FaXingActivity;
import com.draravex.ciyuanlj.actmenu.ManHua3DActivity;
import com.draravex.ciyuanlj.actmenu.ManHuaActivity;
import com.draravex.ciyuanlj.actmenu.OldExamActivity;
import com.draravex.ciyuanlj.actmenu.SexActivity;
import com.draravex.ciyuanlj.actmenu.ShouhuiActivity;
import com.draravex.ciyuanlj.actmenu.SumiaoActivity;
import com.draravex.ciyuanlj.actmenu.YishuStyleActivity;
import com.draravex.ciyuanlj.actmenu.ZhengjianActivity;
import com.draravex.ciyuanlj.adapter.SyMenuAdapter;
import com.draravex.ciyuanlj.base.BaseActivity;
import com.draravex.ciyuanlj.base.MyApp;
import com.draravex.ciyuanlj.base.MyFileProvider;
import com.draravex.ciyuanlj.bean.ToolBean;
import com.draravex.ciyuanlj.bean.UpdateBean;
import com.draravex.ciyuanlj.bean.VipBean;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;
import com.draravex.ciyuanlj.utils.baseutil.LogUtil;
import com.draravex.ciyuanlj.utils.baseutil.RandomUntil;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.draravex.ciyuanlj.utils.baseutil.ShareUtils;
import com.draravex.ciyuanlj.utils.baseutil.ToastHelper;
import com.draravex.ciyuanlj.utils.download.DownloadAppUtil;
import com.draravex.ciyuanlj.utils.download.DownloadListener;
import com.draravex.ciyuanlj.utils.imageutil.ImageUtil;
import com.draravex.ciyuanlj.utils.netutil.ErrorBean;
import com.draravex.ciyuanlj.utils.netutil.RetrofitManagers;
import com.draravex.ciyuanlj.utils.netutil.RxManager;
import com.draravex.ciyuanlj.utils.netutil.RxObserverListener;
import com.draravex.ciyuanlj.utils.permission.PermissionUtil;
import com.draravex.ciyuanlj.view.MyGridView;
import com.draravex.ciyuanlj.view.RoundImageView;
import com.qiyukf.nimlib.sdk.RequestCallback;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity {

    LinearLayout diyLay;
    LinearLayout katong3dLay;
    LinearLayout shouhuiLay;
    LinearLayout yishuLay;
    LinearLayout sumiaoLay;
    LinearLayout katongLay;
    LinearLayout userInfoLay;
    LinearLayout moreSetLay;
    LinearLayout feedLay;
    LinearLayout kefuLay;
    LinearLayout shareLay;
    LinearLayout toVipLay;
    TextView tvNickName,tvVipType,tvWarn;
    ImageView ivTop,ivBottom,vipBiao;
    RoundImageView ivHead;
    ImageView ivMid;
    TextView openVipTv;
    MyGridView toolView;
    /**
     * Number of the current home theme, 1 to 5 once setBgStyle has run and 0 before that; the
     * middle banner click uses it to choose its destination.
     */
    private int midType;
    DrawerLayout dl_layout;
    private Activity activity;
    /**
     * Latest exit dialog, kept so the shared click listener can dismiss it from its two buttons.
     */
    Dialog dialogs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity=this;
        AppUtil.setBarTextColor(this, true);
        AppUtil.setStatusBarColor(activity, R.color.white);
        // initView must run first because setBgStyle writes into the views it looks up.
        initView();
        setBgStyle();
        // Membership is fetched only for a logged-in user; a logged-out user keeps the logged-out
        // drawer texts.
        if(!TextUtils.isEmpty(SharePManager.getCachedUserid())){
            getIsVip();
        }
        // Runs on every creation, so each new instance of this screen asks the server for version
        // data.
        setUpdate();
    }

    private void initView() {
        dl_layout= (DrawerLayout) findViewById(R.id.drawer_layout);
        userInfoLay= (LinearLayout) findViewById(R.id.user_info_lay);
        ivHead= (RoundImageView) findViewById(R.id.iv_head);
        tvNickName= (TextView) findViewById(R.id.nickname_tv);
        vipBiao= (ImageView) findViewById(R.id.vip_show_iv);
        tvVipType= (TextView) findViewById(R.id.vip_type_tv);
        toVipLay= (LinearLayout) findViewById(R.id.vip_kaitong_lay);
        tvWarn= (TextView) findViewById(R.id.vip_warn_tv);
        moreSetLay= (LinearLayout) findViewById(R.id.more_set_lay);
        feedLay= (LinearLayout) findViewById(R.id.feed_lay);
        kefuLay= (LinearLayout) findViewById(R.id.kefu_lay);
        shareLay= (LinearLayout) findViewById(R.id.share_lay);
        openVipTv= (TextView) findViewById(R.id.tv_open_vip);
        ImageView wodeIv= (ImageView) findViewById(R.id.wode_iv);
        ImageView huiyuanIv= (ImageView) findViewById(R.id.huiyuan_iv);
        katongLay= (LinearLayout) findViewById(R.id.katonglian_lay);
        diyLay= (LinearLayout) findViewById(R.id.diy_lay);
        katong3dLay= (LinearLayout) findViewById(R.id.katong_3d_lay);
        shouhuiLay= (LinearLayout) findViewById(R.id.shouhui_lay);
        yishuLay= (LinearLayout) findViewById(R.id.yishu_style_lay);
        sumiaoLay= (LinearLayout) findViewById(R.id.sumiao_lay);
        ivTop= (ImageView) findViewById(R.id.shouye_top_iv);
        ivBottom= (ImageView) findViewById(R.id.shouye_bottom_iv);
        ivMid= (ImageView) findViewById(R.id.shouye_mid_iv);
        toolView= (MyGridView) findViewById(R.id.tool_view);
        // Drawer rows, home panels and the two top icons share one listener that tells them apart
        // by view id.
        moreSetLay.setOnClickListener(click);
        wodeIv.setOnClickListener(click);
        feedLay.setOnClickListener(click);
        kefuLay.setOnClickListener(click);
        shareLay.setOnClickListener(click);
        toVipLay.setOnClickListener(click);
        userInfoLay.setOnClickListener(click);
        huiyuanIv.setOnClickListener(click);
        katongLay.setOnClickListener(click);
        diyLay.setOnClickListener(click);
        katong3dLay.setOnClickListener(click);
        shouhuiLay.setOnClickListener(click);
        yishuLay.setOnClickListener(click);
        sumiaoLay.setOnClickListener(click);
        // Fills the feature grid, which has its own item listener rather than the shared one.
        setViewData();
        ivMid.setOnClickListener(click);
    }
    /**
     * Builds the drawer from cached values only and makes no network call, so it shows whatever
     * getIsVip last stored. There are three states: no cached user id, cached VIP flag equal to 1
     * with its end date, and any other flag value shown as an ordinary user.
     */
    private void setDrawInfo() {
        if(TextUtils.isEmpty(SharePManager.getCachedUserid())){
            openVipTv.setText("立即开通");
            tvNickName.setText("点击登录");
            tvWarn.setText("您当前未开通会员");
            ivHead.setImageResource(R.mipmap.ic_head_img);
            vipBiao.setImageResource(R.mipmap.ic_wode_unvip);
            tvVipType.setText("普通用户");
        }else{
            ImageUtil.loadImg(activity,SharePManager.getCachedUserHead(),ivHead);
            tvNickName.setText(SharePManager.getCachedUsername());
            if (SharePManager.getCachedVip()==1){
                vipBiao.setImageResource(R.mipmap.ic_wode_vip);
                tvWarn.setText(SharePManager.getCACHED_VIP_END()+"到期");
                tvVipType.setText("VIP会员");
                openVipTv.setText("立即续费");
            }else{
                vipBiao.setImageResource(R.mipmap.ic_wode_unvip);
                openVipTv.setText("立即开通");
                tvWarn.setText("您当前未开通会员");
                tvVipType.setText("普通用户");
            }
        }
    }


    /**
     * Builds the eight fixed grid entries; the type field, not the list position, decides which
     * screen a tap opens, so reordering the list keeps each tile's destination.
     */
    private void setViewData(){
        ToolBean bean=new ToolBean();
        bean.setImage(R.mipmap.sumiaogif);
        bean.setImage_type(1);
        bean.setMenu_name("照片素描");
        bean.setType(1);

        ToolBean bean2=new ToolBean();
        bean2.setImage(R.mipmap.yixingself);
        bean2.setImage_type(1);
        bean2.setMenu_name("异性的自己");
        bean2.setType(2);

        ToolBean bean3=new ToolBean();
        bean3.setImage(R.mipmap.shouhuigif);
        bean3.setImage_type(1);
        bean3.setMenu_name("手绘风滤镜");
        bean3.setType(3);

        ToolBean bean4=new ToolBean();
        bean4.setImage(R.mipmap.zhengjian);
        bean4.setImage_type(1);
        bean4.setMenu_name("一键生成证件照");
        bean4.setType(4);

        // Types 3 and 5 differ in image and image_type, but both open ShouhuiActivity.
        ToolBean bean5=new ToolBean();
        bean5.setImage(R.mipmap.shouhui);
        bean5.setImage_type(2);
        bean5.setMenu_name("手绘风滤镜");
        bean5.setType(5);

        ToolBean bean6=new ToolBean();
        bean6.setImage(R.mipmap.huanfaxing);
        bean6.setImage_type(1);
        bean6.setMenu_name("智能换发型");
        bean6.setType(6);

        ToolBean beanyishu1=new ToolBean();
        beanyishu1.setImage(R.mipmap.yishu);
        beanyishu1.setImage_type(2);
        beanyishu1.setMenu_name("艺术风格照");
        beanyishu1.setType(7);

        ToolBean beanoy1=new ToolBean();
        beanoy1.setImage(R.mipmap.old_young);
        beanoy1.setImage_type(2);
        beanoy1.setMenu_name("变老变年轻");
        beanoy1.setType(8);

        List<ToolBean> viewData=new ArrayList<>();
        viewData.add(bean);
        viewData.add(bean2);
        viewData.add(bean3);
        viewData.add(bean4);
        viewData.add(bean5);
        viewData.add(bean6);
        viewData.add(beanyishu1);
        viewData.add(beanoy1);

        SyMenuAdapter adapter=new SyMenuAdapter(activity,viewData);
        toolView.setAdapter(adapter);
        toolView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A type outside 1 to 8 matches no branch, and the tap does nothing.
                if(viewData.get(position).getType()==1){
                    toIntent(SumiaoActivity.class);
                }else if(viewData.get(position).getType()==2){
                    toIntent(SexActivity.class);
                }else if(viewData.get(position).getType()==3){
                    toIntent(ShouhuiActivity.class);
                }else if(viewData.get(position).getType()==4){
                    toIntent(ZhengjianActivity.class);
                }else if(viewData.get(position).getType()==5){
                    toIntent(ShouhuiActivity.class);
                }else if(viewData.get(position).getType()==6){
                    toIntent(FaXingActivity.class);
                }else if(viewData.get(position).getType()==7){
                    toIntent(YishuStyleActivity.class);
                }else if(viewData.get(position).getType()==8){
                    toIntent(OldExamActivity.class);
                }
            }
        });
    }

    /**
     * Chooses a random theme and applies it to the status bar, the three banner images and all six
     * panel backgrounds. When the pick equals the current theme it is moved one step: current 3
     * with pick 3 becomes 4, and current 5 with pick 5 becomes 4.
     */
    private void setBgStyle() {
        int type=RandomUntil.getNum(1,6);
        if(midType==type){
            if(midType==5){
                type=midType-1;
            }else{
                type=midType+1;
            }
        }
        // Any value other than 1 to 4 falls through to theme 5 in the final branch.
        if(type==1){
            midType=1;
            AppUtil.setDrawable(activity,R.mipmap.shouye_bar_1);
            ivTop.setImageResource(R.mipmap.shouye_top_1);
            ivMid.setImageResource(R.mipmap.shouye_mid_1);
            ivBottom.setImageResource(R.mipmap.shouye_bottom_1);
            katongLay.setBackgroundResource(R.drawable.shouye1_cir8_solid);
            diyLay.setBackgroundResource(R.drawable.shouye1_cir8_solid);
            katong3dLay.setBackgroundResource(R.drawable.shouye1_cir8_solid);
            shouhuiLay.setBackgroundResource(R.drawable.shouye1_cir8_solid);
            yishuLay.setBackgroundResource(R.drawable.shouye1_cir8_solid);
            sumiaoLay.setBackgroundResource(R.drawable.shouye1_cir8_solid);
        }else if(type==2){
            midType=2;
            AppUtil.setDrawable(activity,R.mipmap.shouye_bar_2);
            ivTop.setImageResource(R.mipmap.shouye_top_2);
            ivMid.setImageResource(R.mipmap.shouye_mid_2);
            ivBottom.setImageResource(R.mipmap.shouye_bottom_2);
            katongLay.setBackgroundResource(R.drawable.shouye2_cir8_solid);
            diyLay.setBackgroundResource(R.drawable.shouye2_cir8_solid);
            katong3dLay.setBackgroundResource(R.drawable.shouye2_cir8_solid);
            shouhuiLay.setBackgroundResource(R.drawable.shouye2_cir8_solid);
            yishuLay.setBackgroundResource(R.drawable.shouye2_cir8_solid);
            sumiaoLay.setBackgroundResource(R.drawable.shouye2_cir8_solid);
        }else if(type==3){
            midType=3;
            AppUtil.setDrawable(activity,R.mipmap.shouye_bar_3);
            ivTop.setImageResource(R.mipmap.shouye_top_3);
            ivMid.setImageResource(R.mipmap.shouye_mid_3);
            ivBottom.setImageResource(R.mipmap.shouye_bottom_3);
            katongLay.setBackgroundResource(R.drawable.shouye3_cir8_solid);
            diyLay.setBackgroundResource(R.drawable.shouye3_cir8_solid);
            katong3dLay.setBackgroundResource(R.drawable.shouye3_cir8_solid);
            shouhuiLay.setBackgroundResource(R.drawable.shouye3_cir8_solid);
            yishuLay.setBackgroundResource(R.drawable.shouye3_cir8_solid);
            sumiaoLay.setBackgroundResource(R.drawable.shouye3_cir8_solid);
        }else if(type==4){
            midType=4;
            AppUtil.setDrawable(activity,R.mipmap.shouye_bar_4);
            ivTop.setImageResource(R.mipmap.shouye_top_4);
            ivMid.setImageResource(R.mipmap.shouye_mid_4);
            ivBottom.setImageResource(R.mipmap.shouye_bottom_4);
            katongLay.setBackgroundResource(R.drawable.shouye4_cir8_solid);
            diyLay.setBackgroundResource(R.drawable.shouye4_cir8_solid);
            katong3dLay.setBackgroundResource(R.drawable.shouye4_cir8_solid);
            shouhuiLay.setBackgroundResource(R.drawable.shouye4_cir8_solid);
            yishuLay.setBackgroundResource(R.drawable.shouye4_cir8_solid);
            sumiaoLay.setBackgroundResource(R.drawable.shouye4_cir8_solid);
        }else{
            midType=5;
            AppUtil.setDrawable(activity,R.mipmap.shouye_bar_5);
            ivTop.setImageResource(R.mipmap.shouye_top_5);
            ivMid.setImageResource(R.mipmap.shouye_mid_5);
            ivBottom.setImageResource(R.mipmap.shouye_bottom_5);
            katongLay.setBackgroundResource(R.drawable.shouye5_cir8_solid);
            diyLay.setBackgroundResource(R.drawable.shouye5_cir8_solid);
            katong3dLay.setBackgroundResource(R.drawable.shouye5_cir8_solid);
            shouhuiLay.setBackgroundResource(R.drawable.shouye5_cir8_solid);
            yishuLay.setBackgroundResource(R.drawable.shouye5_cir8_solid);
            sumiaoLay.setBackgroundResource(R.drawable.shouye5_cir8_solid);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The theme is redrawn on resume only when AppUtil.isDismiss reports true, and only once
        // the views exist.
        if(AppUtil.isDismiss(activity)){
            if(sumiaoLay!=null){
                setBgStyle();
            }
        }
        // Repeating the membership fetch on each resume lets the drawer pick up later changes the
        // next time it is opened.
        if(!TextUtils.isEmpty(SharePManager.getCachedUserid())){
            getIsVip();
        }
    }

    /**
     * Single listener for the home panels, drawer rows, the update dialog's progress text and the
     * exit dialog's buttons. Drawer actions that leave the screen close the drawer so it is shut
     * when the user comes back.
     */
    View.OnClickListener click=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.katonglian_lay://卡通化2d
                    toIntent(ManHuaActivity.class);
                    break;
                case R.id.katong_3d_lay://卡通化3d
                    toIntent(ManHua3DActivity.class);
                    break;
                case R.id.shouhui_lay://手绘
                    toIntent(ShouhuiActivity.class);
                    break;
                case R.id.yishu_style_lay://艺术风格照
                    toIntent(YishuStyleActivity.class);
                    break;
                case R.id.sumiao_lay://手绘素描
                    toIntent(SumiaoActivity.class);
                    break;
                case R.id.diy_lay://贴纸
                    toIntent(TiezhiTypeActivity.class);
                    break;
                case R.id.more_set_lay://更多设置
                    toIntent(SetActivity.class);
                    // The drawer is closed after the new screen is started, so it is already
                    // closed when this screen returns.
                    dl_layout.closeDrawers();
                    break;
                case R.id.feed_lay://意见反馈
                    if(TextUtils.isEmpty(SharePManager.getCachedUserid())){
                        toIntent(LoginActivity.class);
                    }else{
                        toIntent(FeedActivity.class);
                    }
                    dl_layout.closeDrawers();
                    break;
                case R.id.kefu_lay://客服
                    toKefuService();
                    dl_layout.closeDrawers();
                    break;
                case R.id.share_lay://分享
                    ShareUtils shareUtils=new ShareUtils(activity);
                    shareUtils.getPopupWindow(activity,"次元滤镜-多种滤镜 多种效果","操作简单，功能强大的滤镜app,一键制作证件照，一键生成各种滤镜效果。");
                    break;
                case R.id.wode_iv://我的
                    // The drawer contents are refreshed from the cache just before the drawer
                    // opens.
                    setDrawInfo();
                    dl_layout.openDrawer(Gravity.LEFT);
                    break;
                case R.id.huiyuan_iv:
                case R.id.vip_kaitong_lay:
                    if(TextUtils.isEmpty(SharePManager.getCachedUserid())){
                        toIntent(LoginActivity.class);
                    }else{
                        toIntent(VipActivity.class);
                    }
                   dl_layout.closeDrawers();
                   break;
                // A logged-in user tapping the profile row gets no action, and the drawer stays
                // open.
                case R.id.user_info_lay:
                    if(TextUtils.isEmpty(SharePManager.getCachedUserid())){
                        toIntent(LoginActivity.class);
                        dl_layout.closeDrawers();
                    }
                    break;
                case R.id.shouye_mid_iv://首页广告图
                    // The banner leads to the feature matching the theme shown; with midType still
                    // 0 no branch matches.
                    if(midType==1){
                        toIntent(ManHua3DActivity.class);
                    }else if(midType==2){
                        toIntent(YishuStyleActivity.class);
                    }else if(midType==3){
                        toIntent(ShouhuiActivity.class);
                    }else if(midType==4){
                        toIntent(TiezhiTypeActivity.class);
                    }else if(midType==5){
                        toIntent(ManHuaActivity.class);
                    }
                    break;
                case R.id.update_progress_info://下载apk
                    // requestDown clears isDown before the download begins, so further taps while
                    // it runs do nothing.
                    if(isDown){
                        requestDown();
                    }
                    break;
                case R.id.exit_user_app:
                    // The dialog is dismissed before finishing, and System.exit then ends the
                    // process instead of leaving it in the background.
                    dialogs.dismiss();
                    finish();
                    System.exit(0);
                    break;
                case R.id.know_user_app:
                    dialogs.dismiss();
                    break;
            }
        }
    };



    /**
     * 七鱼客服
     */
    private String name="";//昵称
    /**
     * name, phone, email and pic are overwritten by tokefu each time before being sent, so these
     * starting values never reach the chat.
     */
    private String phone="";//手机号
    private String email="";//邮箱
    private String pic = "https://avatar.example/head/132";//头像
    /**
     * Chat requires a login and an already granted READ_PHONE_STATE permission; the permission is
     * only checked here, never requested, so without it the user sees a toast.
     */
    private void toKefuService() {
        if(TextUtils.isEmpty(SharePManager.getCachedUserid())){
            toIntent(LoginActivity.class);
        }else{
            if(isAllow()){
                tokefu();
            }else{
                ToastHelper.showCenterToast("未授予获取设备信息权限，无法使用该功能");
            }

        }
    }

    /**
     * Returns true only for PERMISSION_GRANTED; denied and any other result give false.
     */
    private boolean isAllow() {
        int checkSelfPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
        if (checkSelfPermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Sends the user's profile to the chat SDK and opens chat only after that call succeeds;
     * onFailed and onException do nothing, so a failed call leaves the user on this screen.
     */
    private void tokefu() {
        email=getString(R.string.app_name)+"_android";
        name=SharePManager.getCachedUsername();
        // The mobile_phone field is given the cached username.
        phone=name;
        pic=SharePManager.getCachedUserHead();
        //设置用户信息接口
        YSFUserInfo userInfo = new YSFUserInfo();
        // The cached user id is the required identity; the rest is built as a JSON array string by
        // plain concatenation of the cached values.
        userInfo.userId = SharePManager.getCachedUserid();//用户ID必填
        //以下为选填字段
        userInfo.data = "[{\"key\":\"real_name\",\"value\":\""+ name +"\"}," +
                "{\"key\":\"mobile_phone\",\"value\":\""+ phone +"\"}," +
                "{\"key\":\"email\",\"value\":\""+ email +"\"}," +
                "{\"key\":\"avatar\",\"value\":\""+ pic +"\"}" +
                "]";
        Unicorn.setUserInfo(userInfo, new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                startKeFu();
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
    }

    /**
     * Opens the SDK's chat screen with a fixed title and a ConsultSource built from three constant
     * strings.
     */
    private void startKeFu() {
        Unicorn.openServiceActivity(activity,
                "在线咨询",
                new ConsultSource("main_five", "我的", "customg")
        );
    }

    /**
     * Starts the target screen with no extras and does not finish this one, so back returns here.
     */
    private void toIntent(Class jumpClass){
        Intent intent=new Intent(activity, jumpClass);
        startActivity(intent);
    }

    /**
     * Checks write-storage permission before downloading. If it is missing, PermissionUtil asks
     * for it and the download starts from onSucceed; a refusal shows a toast and leaves isDown
     * set, so a later tap asks again. Both paths clear isDown before calling downloadFile, so one
     * armed flag starts one download.
     */
    private void requestDown() {
        int checkWriteSelfPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (checkWriteSelfPermission != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    ToastHelper.showCenterToast("授权相关权限成功");
                    if(isDown){
                        isDown=false;
                        downloadFile();
                    }
                }
                @Override
                public void onFailed(boolean never) {
                    ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            ToastHelper.showCenterToast("已授权相关权限");
            if(isDown){
                isDown=false;
                downloadFile();
            }
        }

    }

    /**
     * Update_URL and isDown are set together by a successful version reply, and saveFileName is
     * worked out when this activity object is created, giving the path update() installs from.
     */
    private String Update_URL;
    /** 表示是否可以开始下载 */
    private boolean isDown;
    // 安装包保存路径
    private String saveFileName= MyApp.getContext().getExternalFilesDir(null)+"/download"+"/update.apk";

    /**
     * 开始下载apk数据
     * Downloadfile下载类
     */
    private void downloadFile() {
        // Every callback is passed to the UI thread because each one either touches dialog views
        // or shows a toast.
        DownloadAppUtil download = new DownloadAppUtil("update");
        download.downloadFile(Update_URL, new DownloadListener() {
            @Override
            public void onStart() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onProgress(final int currentLength) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // mProgress and mPro belong to the update dialog; the download can only be
                        // started from that dialog's progress text, so showUpdateTan has already
                        // set them.
                        mProgress.setProgress(currentLength);
                        // The value is shown as a percentage; above 50 the text turns white,
                        // otherwise it uses the blue tint, so 73 gives a white "73%" and 50 a blue
                        // "50%".
                        if(currentLength>50){
                            mPro.setTextColor(Color.parseColor("#ffffff"));
                        }else{
                            mPro.setTextColor(Color.parseColor("#4E5EEB"));
                        }
                        mPro.setText(currentLength + "%");
                    }
                });
            }

            @Override
            public void onFinish(String localPath) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The localPath argument is not used; update() reads the fixed
                        // saveFileName path.
                        update();
                    }
                });
            }

            @Override
            public void onFailure(final String erroInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed download arms isDown again, so a tap on the progress text
                        // retries it.
                        isDown=true;
                        ToastHelper.showCenterToast(erroInfo);
                    }
                });
            }
        });

    }


    /** 安装apk*/
    private void update() {
        // Installation stops, with only a log line, when the file is missing or fails the signer
        // check.
        File apkFile = new File(saveFileName);
        if (!apkFile.exists()){
            LogUtil.log("数据错误");
            return;
        }
        if (!isSameSigner(apkFile)){
            LogUtil.log("数据错误");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = MyFileProvider.getUriForFile(
                    activity,
                    getString(R.string.file_name),
                    new File(MyApp.getContext().getExternalFilesDir(
                            null)+"/download/","update.apk"));
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            LogUtil.log("数据不更新");
            install.setDataAndType(contentUri, "application/vnd.android.package-archive");
            startActivity(install);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + apkFile.toString()),
                    "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }

    /**
     * Reads the archive's package info with its signatures. It returns false when the file cannot
     * be parsed, has no signatures or names a different package. Otherwise it compares the running
     * app's signature array with Arrays.equals, so the count, order and content must all match. An
     * unknown own package name also gives false.
     */
    private boolean isSameSigner(File apkFile) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo self = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return self.signatures != null && Arrays.equals(self.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 版本更新*/
    private void setUpdate(){
        // The app's own version string from resources is sent under the "versions" key.
        Map<String, String> map = new HashMap<>();
        map.put("versions",getString(R.string.update_version));
        getVersionData(map);
    }

    /**
     * Sets the base URL on the shared RetrofitManagers instance before building the request, so
     * the request service uses that host.
     */
    private void getVersionData(Map<String, String> map) {
        RxManager manager=new RxManager();
        RetrofitManagers instance = RetrofitManagers.getInstance();
        instance.setHEADER_URL("https://api.filterapp.example/app/");
        manager.addObserver(instance.doRequest(instance.getRequestService().getUpdateUrl(map),new RxObserverListener<UpdateBean>() {
            @Override
            public void onSuccess(UpdateBean bean) {
                // A null reply is ignored; otherwise the download URL is stored and isDown is
                // armed before the dialog appears, so a tap on its progress text can start the
                // download.
                if(bean!=null){
                    Update_URL=bean.getDownload_url();
                    isDown=true;
                    // The dialog is shown only when AppUtil.isDismiss reports true for this
                    // activity.
                    if(AppUtil.isDismiss(activity)){
                        showUpdateTan(bean.getMsg());
                    }
                }
            }
            // Error statuses are ignored, so a failed check shows nothing and leaves isDown false.
            @Override
            public void onStatus(ErrorBean mErrBean) {
            }
        }));
    }

    private ProgressBar mProgress;
    private TextView mPro;
    private TextView updateTitle;

    /**
     * Each call inflates a fresh dialog and replaces mProgress, mPro and updateTitle, the views
     * the download callbacks write into.
     */
    private void showUpdateTan(String msg){
        Dialog dialog = new Dialog(activity, R.style.Dialog);
        View view=View.inflate(activity,R.layout.dialog_update_lay,null);
        mProgress= (ProgressBar) view.findViewById(R.id.update_progress);
        mPro= (TextView) view.findViewById(R.id.update_progress_info);
        updateTitle=(TextView) view.findViewById(R.id.update_title);
        TextView updateInfo=(TextView) view.findViewById(R.id.update_info);
        // With an empty message the title is hidden and the info text is left as the layout has
        // it.
        if(TextUtils.isEmpty(msg)){
            updateTitle.setVisibility(View.GONE);
        }else{
            updateTitle.setText("软件更新"+getString(R.string.app_version));
            updateInfo.setText(msg);
        }
        mPro.setOnClickListener(click);
        // The dialog is not cancelable, so back and outside taps do not dismiss it.
        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Back never finishes this screen directly; super is not called, and the exit dialog decides
     * instead.
     */
    @Override
    public void onBackPressed() {
        showExit();
    }

    private void showExit(){
        // Each back press builds a new dialog and replaces the dialogs field, so the buttons
        // dismiss the most recent one.
        dialogs = new Dialog(activity, R.style.Dialog);
        View view=View.inflate(activity,R.layout.dialog_exit_lay,null);
        TextView exitApp=(TextView) view.findViewById(R.id.exit_user_app);
        TextView knowApp=(TextView) view.findViewById(R.id.know_user_app);
        exitApp.setOnClickListener(click);
        knowApp.setOnClickListener(click);
        // Non-cancelable, so it closes only through its two buttons.
        dialogs.setCancelable(false);
        dialogs.setContentView(view);
        dialogs.show();
    }

    /**
     * Sends the cached user id and the app version, then on success stores the membership flag,
     * end date and membership type in SharePManager. The open drawer is not redrawn here, so the
     * new values appear the next time the drawer opens.
     */
    private void getIsVip() {
        Map<String, String> map2 = new HashMap<>();
        map2.put("id_user",SharePManager.getCachedUserid());
        map2.put("versions",getString(R.string.update_version));
        LogUtil.log(map2.toString());
        RxManager manager=new RxManager();
        RetrofitManagers instance = RetrofitManagers.getInstance();
        instance.setHEADER_URL("https://api.filterapp.example/app/");
        manager.addObserver(instance.doRequest(instance.getRequestService().isVip(map2),new RxObserverListener<VipBean>() {
            @Override
            public void onSuccess(VipBean bean) {
                // A null reply and any error status leave the cached membership values unchanged.
                if(bean!=null){
                  SharePManager.setCachedVip(bean.getIs_member());
                  SharePManager.setCACHED_VIP_END(bean.getTime_to());
                  SharePManager.setCACHED_VIP_TYPE(bean.getMember_type());
                }
            }
            @Override
            public void onStatus(ErrorBean mErrBean) {

            }
        }));
    }
}
