/*
 * Deletes the SDK log file from the public Downloads directory. The file is named after
 * GlobalConfig.logName, or "log.log" when that is empty. Every exception, such as a storage or
 * permission failure, is swallowed.
 */
package com.lannorio.sdk.base.integration;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class LogFileCleaner {

    /**
     * 1024 × 1024 = 1,048,576 bytes.
     */
    static long maxLogSize = 1024 * 1024;// 日志文件大小上限

    /**
     * 删除log文件
     */
    public static void deleteLogFile() {

        try {
            // 拼接文件路径
            String path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            // 拼接文件
            String logFileName = "log.log";
            if (!TextUtils.isEmpty(GlobalConfig.getInstance().logName)) {
                logFileName = GlobalConfig.getInstance().logName + ".log";
            }
            File logFile = new File(path, logFileName);

            // 判断是否存在，存在便删除
            if (logFile.exists()) {
                logFile.delete();
            }
        } catch (Exception e) {
        }
    }
}
