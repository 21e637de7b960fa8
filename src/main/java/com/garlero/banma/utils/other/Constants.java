/*
 * Shared constants for an upgrade flow: a preference file name and its keys, directory and suffix
 * names for downloaded APKs and patches, and a log tag, plus helpers that build file paths under
 * external storage and look up resources by name.
 */
package com.garlero.banma.utils.other;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Constants {

    public final static String PREFERENCE_UPGRADE_INFO = "cache_upgrade_info";

    public final static String UPGRADE_NEW_VERSION_NAME = "upgrade_new_version_name";
    public final static String UPGRADE_NEW_VERSION_APK_URL = "upgrade_apk_url";
    public final static String UPGRADE_NEW_VERSION_PATCH_URL = "upgrade_patch_url";
    public final static String UPGRADE_DESCRIPTION = "upgrade_description";
    public final static String UPGRADE_NEED_UPDATE = "upgrade_need_update";
    public final static String UPGRADE_FORCE_UPDATE = "upgrade_force_update";
    public final static String UPGRADE_EXTRA_DATA = "upgrade_extra_data";

    /**
     * Computed once, when the class is first loaded, from the external storage root plus a
     * trailing separator.
     */
    public final static String PATH = Environment.getExternalStorageDirectory() + File.separator;
    public final static String APK_DIR_NAME = "apk";
    public static final String LOG_TAG = "UpgradeHelper";
    public final static String APK_SUFFIX_NAME = ".apk";
    public final static String PATCH_DIR_NAME = "patch";
    public final static String PATCH_SUFFIX_NAME = ".patch";

    // 获取新版本的安装路径
    public static String getNewApkPath(String appDir, String newVersionName) {
        // Example: appDir "demo" and version "2.0" give PATH + "demo/apk/2.0.apk";
        // getUpdatePatchPath builds the same shape with the patch directory and suffix.
        return PATH + appDir + File.separator + APK_DIR_NAME + File.separator + newVersionName
                + APK_SUFFIX_NAME;
    }

    // 获取升级补丁的路径
    public static String getUpdatePatchPath(String appDir, String newVersionName) {
        return PATH + appDir + File.separator + PATCH_DIR_NAME + File.separator + newVersionName
                + PATCH_SUFFIX_NAME;
    }

    public static int getResId(Context context, String name, String defType) {
        // getIdentifier returns 0 when the app package has no resource of that name and type, and
        // getResString then fails in getString with Resources.NotFoundException.
        return context.getResources().getIdentifier(name, defType,
                context.getPackageName());
    }

    public static String getResString(Context context, String name) {
        return context.getResources().getString(
                getResId(context, name, "string"));
    }

}
