/*
 * Checks WXPayUtils.sign against a fixed signing case: six fields, one of them empty, signed with
 * a fixed key must give exactly the expected upper-case digest.
 */
package com.draravex.ciyuanlj.wxpay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Map;
import java.util.TreeMap;

public class WXPayUtilsTest {

    /** WeChat Pay's signing example: sorted non-empty fields, then the key, MD5 in upper case. */
    @Test
    public void signsTheSortedNonEmptyFieldsWithTheKey() {
        // The TreeMap keeps keys sorted, and the empty attach field must be left out of the signed
        // string.
        Map<String, String> fields = new TreeMap<>();
        fields.put("nonce_str", "ibuaiVcKdpRxkhJA");
        fields.put("mch_id", "10000100");
        fields.put("device_info", "1000");
        fields.put("body", "test");
        fields.put("attach", "");
        fields.put("appid", "wxd930ea5d5a258f4f");
        assertEquals("9A0A8659F005D6984697E2CA0A9CF3B7", WXPayUtils.sign(fields, "192006250b4c09247ec02edce69f6a2d"));
    }
}
