/*
 * Formats the current local time as text and derives an age in years from a date string by
 * comparing year digits.
 */
package com.jalrevik.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    /**
     * This field is public and not final; getAge reads the first four characters of
     * getCurrentTime, so the pattern must keep starting with the year.
     */
    public static String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * A new SimpleDateFormat is built on each call, so no instance of that non-thread-safe class
     * is shared between callers.
     */
    public static String getCurrentTime(){
        // 获取当前时间
        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                TIME_FORMAT);
        // 时间转化成字符串
        return sDateFormat.format(new Date());
    }

    public static int getAge(String date){//格式：yyyy-MM-dd
        String currentDate = getCurrentTime();
        // Only the leading four-digit years are subtracted, so month and day never change the
        // result.
        int oldYear = Integer.valueOf(date.substring(0,4));
        int currentYear = Integer.valueOf(currentDate.substring(0,4));
        return currentYear - oldYear;
    }

    public static int getAge2(String date){//格式：yyyy-MM-dd
        return getAge(date);
    }
}
