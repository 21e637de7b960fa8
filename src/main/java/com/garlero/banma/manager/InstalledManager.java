/*
 * Queries the package manager about installed apps. It can tell whether a package is present, list
 * the installed apps and packages that are not system ones, and give a package's version code. It
 * also launches an app by package name and asks the system to uninstall one, showing a toast when
 * either fails. A single instance holds the application context, and each list is rebuilt in full
 * on every call, with its field holding only the latest result.
 */
package com.garlero.banma.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.garlero.banma.activity.center.my.InstalledActivity;
import com.garlero.banma.manager.download.DownloadManager;
import com.garlero.banma.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc   : apk安装管理器
 * </pre>
 */
public class InstalledManager {
    private Context mContext;
    private ArrayList<ApplicationInfo> noSystemApps;
    private ArrayList<PackageInfo> noSystemPackages;
    private static InstalledManager instance;
    /**
     * Receives the application context from getInstance, so the singleton does not keep an
     * Activity alive.
     */
    private InstalledManager(Context context) {
        this.mContext = context;
    }

    public static InstalledManager getInstance(Context context) {
        if (instance == null) {
            // The outer null test skips the lock once the instance exists. The inner test stops
            // two threads that both saw null from creating two instances.
            synchronized (DownloadManager.class) {
                if (null == instance)
                    instance = new InstalledManager(context.getApplicationContext());
            }
        }
        return instance;
    }

    public static boolean isInstalled(Context context, String packageName) {
        boolean installed = false;
        PackageManager pm = context.getPackageManager();
        try {
            // getPackageInfo throws when the package is not installed, so reaching the next line
            // means it is present; any exception leaves the result false.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return installed;
    }

    public ArrayList<ApplicationInfo> getNoSystemApps() {
        // A fresh list is built on each call, so a list returned earlier is not changed by later
        // calls.
        noSystemApps = new ArrayList<ApplicationInfo>();
        noSystemApps.clear();
        List<ApplicationInfo> apps = mContext.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo applicationInfo : apps) {
            //非系统应用
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                noSystemApps.add(applicationInfo);
            }
        }
        return noSystemApps;
    }

    public ArrayList<PackageInfo> getNoSystemPackages() {
        noSystemPackages = new ArrayList<PackageInfo>();
        noSystemPackages.clear();
        List<PackageInfo> mAllPackages = mContext.getPackageManager()
                .getInstalledPackages(0);
        for (PackageInfo packageInfo : mAllPackages) {
            //非系统应用
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
               noSystemPackages.add(packageInfo);
            }
        }
        return noSystemPackages;
    }

    public void startAPK(String packagename){
        try {
            PackageManager packageManager = mContext.getPackageManager();
            // getLaunchIntentForPackage returns null for a package with no launch activity; any
            // exception from starting the app is caught and shown as a toast.
            Intent intent = packageManager.getLaunchIntentForPackage(packagename);
            mContext.startActivity(intent);
        }catch (Exception e){
            ToastUtils.getInstance(mContext).showToast("启动应用失败");
        }
    }

    public void deleteAPK(Activity activity,String packagename){
        try {
            Uri packageURI = Uri.parse("package:"+packagename);
            Intent intent = new Intent(Intent.ACTION_DELETE,packageURI);
            // The uninstall screen's result returns to this activity's onActivityResult under
            // InstalledActivity.REQUEST_CODE_DELETE_APK.
            activity.startActivityForResult(intent, InstalledActivity.REQUEST_CODE_DELETE_APK);
        }catch (Exception e){
            ToastUtils.getInstance(mContext).showToast("删除应用失败");
        }
    }


    /**
     * 获取内部应用的versionCode
     *
     * @param packageName 应用包名
     * @return int 未安装时为0
     */
    public int getVersionCode(String packageName) {
        // Only non-system packages are scanned, so a system app reports 0 just as a package that
        // is not installed does; the whole package list is fetched on every call.
        List<PackageInfo> packageInfoList = getNoSystemPackages();

        for (PackageInfo packageInfo : packageInfoList) {

            if (packageInfo.packageName.equals(packageName)) {

                return  packageInfo.versionCode;
            }
        }
        return 0;
    }

}
