/*
 * Reports whether the device runs API level 21 (Lollipop) or newer.
 */
package com.garlero.banma.utils.other;

import android.os.Build;

/**
 * 系统版本判断
 */
public class OsVersionUtils {

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
