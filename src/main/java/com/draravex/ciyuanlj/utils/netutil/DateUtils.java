/*
 * Static helpers that format and parse dates with SimpleDateFormat in the default time zone and
 * locale, converting between date strings, millisecond timestamps and epoch-second values. Nine
 * formatters assign a new SimpleDateFormat to the shared static field on each call, while the
 * parsers, getOldDate and formatDate use local instances. Parse failures are printed, not thrown:
 * getTime gives null, getSysTime and dateToStamp give 0, and dateToWeek falls back to today's
 * weekday. getControlTime builds on getTime to compare a "yyyy-MM-dd HH:mm:ss" string with the
 * current clock.
 */
package com.draravex.ciyuanlj.utils.netutil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * Each of the nine formatters reassigns this before using it, so no method reads a value left
     * by another call.
     */
    private static SimpleDateFormat simpleDateFormat;


    /*
    * true 表示到了设定的时间
    * false ：表示没到设定时间
    *
    * */
    public static boolean getControlTime(String value){
        // Converts the string to epoch seconds as text. For example, a time ten seconds from now
        // gives a value ten larger than the clock reading below.
        String time = getTime(value);
        // Dividing by 1000 puts the clock in whole seconds, the same unit as getTime's ten-digit
        // string.
        long currentTimeMillis = System.currentTimeMillis()/1000;
        // If value does not match the pattern, getTime returns null and parseInt throws
        // NumberFormatException. An int holds epoch seconds only up to 2147483647.
        int toMinute = Integer.parseInt(time) ;
        // The comparison is strictly greater, so at exactly the given second the result is still
        // false.
        return currentTimeMillis>toMinute;

    }

    //获取日期  Hhmmss
    public static String getCurrentDateHhmmss() {
        Date date = new Date();
        simpleDateFormat = new SimpleDateFormat("HHmmss");
        return simpleDateFormat.format(date);
    }

    //获取日期  Yymmddhhmmss
    public static String getCurrentDateYymmddhhmmss() {
        Date date = new Date();
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(date);
    }


    //获取日期  MMddhhmmss
    public static String getCurrentDate() {
        Date date = new Date();
        simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
        return simpleDateFormat.format(date);
    }

    //获取后天日期
    public static String getCurrentDateYyyymmdd() {
        Calendar instance = Calendar.getInstance();
        // Calendar.add rolls over month and year ends, so two days after the last day of a month
        // lands in the next month.
        instance.add(Calendar.DAY_OF_MONTH ,2);
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(instance.getTime());
    }

    //将时间戳转为日期
    public static String getDateToStringYY_MM_DD(long time) {
        Date date = new Date(time);
        // "yy" keeps only the last two year digits, unlike the "yyyy" variant below. Input is in
        // milliseconds.
        simpleDateFormat = new SimpleDateFormat("yy-MM-dd");
        return simpleDateFormat.format(date);
    }

    //将时间戳转为日期
    public static String getDateToString_YY_MM_DD(long time) {
        Date date = new Date(time);
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(date);
    }

    //将时间戳转为日
    public static String getDateToStringYYYYMMDDHHMM(long time) {
        Date date = new Date(time);
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return simpleDateFormat.format(date);

    }

    //将时间戳转为详细日期
    public static String getDateToYMDHMS(long time) {
        Date date = new Date(time);
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(date);
    }


    //获取当前月份
    public static String getDateToMM() {
        Date date = new Date();
        simpleDateFormat = new SimpleDateFormat("MM");
        return simpleDateFormat.format(date);

    }

    /**
     * Parses in the default time zone and returns the leading ten digits of the millisecond value.
     * It returns null if the string does not parse.
     */
    public static String getTime(String user_time) {//将字符串转为时间戳
        String re_time = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date d;
        try {
            d = sdf.parse(user_time);
            long ll = d.getTime();;//时间戳转换成字符串
            // For a 13-digit millisecond value, keeping ten digits equals dividing by 1000, so
            // 1700000000123 becomes "1700000000". A value shorter than ten digits makes substring
            // throw StringIndexOutOfBoundsException, which the catch does not handle.
            re_time = String.valueOf(ll).substring(0,10);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return re_time;
    }

    /**
     * Same parse as getTime, but it keeps full milliseconds and returns 0 when the string does not
     * match.
     */
    public static long getSysTime(String user_time) {//将字符串转为时间戳
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long ll = 0;
        Date d;
        try {
            d = sdf.parse(user_time);
            ll = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ll;
    }

    /**<p>
     * (获取前几天等日期)
     *
     * @param beforeTime 相对今天的天数偏移
     *
     * @return 返回指定时间差
     * </p>
     */
    public static String getOldDate(int beforeTime){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String before_time = null;
        Date before_d = new Date();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(before_d);

        // The lenient Calendar normalizes an out-of-range day, so day 0 becomes the last day of
        // the previous month, and negative offsets move into the past.
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + beforeTime);

        try {
            before_d = sdf.parse(sdf.format(calendar.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
            before_d = null;
        }
        before_time = sdf.format(before_d);
        return before_time;
    }

    /**
     * Passes seconds, which formatDate multiplies back by 1000, so the millisecond remainder is
     * dropped before formatting.
     */
    public static String getToday(){
        return formatDate(System.currentTimeMillis()/1000, "yyyy-MM-dd");
    }
    /**
     * 将unix时间转换成指定格式的时间
     *
     * @param second  时间戳
     * @param pattern 时间格式
     * @return 格式化后的时间
     */
    public static String formatDate(long second, String pattern) {
        String ret = "";
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        try {
            Date date = new Date(second * 1000);
            ret = formatter.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**<p>
     * (日期转星期)
     *
     * @param time 当前时间
     *
     * @return 返回星期几
     * </p>
     */
    public static String dateToWeek(String time) {
        String Week = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String[] weekStrArray = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar cal = Calendar.getInstance();
        try {
            // If parsing fails, cal keeps the current time, so today's weekday is returned instead
            // of an error.
            cal.setTime(sdf.parse(time));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one indexes
        // weekStrArray from 0.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0){
            w = 0;
        }
        Week = weekStrArray[w];

        return Week;
    }

    /**<p>
     * (日期转换成时间戳)
     *
     * @param date 日期
     *
     * @return 返回时间戳
     * </p>
     */
    public static long dateToStamp(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        long ts = 0;
        try {
            Date date1 = sdf.parse(date);
            ts = date1.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ts;
    }
    //获取当前时间戳
    public static long currentTime(){
        return System.currentTimeMillis();}
    //获取30min之后的时间戳
    public static long timeToAdd() {
        // 30*60*1000 = 1,800,000 ms. The product fits in an int before it is widened and added to
        // the long clock value.
        return System.currentTimeMillis()+30*60*1000 ;
    }

}
