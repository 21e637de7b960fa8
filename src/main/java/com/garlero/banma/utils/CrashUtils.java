/*
 * Catches uncaught exceptions across the app once init has installed the singleton as the default
 * handler. On a crash it shows a toast from a helper thread and logs the trace. It also gathers
 * version, OS, memory and stack details into a shared Properties map and reports that map to Umeng
 * as key=value lines. It then waits three seconds and kills the process. saveCrashInfoToFile
 * formats the same map into a timestamped file on external storage.
 */
package com.garlero.banma.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Application crash dog
 *
 */
public final class CrashUtils implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashUtils";

    private static final String CRASH_REPORTER_EXTENSION = ".crash";

    private static final String STACK_TRACE = "STACK_TRACE";

    private static final String VERSION_NAME = "VERSION_NAME";

    private static final String VERSION_CODE = "VERSION_CODE";

    private static final String CURRENT_TIME = "CURRENT_TIME";

    private static final String MEMORY_STATUS = "MEMORY_STATUS";

    /**
     * Singleton instance
     */
    private static CrashUtils sINSTANCE = null;

    /**
     * Context of application
     */
    private Context mContext;

    /**
     * collectCrashDeviceInfo fills this map, and both report writers read it. Each crash
     * overwrites earlier values under the same keys.
     */
    private Properties mDeviceCrashInfo = new Properties();

    private CrashUtils() {
    }

    /**
     * synchronized so that two concurrent first calls can't create two instances.
     */
    public synchronized static CrashUtils getInstance() {
        if (sINSTANCE == null) {
            sINSTANCE = new CrashUtils();
        }
        return sINSTANCE;
    }

    /**
     * Returns "No Exception" for null. Otherwise it returns the full printed stack trace, causes
     * included.
     */
    public static String getExceptionTrace(Throwable throwable) {
        String exception = "No Exception";
        if (throwable != null) {
            StringWriter stackWriter = new StringWriter();
            PrintWriter printer = new PrintWriter(stackWriter);

            throwable.printStackTrace(printer);

            exception = stackWriter.toString();
        }

        return exception;
    }

    /**
     * This must run before any crash so that mContext is set. It replaces the default handler for
     * every thread.
     */
    public void init(Context context) {
        mContext = context;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        LogUtils.e(TAG, "uncaughtException() [throwable][" + throwable.getMessage() + "]");
        // handleException returns true on every path, so the else branch always runs. The
        // three-second sleep gives the toast thread time to show before the process is killed.
        if (!handleException(throwable) ) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(thread, throwable);
        } else {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                LogUtils.e(TAG, e.getMessage());
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    private boolean handleException(Throwable throwable) {
        if (throwable == null) {
            // A null throwable counts as handled, with no toast and no report.
            return true;
        }

        new Thread() {
            @Override
            public void run() {
                // The toast is shown from a new thread, which needs its own Looper prepared and
                // looping before it can post the toast.
                Looper.prepare();
                ToastUtils.getInstance(mContext).showToast("对不起,程序出错了,请重试.");
                Looper.loop();
            }
        }.start();

        LogUtils.e(TAG, getExceptionTrace(throwable));
        // Collection has to come before the Umeng report, which reads the map that collection
        // fills.
        collectCrashDeviceInfo(mContext, throwable);

        sendErrorReportToUmeng();

        return true;
    }

    public void collectCrashDeviceInfo(Context ctx, Throwable throwable) {
        // The time part uses hyphens instead of colons.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        mDeviceCrashInfo.put(CURRENT_TIME, dateFormat.format(new Date()));
        try {
            PackageManager pm = ctx.getPackageManager();
            // If the package can't be found, only the version entries are skipped and the rest is
            // still collected.
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);

            if (pi != null) {
                mDeviceCrashInfo
                        .put(VERSION_NAME,
                                pi.versionName == null ? "No VersionName" : pi.versionName);
                mDeviceCrashInfo.put(VERSION_CODE, pi.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "Error while collect crash info");
        }

        mDeviceCrashInfo.put("VERSION.RELEASE",
                android.os.Build.VERSION.RELEASE);
        mDeviceCrashInfo.put("SDK", android.os.Build.VERSION.SDK_INT);

        // Memory figures come from MemoryTrackerUtils using mContext, not the ctx argument.
        mDeviceCrashInfo.put("MemoryStatus",
                MemoryTrackerUtils.getInstance(mContext).getMemoryInfo());

        mDeviceCrashInfo.put("RunningAppMemoryStatus",
                MemoryTrackerUtils.getInstance(mContext).getRunningAppProcessInfo());

        LogUtils.e(TAG, "[Memory Info][" + mDeviceCrashInfo.get("MemoryStatus").toString() + "]");
        LogUtils.e(TAG, "[Running Process Memory Info][" + mDeviceCrashInfo.get("RunningAppMemoryStatus").toString() + "]");

        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        // After the throwable's own trace, each cause in the chain is printed in turn into the
        // same text.
        Throwable cause = throwable.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        String result = writer.toString();
        printWriter.close();
        mDeviceCrashInfo.put(STACK_TRACE, result);
    }

    private void sendErrorReportToUmeng() {
        StringBuilder errorReport = new StringBuilder();
        // Entries come out in the Hashtable's iteration order, not in insertion order.
        Iterator<Map.Entry<Object, Object>> entryIterator = mDeviceCrashInfo.entrySet().iterator();
        while (entryIterator.hasNext()) {
            Map.Entry<Object, Object> entry = entryIterator.next();
            errorReport.append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
        }

        MobclickAgent.reportError(mContext, errorReport.toString());
        LogUtils.e(TAG, errorReport.toString());
    }

    /**
     * Uses the same key=value layout. The file path is built from the storage root, the package
     * name, the current time and the .crash suffix. null is returned if writing fails.
     */
    private String saveCrashInfoToFile() {
        StringBuilder errorReport = new StringBuilder();
        Iterator<Map.Entry<Object, Object>> entryIterator = mDeviceCrashInfo.entrySet().iterator();
        while (entryIterator.hasNext()) {
            Map.Entry<Object, Object> entry = entryIterator.next();
            errorReport.append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
        }

        try {
            File storageDir = Environment.getExternalStorageDirectory();
            StringBuilder fileName = new StringBuilder();
            fileName.append(storageDir).append("/").append(mContext.getPackageName()).append("/")
                    .append(new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date()))
                    .append(CRASH_REPORTER_EXTENSION);
            File file = new File(fileName.toString());
            // Missing parent directories are created as needed.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream trace = new FileOutputStream(file);
            trace.write(errorReport.toString().getBytes());
            trace.close();
            return file.getPath();
        } catch (Exception e) {
            LogUtils.e(TAG, "an error occured while writing sdcard file");
        }
        return null;
    }

}
