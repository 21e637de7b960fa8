/*
 * Holds the fixed values that make up the Authorization header: the app id and key, the scheme
 * prefix, the header and field names in Key, and the separators in Mark. It also holds helpers
 * that build the User-Agent string from the app version and the device.
 */
package com.garlero.banma.base.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.garlero.banma.utils.LogUtils;

/**
 * 网络认证参数工具
 */
public final class AppParams {

    /** App ID */
    public static final String APP_ID = "YOUR_APP_ID";
    /** App api key */
    public static final String APP_KEY = "YOUR_APP_KEY";

    /** app api specific */
    public static final String APP_API_SPECIFIC = "PWRDAA0.1";

    /**
     * The trailing space separates it from the version name that getUserAgent appends.
     */
    private static final String USER_AGENT = "gamestore App Android ";

    public final class Key {
        /** 请求header数据编解码方式 */
        public static final String ACCEPT_ENCODING = "Accept-Encoding";

        /** 用户代理 */
        public static final String USER_AGENT = "User-Agent";

        /** 用户认证 */
        public static final String AUTHORIZATION = "Authorization";

        /** app id */
        public static final String APP_ID = "app_id";

        /** app token */
        public static final String APP_TOKEN = "app_token";

        /** app sign */
        public static final String APP_SIGN = "app_sign";

        /** app expires */
        public static final String APP_EXPIRES = "app_expires";
    }

    public final class Mark {
        public static final String EQUAL = "=";
        public static final String AND = "&";
        public static final String SPACE = " ";
    }

    public static final String getUserAgent(Context context) {
        // For version 2.1 the result is gamestore App Android 2.1(MODEL;MANUFACTURER;RELEASE) with
        // a trailing space; a missing version prints as null.
        return USER_AGENT + getAppVersionName(context)
                + "(" + Build.MODEL + ";" + Build.MANUFACTURER + ";" + Build.VERSION.RELEASE + ") ";
    }

    public static String getAppVersionName(Context context) {
        // Stays null if the package manager cannot find this app's own package; the error is only
        // logged.
        String appVersionName = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("getVersion", e);
        }
        return appVersionName;
    }

}
