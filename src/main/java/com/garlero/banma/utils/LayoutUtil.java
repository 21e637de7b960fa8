/*
 * Converts dp and sp to whole pixels by display density; adding 0.5 before truncating rounds, so
 * 10dp at density 1.5 gives 15.
 */
package com.garlero.banma.utils;

import android.content.Context;

/**
 * 尺寸转换
 */
public class LayoutUtil {

    /**
     * dp to px, rounded.
     */
    public static int getPixelByDIP(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * sp to px, rounded.
     */
    public static int getPixelBySP(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
