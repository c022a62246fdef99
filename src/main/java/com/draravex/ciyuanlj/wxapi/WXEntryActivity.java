package com.draravex.ciyuanlj.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.draravex.ciyuanlj.utils.baseutil.ToastHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * WeChat hands its answers to this screen. A login answer carries a one-time code, which is
 * exchanged at WeChat's sign-in service for the user's profile (nickname, headimgurl, openid,
 * unionid); the profile is cached for LoginActivity.onResume and the screen closes. The system
 * property ciyuanlj.server, when set, replaces WeChat's host as for every other request.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private final OkHttpClient client = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!WXAPIFactory.createWXAPI(this, getString(R.string.wx_id), true).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            getUserInfo(((SendAuth.Resp) resp).code);
        } else {
            finish();
        }
    }

    private void getUserInfo(final String code) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject token = get("sns/oauth2/access_token", "appid", getString(R.string.wx_id),
                            "secret", getString(R.string.wx_secret), "code", code, "grant_type", "authorization_code");
                    JSONObject info = get("sns/userinfo", "access_token", token.getString("access_token"),
                            "openid", token.getString("openid"));
                    SharePManager.setCACHED_WX_INFO(info.toString());
                } catch (Exception e) {
                    ToastHelper.showCenterToast("微信登录失败");
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }).start();
    }

    /** GETs a sign-in service path; an answer carrying errcode is a failure. */
    private JSONObject get(String path, String... params) throws Exception {
        String server = System.getProperty("ciyuanlj.server");
        HttpUrl.Builder url = HttpUrl.get(server != null && !server.isEmpty() ? server : "https://api.weixin.qq.com/")
                .newBuilder().addPathSegments(path);
        for (int i = 0; i < params.length; i += 2) {
            url.addQueryParameter(params[i], params[i + 1]);
        }
        JSONObject json = new JSONObject(client.newCall(new Request.Builder().url(url.build()).build()).execute().body().string());
        if (json.has("errcode")) {
            throw new Exception(json.getString("errmsg"));
        }
        return json;
    }
}
