/*
 * Reads string values from the app's private "config" preferences file. The tests store the
 * session cookie there under "cookie".
 */
package com.mellevia.yaodian.yuanzhilindayaofang.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读取
 */
public class PrefUtils {
    public static final String PREF_NAME = "config";

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }
}
