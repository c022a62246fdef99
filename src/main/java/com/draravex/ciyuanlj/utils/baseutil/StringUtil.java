/*
 * Independent static helpers for truncating, joining, grouping digits with commas, detecting
 * Chinese characters, copying to the clipboard and turning null into an empty string.
 */
package com.draravex.ciyuanlj.utils.baseutil;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {


    /**
     * Returns the first num characters, for example ("abcdef", 3) gives "abc". Null or empty input
     * gives "", and a negative num makes substring throw.
     */
    public static String jieQu(String text, int num) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        if (text.length() > num) {
            return text.substring(0, num);
        } else {
            return text;
        }
    }

    /**
     * 将列表元素用指定分隔符拼接成字符串
     *
     */
    public static String listToStringId(List<String> list, String separator) {
        // For example [a, b, c] with "," gives "a,b,c", and an empty list gives "". The separator
        // is added only between elements.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i));
            if (i < list.size() - 1) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    /**
     * 数字有逗号隔开
     *
     */
    public static String separatorStr(int num) {
        // For example 1234567 gives "1,234,567", using the default locale's grouping symbol.
        DecimalFormat df = new DecimalFormat();
        String style = "#,###";     //定义要显示的数字的格式
        df.applyPattern(style);     //将格式应用于格式化器
        return df.format(num);
    }


    // 判断字符串是否含有中文的方法，这个方法是用来判断单个字符串的
    public static boolean isContainChinese(String str) {

        // Returns true if any single character lies in the CJK range U+4E00–U+9FA5. A null str
        // throws.
        Pattern p = Pattern.compile("[\u4E00-\u9FA5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

    public static void copyStr(Activity activity, String str) {
        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(str);

    }


    /**
     * Maps both null and "" to "", so the result is never null.
     */
    public static String toVoidNull(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return str;

    }


}
