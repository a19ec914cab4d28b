/*
 * Converts between Date values and date strings in several fixed patterns, shifts a date by one
 * day, compares two timestamps, and extracts single two-digit fields. Each method builds its own
 * SimpleDateFormat per call, so no formatter is shared between threads. All of them use the
 * device's default locale and time zone. Most methods catch failures, print the stack trace and
 * return null; the field getters at the end catch nothing.
 */
package com.platform.widget;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyDate {
    /**
     * 将Date转化为yyyy-MM-dd 格式的String
     *
     * @param dates
     * @return
     */
    public static String setDateFormat(Date dates) {
        // A null date makes format throw, and the broad catch turns that into a null return.
        String date = null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            date = formatter.format(dates);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Today's date as yyyy-MM-dd, taken from the clock at the moment of the call.
     */
    public static String setDateFormat3() {
        String date = null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            date = formatter.format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Same as setDateFormat3 but adds 24-hour time with seconds; HH yields 00 to 23.
     */
    public static String setDateFormat4() {
        String date = null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            date = formatter.format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 将Date转化为yyyy-MM-dd  HH:mm 格式的String
     *
     * @param dates
     * @return
     */
    public static String setDateFormat1(Date dates) {
        String date = null;
        try {
            // The pattern has two spaces between date and time, and both are copied into the
            // output as is.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
            date = formatter.format(dates);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 将yyyy-MM-dd 格式的String转化为yyyy.MM.dd 格式的String
     *
     * @param strDate
     * @return
     */
    public static String setDate4(String strDate) {
        String dateStr = null;
        try {
            // Empty or null input skips parsing and returns null. parse reads only a leading
            // match, so a longer string, such as one with a trailing time, still succeeds and the
            // time is dropped.
            if (!TextUtils.isEmpty(strDate)) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                Date date = formatter.parse(strDate);
                SimpleDateFormat forma = new SimpleDateFormat("yyyy.MM.dd");
                dateStr = forma.format(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateStr;
    }

    /**
     * 将yyyy-MM-dd 格式的String转化为yyyy-MM-dd HH:mm:ss 格式的String
     *
     * @param strDate
     * @return
     */
    public static String setDate7(String strDate) {
        String dateStr = null;
        try {
            if (!TextUtils.isEmpty(strDate)) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                Date date = formatter.parse(strDate);
                // Only the date part was parsed, so the time fields always come out as 00:00:00.
                SimpleDateFormat forma = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                dateStr = forma.format(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateStr;
    }
    /**
     * 将yyyy-MM-dd HH:mm:ss 格式的String转化为yyyy.MM.dd HH:mm格式的String
     *
     * @param strDate
     * @return
     */
    public static String setDate8(String strDate) {
        String dateStr = null;
        try {
            if (!TextUtils.isEmpty(strDate)){
                // Input must include seconds; a string with only hours and minutes fails to parse
                // and null is returned.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = formatter.parse(strDate);
                SimpleDateFormat forma = new SimpleDateFormat("yyyy.MM.dd HH:mm");
                dateStr = forma.format(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateStr;
    }
    /**
     * 将yyyy-MM-dd HH:mm:ss 格式的String转化为HH:mm格式的String
     *
     * @param strDate
     * @return
     */
    public static String setDate9(String strDate) {
        String dateStr = null;
        try {
            if (!TextUtils.isEmpty(strDate)){
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = formatter.parse(strDate);
                // E.g. an input ending in 09:05:30 yields 09:05; the date part is parsed but not
                // output.
                SimpleDateFormat forma = new SimpleDateFormat("HH:mm");
                dateStr = forma.format(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateStr;
    }
    /**
     * 将yyyy-MM-dd 格式的String转化为MM.dd 格式的String
     *
     * @param strDate
     * @return
     */
    public static String setDate6(String strDate) {
        String dateStr = null;
        try {
            if (!TextUtils.isEmpty(strDate)) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                Date date = formatter.parse(strDate);
                SimpleDateFormat forma = new SimpleDateFormat("MM.dd");
                dateStr = forma.format(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateStr;
    }

    /**
     * 获取yyyy-MM-dd 格式日期的后一天
     *
     * @param strDate
     * @return
     */
    public static String setDate5(String strDate) {
        String dateStr = null;
        try {
            if (!TextUtils.isEmpty(strDate)) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                Date date = formatter.parse(strDate);
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                // Calendar rolls over month and year, so the last day of a month becomes the first
                // of the next. The same yyyy-MM-dd formatter writes the result.
                c.add(Calendar.DAY_OF_MONTH, +1);
                Date tomorrow = c.getTime();
                dateStr = formatter.format(tomorrow);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateStr;
    }

    /**
     * 将Date转化为MM月dd日 格式的String
     * @param dates
     * @return
     */
    public static String setDateMMDD(Date dates) {
        String date = null;
        try {
            // Month and day stay zero-padded, so month 3 day 5 reads 03月05日.
            SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日");
            date = formatter.format(dates);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 将yyyy-MM-dd 格式的String转化为Date
     *
     * @param strDate
     * @return
     */
    public static Date setDate(String strDate) {
        Date date = null;
        try {
            // Only ParseException is caught; empty or null input returns null without parsing.
            if (!TextUtils.isEmpty(strDate)) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                date = formatter.parse(strDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 将MM-dd 格式的String转化为Date
     * @param strDate
     * @return
     */
    public static Date setDate1(String strDate) {
        Date date = null;
        try {
            // There is no empty check here. An empty string raises ParseException and gives null,
            // while null input raises NullPointerException, which this catch does not handle. With
            // no year in the pattern, the parsed Date falls in 1970.
            SimpleDateFormat formatter = new SimpleDateFormat("MM-dd");
            date = formatter.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 比较时间
     * @param str1 入住
     * @param str2 离店
     * @return
     */
    public static boolean isDateOneBigger1(String str1, String str2) {
        // Returns true only when both strings parse as yyyy-MM-dd HH:mm:ss, fall on the same
        // calendar day (compared through the date-only parse), and the second is no later than 32
        // hours after the first. Order within the day is not checked: for a first value at
        // 10:00:00, a second at 08:00:00 or 22:00:00 that day gives true, while any time on the
        // next day gives false. Empty input gives false, and a parse failure returns false at
        // once.
        boolean isBigger = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        Date dt1 = null;
        Date dt2 = null;
        Date dts1=null;
        Date dts2=null;
        Calendar ca = Calendar.getInstance();
        if (!TextUtils.isEmpty(str1) && !TextUtils.isEmpty(str2)) {
            try {
                dt1 = sdf.parse(str1);
                dts1 = sdf1.parse(str1);
                dt2 = sdf.parse(str2);
                dts2 = sdf1.parse(str2);
                ca.setTime(dt1);
                // Upper bound for the second timestamp: the first plus 32 hours.
                ca.add(Calendar.HOUR_OF_DAY, 32);
            } catch (ParseException e) {
                e.printStackTrace();
                return false;
            }
            if (dts1.getTime() == dts2.getTime() && dt2.getTime() <= ca.getTimeInMillis()) {
                isBigger = true;
            } else {
                isBigger = false;
            }
        }
        return isBigger;
    }

    /**
     * 获取秒
     * @param date
     * @return
     */
    public static String getSS(Date date) {
        // No try block, so a null date throws to the caller. Output is two digits, e.g. 7 seconds
        // gives 07.
        DateFormat day = new SimpleDateFormat("ss");
        return day.format(date);
    }
    /**
     * 获取分钟
     * @param date
     * @return
     */
    public static String getMM(Date date) {
        // Lowercase mm is minutes, not month; a time of 14:05 yields 05.
        DateFormat day = new SimpleDateFormat("mm");
        return day.format(date);
    }
    /**
     * 获取小时
     * @param date
     * @return
     */
    public static String getHH(Date date) {
        // HH is the 24-hour clock, so 2 p.m. yields 14.
        DateFormat day = new SimpleDateFormat("HH");
        return day.format(date);
    }
    /**
     * 获取天数
     * @param date
     * @return
     */
    public static String getDD(Date date) {
        // Day of month, zero-padded: the 3rd gives 03.
        DateFormat day = new SimpleDateFormat("dd");
        return day.format(date);
    }

}
