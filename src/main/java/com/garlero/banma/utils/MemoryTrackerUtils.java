/*
 * Reports device and process memory as text for logging. Total memory is read from the first line
 * of /proc/meminfo in kB. Available memory and each process's Dalvik private dirty pages come from
 * ActivityManager. A lazily created singleton keeps the application context and the
 * ActivityManager, and getMemoryInfo and getRunningAppProcessInfo join the single readers into one
 * string.
 */
package com.garlero.banma.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class MemoryTrackerUtils {

    /**
     * Tag for the per-field log lines written by getTotalMemory.
     */
    static final String TAG = MemoryTrackerUtils.class.getSimpleName();

    /**
     * The application context is kept, so the long-lived singleton does not hold on to the
     * Activity that first asked for it.
     */
    private final Context mContext;

    private ActivityManager mActivityManager;
    /**
     * Built on the first getInstance call. Later calls return it and ignore their context
     * argument.
     */
    static MemoryTrackerUtils instance;

    private MemoryTrackerUtils(Context context) {
        mContext = context.getApplicationContext();

        mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops a second
     * thread that also saw null from building another one.
     */
    public static MemoryTrackerUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (MemoryTrackerUtils.class) {
                if (instance == null) {
                    instance = new MemoryTrackerUtils(context);
                }
            }
        }
        return instance;
    }

    /**
     * 获得手机的内存
     * 返回手机内存信息的字符串
     *
     * @return
     */
    public String getMemoryInfo() {
        StringBuffer sbMemInfo = new StringBuffer();

        // Total memory is kB divided by 1024 in integer math, so 1031288 kB prints as 1007 MB.
        // Available memory arrives already formatted with its own unit.
        sbMemInfo.append("TotalMemory: ").append(getTotalMemory() / 1024).append(" MB")
                .append(" Available Memory: ").append(getSystemAvailableMemory())
                .append(" CurrentAppUsingMemory: ").append(getCurrentAppUsingMemorySize());

        return sbMemInfo.toString();
    }

    /**
     * 获得手机的总内存
     * 以kB为单位
     *
     * @return
     */
    public long getTotalMemory() {
        // Kernel memory summary; its first line holds the MemTotal value.
        String memInfoPath = "/proc/meminfo";
        String memInfoByLine;
        String[] memInfoFields;
        long totalMemory = 0;

        try {
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);


            // 读取Meminfo内存信息的第一行内容
            //MemTotal:        1031288 kB
            memInfoByLine = bufferedReader.readLine();

            // Splitting on runs of whitespace turns "MemTotal:        1031288 kB" into
            // ["MemTotal:", "1031288", "kB"], so index 1 holds the number.
            memInfoFields = memInfoByLine.split("\\s+");

            //以空白为分割不同的参数值
            for (String num : memInfoFields) {
                // Logs the whole line next to each field at error level on every call.
                LogUtils.e(TAG, memInfoByLine + ": " + num + "\t");
            }

            //返回的单位为kB
            totalMemory = Integer.valueOf(memInfoFields[1]).intValue();

            bufferedReader.close();
        } catch (IOException e) {
        }

        // Stays 0 when reading throws an IOException, because the catch swallows it.
        return totalMemory;
    }

    /**
     * 获取系统全部可用内存大小
     * 返回格式化后的文本
     *
     * @return
     */
    public String getSystemAvailableMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

        // Fills mi in place; availMem is in bytes.
        mActivityManager.getMemoryInfo(mi);

        // Turns the byte count into short text with a unit, such as MB or GB.
        return Formatter.formatFileSize(mContext, mi.availMem);
    }

    /**
     * 获取当前应用程序占用的内存大小
     * 以M为单位
     *
     * @return
     */
    public String getCurrentAppUsingMemorySize() {
        int pid = android.os.Process.myPid();
        int[] pids = new int[]{pid};

        // Passes only this process's pid, so index 0 of the returned array is this process.
        Debug.MemoryInfo[] memoryInfo = mActivityManager.getProcessMemoryInfo(pids);
        /**Dalvik堆的私有脏页大小，以kB为单位*/
        int memorySize = memoryInfo[0].dalvikPrivateDirty;

        StringBuffer sbMemInfo = new StringBuffer();

        // dalvikPrivateDirty is in kB, and the division truncates to whole MB, so 3000 kB shows as
        // 2 MB.
        sbMemInfo.append(" memorySize:").append(memorySize / 1024)
                .append(" MB").append(" pid:").append(pid);

        return sbMemInfo.toString();
    }

    /**
     * 获得所有正在运行的进程信息
     * @return
     */
    public String getRunningAppProcessInfo() {
        StringBuffer sbInfo = new StringBuffer();

        sbInfo.append("\n").append("Total Memory: ").append(getTotalMemory()/1024).append(" MB")
            .append("\n");

        //当前正在运行的进程
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessesList = mActivityManager.getRunningAppProcesses();
        // Queries each running process on its own with a one-element pid array and applies the
        // same kB-to-MB truncation.
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcessesList) {
            //进程ID
            int pid = runningAppProcessInfo.pid;
            //用户ID
            int uid = runningAppProcessInfo.uid;
            String processName = runningAppProcessInfo.processName;
            int[] pids = new int[] {pid};
            Debug.MemoryInfo[] memoryInfo = mActivityManager.getProcessMemoryInfo(pids);
            int memorySize = memoryInfo[0].dalvikPrivateDirty;

            sbInfo.append("processName:").append(processName).append(" pid").append(pid)
            .append(" uid").append(uid)
            .append(" Using memorySize")
            .append(memorySize / 1024).append(" MB").append("\n");

        }
        return sbInfo.toString();
    }
}
