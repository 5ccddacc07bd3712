/*
 * Fixed relative download folder ending in a slash, so a file name can be appended directly.
 */
package com.cynoza.savemoney.util;

public class FileUtils {

    /**
     * 下载目录，相对外部存储目录
     */
    public static String getFilePath() {
        return "savemoney/download/";
    }
}
