/*
 * Formats the current time or a millisecond timestamp with a caller-supplied pattern, renders a
 * millisecond duration as clock text, and parses colon-separated clock text back into
 * milliseconds. The two formatting helpers swallow pattern errors and return null, while the
 * parser reports every malformed input as IllegalArgumentException.
 */
package com.iflytek.lab.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;

public class DateTimeUtil {

    /**
     * 获取当前时间字串
     * 
     * @return 当前时间字串
     */
    public static String getCurrentTimeStr(String format) {
        String currentTimeStr = null;
        try {
            // Locale.CHINA fixes locale-dependent text such as month or weekday names regardless
            // of device locale; an invalid pattern throws here, so the method returns null.
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
            currentTimeStr = sdf.format(Calendar.getInstance().getTime());
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentTimeStr;
    }
    
    public static String getTimeStrAsFormat(String format, long mills) {
        String timeStr = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
            // The long is boxed, and SimpleDateFormat.format(Object) treats a Number as epoch
            // milliseconds.
            timeStr = sdf.format(mills);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeStr;
    }
    
    public static String stringForTime(int timeMs) {
        StringBuilder mFormatBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        
        // Integer division drops the sub-second remainder, and hours are not wrapped at 24:
        // 3725000 ms gives 3725 s, which is 1 h 2 min 5 s, so "1:02:05"; 65000 ms gives "01:05".
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : mFormatter
                .format("%02d:%02d", minutes, seconds).toString();
    }
    
    public static int timeStringToMills(String timeStr) {
        if (timeStr == null) {
            throw new IllegalArgumentException("timeStr format error, right format is hh:mm:ss");
        }
        // Each field is weighted by 60^(fields-i-1) seconds, so "1:02:05" gives
        // 3600000+120000+5000 = 3725000 ms and "90" alone gives 90000. Non-numeric or empty fields
        // fail parseInt and are rethrown as IllegalArgumentException.
        String[] timeEles = timeStr.split(":");
        if (timeEles.length > 3) {
            throw new IllegalArgumentException("timeStr format error, right format is hh:mm:ss");
        }
        try {
            int millisecond = 0;
            for (int i = 0; i < timeEles.length; i++) {
                String ele = timeEles[i];
                int intEle = Integer.parseInt(ele);
                millisecond += intEle * (Math.pow(60, timeEles.length - i - 1) * 1000);
            }
            return millisecond;
        } catch (Exception e) {
            throw new IllegalArgumentException("timeStr format error, right format is hh:mm:ss");
        }
    }

}
