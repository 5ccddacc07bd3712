/*
 * Static helpers that build relative time labels and read the app's version name.
 */
package com.cynoza.savemoney.framework.refresh.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Utils {

    /**
     * 把 "yyyy-MM-dd HH:mm:ss" 换成 刚刚 / N分钟前 / N小时前 / N天前，30 天以上显示日期；无法解析时原样返回
     */
    public static String calculateTime(String createTime) {
        if (createTime == null) {
            return null;
        }
        long time;
        try {
            time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(createTime).getTime();
        } catch (ParseException e) {
            return createTime;
        }
        // Whole minutes elapsed, truncated; a time in the future gives a negative count and lands
        // in the first branch.
        long minutes = (System.currentTimeMillis() - time) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 60 * 24) {
            // Example: 150 minutes gives 2 hours; 3000 minutes falls to the next branch as 2 days.
            return minutes / 60 + "小时前";
        } else if (minutes < 60 * 24 * 30) {
            return minutes / (60 * 24) + "天前";
        }
        // Keeps the first ten characters, which is the yyyy-MM-dd part for input in the expected
        // form.
        return createTime.substring(0, 10);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any lookup failure gives an empty string instead of an exception.
            return "";
        }
    }
}
