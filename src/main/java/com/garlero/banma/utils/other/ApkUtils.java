/*
 * Static helpers around the package manager: checking whether a package is installed, finding an
 * installed package's base APK path, reading the package name or label from an APK file that need
 * not be installed, and launching the system installer on a file. The methods share no state; each
 * asks the given Context's PackageManager. Failures are swallowed: lookups print the stack trace
 * and return false, an empty string or null, and installApk logs and returns when the path is
 * empty.
 */
package com.garlero.banma.utils.other;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * APK操作相关的类
 *
 */
public class ApkUtils {

    /**
     * 检测包是否安装
     *
     * @param context  上下文
     * @param packname 包名
     * @return 是否安装
     */
    public static boolean isInstalled(Context context, String packname) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed; that,
        // like any other exception here, becomes false. The returned info is discarded.
        PackageManager mgr = context.getPackageManager();
        try {
            mgr.getPackageInfo(packname, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取安装包的真实安装路径
     *
     * @param context     上下文
     * @param packageName 包名
     * @return 安装包的路径 --apk
     **/

    public static String getSourceApkPath(Context context, String packageName) {
        // Null and empty names return the same empty string as an unknown package, so callers
        // can't tell these cases apart.
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            return applicationInfo.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 安装APK
     *
     * @param apkPath APK安装路径
     */
    public static void installApk(Context context, String apkPath) {
        // The message is a string resource looked up by name through Constants.getResString, and
        // no installer is started.
        if (TextUtils.isEmpty(apkPath)) {
            Log.i(Constants.LOG_TAG, Constants.getResString(context, "install_fail_apk_patch_error"));
            return;
        }



        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判读版本是否在7.0以上
            // The callers pass a non-Activity context, so the installer needs a new task.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            if (apkPath.startsWith("file://")) {
                apkPath = apkPath.substring("file://".length());
            }
            // The file is handed over as a content URI under this FileProvider authority, which
            // has to match a provider declared for the app; the read-grant flag set above lets the
            // installer open it.
            Uri apkUri = FileProvider.getUriForFile(context, "com.garlero.banma.fileprovider", new File(apkPath));
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
            // setFlags replaces rather than adds, so each branch sets its whole flag set.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);

    }

    /**
     * 根据APK地址提取出包名
     *
     * @param context     application context.
     * @param apkFilepath apk file path.
     * @return app package name.
     */
    public static String getPackageNameFromAPK(Context context, String apkFilepath) {
        // 根据apk路径，获得PackageInfo，PackageInfo对象包含apk包的全部信息
        try {
            Log.i(Constants.LOG_TAG, "getPackageNameFromAPK() apkFilepath:  " + apkFilepath);
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = null;
            // On 7.0 and above the archive is parsed once, with GET_ACTIVITIES.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                packageInfo = packageManager.getPackageArchiveInfo(apkFilepath, PackageManager.GET_ACTIVITIES);
            } else {
                // Below 7.0 parsing is retried with fewer flags each time it returns null.
                packageInfo = packageManager.getPackageArchiveInfo(apkFilepath, PackageManager.GET_ACTIVITIES);
                if (packageInfo == null) {
                    packageInfo = packageManager.getPackageArchiveInfo(apkFilepath, PackageManager.GET_SERVICES);
                }
                if (packageInfo == null) {
                    packageInfo = packageManager.getPackageArchiveInfo(apkFilepath, 0);
                }
            }
            if (packageInfo == null) // don't understand this apk.
            {
                return null;
            }

            // An empty package name is returned as null, the same as an unparsable archive or any
            // exception thrown while parsing.
            String packageName = packageInfo.applicationInfo.packageName;
            Log.i(apkFilepath, "getPackageFromAPK APKpath:" + apkFilepath + ", packageName:" + packageName);
            return (packageName != null && packageName.length() > 0) ? packageName : null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the display label of an APK file, parsing it with the same flag sequence as
     * getPackageNameFromAPK; null when the archive can't be parsed, the label is empty, or any
     * step throws.
     */
    public static String getApplicationName(Context context, String apkFilepath) {
        // 根据apk路径，获得PackageInfo，PackageInfo对象包含apk包的全部信息
        try {
            Log.i(Constants.LOG_TAG, "getPackageNameFromAPK() apkFilepath:  " + apkFilepath);
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                packageInfo = packageManager.getPackageArchiveInfo(apkFilepath, PackageManager.GET_ACTIVITIES);
            } else {
                packageInfo = packageManager.getPackageArchiveInfo(apkFilepath, PackageManager.GET_ACTIVITIES);
                if (packageInfo == null) {
                    packageInfo = packageManager.getPackageArchiveInfo(apkFilepath, PackageManager.GET_SERVICES);
                }
                if (packageInfo == null) {
                    packageInfo = packageManager.getPackageArchiveInfo(apkFilepath, 0);
                }
            }
            if (packageInfo == null) // don't understand this apk.
            {
                return null;
            }

            ApplicationInfo appInfo = packageInfo.applicationInfo;
            // Pointing both source paths at the archive lets the package manager load the label
            // resource from that file.
            appInfo.sourceDir = apkFilepath;
            appInfo.publicSourceDir = apkFilepath;
            // The label is cast to String, so a label of another CharSequence type throws here and
            // ends in null.
            String applicationName = (String) packageManager.getApplicationLabel(appInfo);
            return (applicationName != null && applicationName.length() > 0) ? applicationName : null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
