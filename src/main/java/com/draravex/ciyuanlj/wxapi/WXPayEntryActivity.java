/*
 * Receives the callback intent that the WeChat SDK routes to this activity and hands it to the
 * SDK, which calls back into onReq or onResp. Only a pay response is recorded: its error code
 * becomes one of three fixed strings, cached under the group "payciyuan" and key "payrescy". Every
 * path closes the activity, so it never stays on screen.
 */
package com.draravex.ciyuanlj.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.draravex.ciyuanlj.utils.baseutil.CacheShare;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat opens this after a payment: the outcome is stored where VipActivity reads it on resume.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent returns false when the SDK cannot read the intent; neither callback then
        // runs, so the screen is closed here instead of staying open and empty.
        if (!WXAPIFactory.createWXAPI(this, SharePManager.getWX_APP_ID()).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // ERR_OK and ERR_USER_CANCEL get their own values. Any other code, such as a general
            // error or a failed send, is stored as "fail".
            String result = resp.errCode == BaseResp.ErrCode.ERR_OK ? "succesful"
                    : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "cancle" : "fail";
            CacheShare.putValue(this, "payciyuan", "payrescy", result);
        }
        // Runs for every response type; a non-pay response closes the screen without writing to
        // the cache.
        finish();
    }
}
