/*
 * Builds the encrypted request string. The data is RSA-encrypted and wrapped in a JSONEntry with
 * the "APP" flag, the action name and an epoch-second timestamp. That entry is serialized with
 * fastjson, the timestamp is appended again, and the whole string is AES-encrypted. Any exception
 * yields an empty string.
 */
package com.draravex.ciyuanlj.utils.netutil;

import com.alibaba.fastjson.JSON;

public class EncryDataUtils {
    //得到加密后的信息 字符串:的方式
    public static String encryData(String lastData, String actionName) {
        try {

            //获得时间
            String dateStamp = "" + DateUtils.getTime(DateUtils.getCurrentDateYymmddhhmmss());
            //对原数据进行RSA加密
            String data = RSAUtils.encryptByPublicKey(lastData);
            //对加密后的信息进行AES加密
            String all = AESUtil.encryptData("AES_KEY_16_BYTES", JSON.toJSONString(new JSONEntry(data, "APP", actionName, dateStamp)) + dateStamp);
            //得到最后传输出去的string
            return all;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
