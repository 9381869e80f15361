package com.mellevia.yaodian.yuanzhilindayaofang.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
    /**
     * 当前时间, formatted with the pattern, e.g. "yyyy-MM-dd HH:mm".
     */
    public static String getCurrentTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }
}
