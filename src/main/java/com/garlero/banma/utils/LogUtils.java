/*
 * Sends log messages either to android.util.Log or to a text file on external storage, chosen by
 * the DEBUG_MODE constant. Each level method switches on that constant. Each Throwable overload
 * reduces the exception to its localized message, or to toString when that is null, before calling
 * the String form. With DEBUG_MODE at 0 neither case matches, so the level methods do nothing;
 * WriteToFile still writes when it is called directly.
 */
package com.garlero.banma.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * 打印调试信息 打印任何级别的调试信息
 */
public class LogUtils {
    /**
     * The level methods don't use this tag; they log under the caller's tag.
     */
    private static final String TAG = "NGA";

    /**
     * 输出模式
     * <ul>
     * <li><b>DEBUG_MODE_ANDROID = 1;</b> 使用android.util.Log输出信息</li>
     * <li><b>DEBUG_MODE_FILE = 2;</b> 使用标准输出方式将调试信息输出到文件中，可以自定义</li>
     * </ul>
     */
    private static final int DEBUG_MODE_ANDROID = 1;

    /**
     * 使用标准输出方式将调试信息输出到文件中，可以自定义
     */
    private static final int DEBUG_MODE_FILE = 2;

    /**
     * 测试模式
     */
    private static final int DEBUG_MODE = 0;

    /**
     * 运行模式
     */
    private static final int RELEASE_MODE = 0;

    /**
     * 文件名称
     */
    private static final String LOG_FILE = Environment
            .getExternalStorageDirectory().toString() + "/nga.txt";

    /**
     * In Android mode, the tag gets a tab and the current time in milliseconds appended after it.
     * d, i and w instead put both in brackets before the message.
     */
    public static void v(String tag, String msg) {
        switch (DEBUG_MODE) {
            case DEBUG_MODE_ANDROID:
                Log.v(tag + "\t" + System.currentTimeMillis(), msg);
                break;
            case DEBUG_MODE_FILE:
                WriteToFile("[" + tag + "]\t" + msg + "\n");
                break;
            default:
                break;
        }
    }

    public static void v(String tag, Throwable tr) {
        String msg = tr.toString();
        if (tr.getLocalizedMessage() != null) {
            msg = tr.getLocalizedMessage();
        }
        v(tag, msg);
    }

    public static void d(String tag, String msg) {
        switch (DEBUG_MODE) {
            case DEBUG_MODE_ANDROID:
                Log.d("[" + System.currentTimeMillis() + "][" + tag + "]", msg);
                break;
            case DEBUG_MODE_FILE:
                WriteToFile("[" + tag + "]\t" + msg + "\n");
                break;
            default:
                break;
        }
    }

    public static void d(String tag, Throwable tr) {
        String msg = tr.toString();
        if (tr.getLocalizedMessage() != null) {
            msg = tr.getLocalizedMessage();
        }
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        switch (DEBUG_MODE) {
            case DEBUG_MODE_ANDROID:
                Log.i("[" + System.currentTimeMillis() + "][" + tag + "]", msg);
                break;
            case DEBUG_MODE_FILE:
                WriteToFile("[" + tag + "]\t" + msg + "\n");
                break;
            default:
                break;
        }
    }

    public static void i(String tag, Throwable tr) {
        String msg = tr.toString();
        if (tr.getLocalizedMessage() != null) {
            msg = tr.getLocalizedMessage();
        }
        i(tag, msg);
    }

    public static void w(String tag, String msg) {
        switch (DEBUG_MODE) {
            case DEBUG_MODE_ANDROID:
                Log.w("[" + System.currentTimeMillis() + "][" + tag + "]", msg);
                break;
            case DEBUG_MODE_FILE:
                WriteToFile("[" + tag + "]\t" + msg + "\n");
                break;
            default:
                break;
        }
    }

    public static void w(String tag, Throwable tr) {
        String msg = tr.toString();
        if (tr.getLocalizedMessage() != null) {
            msg = tr.getLocalizedMessage();
        }
        w(tag, msg);
    }

    /**
     * In Android mode, error logs keep the caller's tag unchanged and add no timestamp.
     */
    public static void e(String tag, String msg) {
        switch (DEBUG_MODE) {
            case DEBUG_MODE_ANDROID:
                Log.e(tag, msg);
                break;
            case DEBUG_MODE_FILE:
                WriteToFile("[" + tag + "]\t" + msg + "\n");
                break;
            default:
                break;
        }
    }

    public static void e(String tag, Throwable tr) {
        String msg = tr.toString();
        if (tr.getLocalizedMessage() != null) {
            msg = tr.getLocalizedMessage();
        }
        e(tag, msg);
    }

    /**
     * 将debug信息写到指定的路径
     */
    public static void WriteToFile(String content) {
        // Any failure to create or write the file is printed and swallowed, so callers never see
        // an exception from logging.
        try {
            File logFile = new File(LOG_FILE);
            // createNewFile only makes the file when it doesn't exist. The FileWriter then opens
            // it in append mode.
            if (!logFile.canWrite())
                logFile.createNewFile();
            FileWriter fileWriter = new FileWriter(LOG_FILE, true);
            // "hh" is the 12-hour clock with no AM/PM marker, so morning and evening entries show
            // the same hour.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());
            String strDate = sdf.format(curDate);
            // Each entry is the bracketed timestamp, then the content, then a tab. Content from
            // the level methods therefore ends with a newline followed by a tab.
            fileWriter.write("[" + strDate + "]" + content + "\t");
            fileWriter.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断当前是否处于调试模式
     */
    public static boolean isDebugMode() {
        // Returns false whatever DEBUG_MODE holds.
        return false;
    }
}
