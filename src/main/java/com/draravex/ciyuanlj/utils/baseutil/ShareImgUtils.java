/*
 * Shows a full-screen bottom popup offering two WeChat image-share targets, then sends the chosen
 * image through the WeChat SDK. getPopupWindow stores the title, description and image path in
 * fields and wires one shared click listener. That listener dismisses the popup, sets a camera
 * flag in SharePManager and calls shareFriend or shareCircle, which read those stored fields. The
 * constructor registers with the SDK, so api exists before any send, and getPopupWindow must run
 * first so imgUrl holds a real file path.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draravex.ciyuanlj.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class ShareImgUtils {
    private Activity activity;
    private IWXAPI api;
    /**
     * mTargetScenef is the chat-session scene used by shareFriend, while mTargetScene is the
     * timeline scene used by shareCircle.
     */
    private int mTargetScenef = SendMessageToWX.Req.WXSceneSession;
    private  int mTargetScene = SendMessageToWX.Req.WXSceneTimeline ;
    /**
     * Path of the image file to share; it stays empty until getPopupWindow sets it.
     */
    String imgUrl = "";
    PopupWindow popupWindow;
    /**
     * When titles or contents is null or empty, both share methods fall back to built-in default
     * text.
     */
    private String titles,contents;

    public ShareImgUtils(Activity activity) {
        this.activity = activity;
        regToWx();
    }
    /**
     * Creates the API handle and registers it using the same app id, read from the wx_id string
     * resource.
     */
    private void regToWx(){
        api = WXAPIFactory.createWXAPI(activity, activity.getResources().getString(R.string.wx_id), true);
        api.registerApp(activity.getResources().getString(R.string.wx_id));
    }

    /**
     * 分享到好友
     */
    public void shareFriend(){
        // The image object built from this decoded bitmap carries the shared picture, while a
        // separate thumbnail goes into thumbData.
        Bitmap bitmap1 = BitmapFactory.decodeFile(imgUrl);
        WXImageObject imgObj = new WXImageObject(bitmap1);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        if(TextUtils.isEmpty(titles))msg.title = "次元滤镜-多种滤镜 多种效果";
        else msg.title = titles;
        if(TextUtils.isEmpty(contents))msg.description = "操作简单，功能强大的滤镜app,一键制作证件照，一键生成各种滤镜效果。";
        else msg.description = contents;
        Bitmap bigbmp = bitmap1;
        // The thumbnail is always scaled to 180x180 whatever the aspect ratio, so a 1080x1920
        // image becomes a squashed square. The source bitmap is recycled only after both the image
        // object and the thumbnail have been made from it.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bigbmp, 180, 180, true);
        bigbmp.recycle();
        msg.thumbData = ShareBitUtil.bmpToByteArray(thumbBmp,true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is "img" followed by the current millisecond clock, so each request
        // gets a distinct tag.
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = mTargetScenef;
        // Targets the request at the WeChat openid cached in SharePManager.
        req.userOpenId = SharePManager.getCACHED_WX_OPPENID();
        api.sendReq(req);

    }

    /**
     * 分享到朋友圈
     */
    public void shareCircle(){
        // Same steps as shareFriend, except the request goes to the timeline scene.
        Bitmap bitmap1 = BitmapFactory.decodeFile(imgUrl);
        WXImageObject imgObj = new WXImageObject(bitmap1);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        if(TextUtils.isEmpty(titles))msg.title = "次元滤镜-多种滤镜 多种效果";
        else msg.title = titles;
        if(TextUtils.isEmpty(contents))msg.description = "操作简单，功能强大的滤镜app,一键制作证件照，一键生成各种滤镜效果。";
        else msg.description = contents;
        Bitmap bigbmp = bitmap1;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bigbmp, 180, 180, true);
        bigbmp.recycle();
        msg.thumbData = ShareBitUtil.bmpToByteArray(thumbBmp,true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = mTargetScene;
        req.userOpenId = SharePManager.getCACHED_WX_OPPENID();
        api.sendReq(req);
    }
    /**
     * A null type yields only the millisecond timestamp; otherwise the type is prefixed to it.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) :
                type + System.currentTimeMillis();
    }

    public void getPopupWindow( Activity activity,String _title,String _content , String _url) {
        titles = _title;
        imgUrl = _url;
        contents = _content;
        // root is a fresh inflation of the home layout, used only as the anchor view passed to
        // showAtLocation.
        View root = View.inflate(activity, R.layout.activity_home, null);

        final View view = View.inflate(activity, R.layout.pop_share_lay, null);

        RelativeLayout dialog_lay = (RelativeLayout) view.findViewById(R.id.dialog_lay);
        TextView share_friend_tv = (TextView) view.findViewById(R.id.share_friend_tv);
        TextView share_ciycle_tv =  (TextView) view.findViewById(R.id.share_ciycle_tv);

        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that, together with focusable and outside-touchable,
        // taps outside the popup and the back key can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int winHeight = dm.heightPixels;
        // Overrides the height with the display's pixel height, for example 1920 on a 1080x1920
        // screen.
        popupWindow.setHeight(Math.round(winHeight));
        popupWindow.setAnimationStyle(R.style.pop_shop_anim);
        popupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
        share_friend_tv.setOnClickListener(click);
        share_ciycle_tv.setOnClickListener(click);
        // dialog_lay is the backdrop, so tapping anywhere off the two buttons just closes the
        // popup.
        dialog_lay.setOnClickListener(click);
    }

    /**
     * Routes clicks by view id. Every branch dismisses the popup first, and both share branches
     * set IS_OPEN_CAMERA to true before sending.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_lay:
                    popupWindow.dismiss();
                    break;
                case R.id.share_friend_tv:
                    popupWindow.dismiss();
                    SharePManager.setIS_OPEN_CAMERA(true);
                    shareFriend();
                    break;
                case R.id.share_ciycle_tv:
                    popupWindow.dismiss();
                    SharePManager.setIS_OPEN_CAMERA(true);
                    shareCircle();
                    break;
            }
        }
    };

}
