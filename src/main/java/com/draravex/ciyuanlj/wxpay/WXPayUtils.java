/*
 * Builds a WeChat app payment request on the device and hands it to the installed WeChat through
 * the SDK. The app id, merchant id and signing key are read from SharePManager. The six request
 * fields are signed with sign(), and the signature is set on the request before it is sent.
 */
package com.draravex.ciyuanlj.wxpay;

import com.draravex.ciyuanlj.base.MyApp;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs a WeChat app payment on the client (v2 MD5 sign) with the stored app id, merchant id and key.
 */
public class WXPayUtils {

    /**
     * The caller supplies the prepay id and the nonce; the remaining fields are filled in here.
     * The timestamp and the signature are recomputed on every call.
     */
    public void Pay(String prepayId, String nonceStr) {
        PayReq req = new PayReq();
        req.appId = SharePManager.getWX_APP_ID();
        req.partnerId = SharePManager.getWX_SHANGHU_ID();
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        // The timestamp is Unix time in whole seconds, e.g. 1700000000123 ms becomes "1700000000".
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // A fixed value. It is also part of the signed set, under the key "package".
        req.packageValue = "Sign=WXPay";

        // TreeMap keeps the keys in ascending order (appid, noncestr, package, partnerid,
        // prepayid, timestamp). sign() relies on that order and does not sort anything itself.
        Map<String, String> params = new TreeMap<>();
        params.put("appid", req.appId);
        params.put("noncestr", req.nonceStr);
        params.put("package", req.packageValue);
        params.put("partnerid", req.partnerId);
        params.put("prepayid", req.prepayId);
        params.put("timestamp", req.timeStamp);
        req.sign = sign(params, SharePManager.getWX_ZHIFU_KEY());

        IWXAPI api = WXAPIFactory.createWXAPI(MyApp.getContext(), req.appId);
        // The app id is registered with the SDK before the request is sent.
        api.registerApp(req.appId);
        api.sendReq(req);
    }

    /** Sorted non-empty k=v pairs joined by &, then &key=KEY, MD5, upper-case hex. */
    static String sign(Map<String, String> sortedParams, String key) {
        // Example: {appid=A, noncestr=, package=P} with key K builds "appid=A&package=P&key=K".
        // The empty noncestr is dropped. That string is digested.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sortedParams.entrySet()) {
            // Null and empty values are left out entirely; they do not appear as "k=".
            if (e.getValue() != null && !e.getValue().isEmpty()) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        sb.append("key=").append(key);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each of the 16 digest bytes becomes two upper-case hex digits, so the result is
                // always 32 characters.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this catch only turns the checked exception
            // into an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
