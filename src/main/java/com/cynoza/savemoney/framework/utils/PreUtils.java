/*
 * Reads and writes strings in one private SharedPreferences file through the application instance,
 * so it works from any class without a Context.
 */
package com.cynoza.savemoney.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynoza.savemoney.framework.base.FFApplication;

/**
 * 本地保存的键值（登录后的 otoken、name、phone）
 */
public class PreUtils {
    private static final String NAME = "config";

    private static SharedPreferences preferences() {
        // Needs FFApplication.onCreate to have run, since getInstance returns null before that.
        return FFApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public static void setString(String key, String value) {
        // apply writes to disk in the background; the new value can be read at once.
        preferences().edit().putString(key, value).apply();
    }
}
