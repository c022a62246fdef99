/*
 * Shares the app's web link to WeChat, either into a chat or onto the timeline, through a popup
 * that offers both targets. The constructor registers with the WeChat SDK using the wx_id string
 * resource. getPopupWindow stores the title and description and shows the popup. Its click
 * listener dismisses the popup, sets SharePManager's camera flag, then calls shareFriend or
 * shareCircle. Both share methods build the same webpage message with a 150x150 logo thumbnail and
 * fixed fallback text, and differ only in the scene they send to.
 */
package com.draravex.ciyuanlj.utils.baseutil;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draravex.ciyuanlj.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class ShareUtils {
    private Activity activity;
    /**
     * Created once in regToWx, and every sendReq goes through it.
     */
    private IWXAPI api;
    /**
     * Assigned only in getPopupWindow. The click listener dismisses it, so the listener must run
     * only after a popup has been shown.
     */
    PopupWindow popupWindow;
    /**
     * Set by getPopupWindow and read when a share is built. They keep the values from the last
     * popup call until it is called again.
     */
    private String titles;
    private String contents;

    public ShareUtils(Activity activity) {
        this.activity = activity;

        regToWx();
    }

    private void regToWx() {

        // The third argument asks the SDK to check the app signature. The same wx_id resource is
        // used for creating the API and for registering.
        api = WXAPIFactory.createWXAPI(activity, activity.getResources().getString(R.string.wx_id), true);

        // 将该app注册到微信
        api.registerApp(activity.getResources().getString(R.string.wx_id));
    }


    /**
     * shareFriend sends to chat using mTargetScenef, and shareCircle sends to the timeline using
     * mTargetScene.
     */
    private int mTargetScenef = SendMessageToWX.Req.WXSceneSession; //分享朋友
    private int mTargetScene = SendMessageToWX.Req.WXSceneTimeline;  //分享到朋友圈


    public void shareFriend() {
        final WXWebpageObject webpage = new WXWebpageObject();
        //分享的URL
        webpage.webpageUrl = activity.getResources().getString(R.string.share_url);

        final WXMediaMessage msg = new WXMediaMessage(webpage);
        //分享的标题
        if (TextUtils.isEmpty(titles)) {
            msg.title = "次元滤镜-多种滤镜 多种效果";
        } else {
            msg.title = titles;
        }

        //分享的描述
        if (TextUtils.isEmpty(contents)) {
            msg.description = "操作简单，功能强大的滤镜app,一键制作证件照，一键生成各种滤镜效果。";
        } else {
            msg.description = contents;
        }
        // The logo is decoded, scaled to 150x150, and the full-size original is recycled, since
        // only the scaled copy is needed for thumbData.
        Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_logo);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 150, 150, true);
        thumb.recycle();
        //转换成数组
        msg.thumbData = ShareBitUtil.bmpToByteArray(thumbBmp, true);

        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is "webpage" followed by the current milliseconds, which gives each
        // request a distinct id.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = mTargetScenef;
        api.sendReq(req);
    }


    public void shareCircle() {
        final WXWebpageObject webpage = new WXWebpageObject();
        //分享的URL
        webpage.webpageUrl = activity.getResources().getString(R.string.share_url);

        final WXMediaMessage msg = new WXMediaMessage(webpage);
        //分享的标题
        if (TextUtils.isEmpty(titles)) {
            msg.title = "次元滤镜-多种滤镜 多种效果";
        } else {
            msg.title = titles;
        }


        //分享的描述
        if (TextUtils.isEmpty(contents)) {
            msg.description = "操作简单，功能强大的滤镜app,一键制作证件照，一键生成各种滤镜效果。";
        } else {
            msg.description = contents;
        }
        Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_logo);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 150, 150, true);
        thumb.recycle();
        //转换成数组
        msg.thumbData = ShareBitUtil.bmpToByteArray(thumbBmp, true);

        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = mTargetScene;
        api.sendReq(req);
    }

    /**
     * A null type yields just the millisecond count as a string.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * Uses the activity parameter, not the field, for inflating and screen metrics. mainView is
     * inflated only to serve as the anchor for showAtLocation. The popup fills the screen width
     * and its height is set to the screen height in pixels.
     */
    public void getPopupWindow(Activity activity, String title, String content) {
        titles = title;
        contents = content;
        View mainView = View.inflate(activity, R.layout.activity_home, null);
        View popupView = View.inflate(activity, R.layout.pop_share_lay, null);
        RelativeLayout dialog_lay = popupView.findViewById(R.id.dialog_lay);

        TextView share_friend_tv = popupView.findViewById(R.id.share_friend_tv);
        TextView share_ciycle_tv = popupView.findViewById(R.id.share_ciycle_tv);

        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        popupWindow.setTouchable(true);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;

        //弹窗高度设为屏幕高度
        popupWindow.setHeight(Math.round(screenHeight));
        popupWindow.setAnimationStyle(R.style.pop_shop_anim);

        popupWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);

        share_friend_tv.setOnClickListener(click);
        share_ciycle_tv.setOnClickListener(click);
        dialog_lay.setOnClickListener(click);
    }


    /**
     * One listener serves three views. dialog_lay is the full-screen backdrop, so a tap outside
     * the two buttons only dismisses the popup.
     */
    View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.share_friend_tv:
                    popupWindow.dismiss();
                    // The flag is written before shareFriend runs, so it is set even if the share
                    // request then fails.
                    SharePManager.setIS_OPEN_CAMERA(true);
                    shareFriend();

                    break;
                case R.id.share_ciycle_tv:
                    popupWindow.dismiss();
                    SharePManager.setIS_OPEN_CAMERA(true);
                    shareCircle();

                    break;
                case R.id.dialog_lay:
                    popupWindow.dismiss();
                    break;
            }
        }
    };

}
