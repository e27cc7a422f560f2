package com.fentavik.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * True when both times parse with the pattern and the end comes after the begin.
     */
    public static boolean isTimeRangeValid(String begin, String end, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        try {
            Date beginDate = format.parse(begin);
            Date endDate = format.parse(end);
            return endDate.after(beginDate);
        } catch (ParseException e) {
            return false;
        }
    }
}
