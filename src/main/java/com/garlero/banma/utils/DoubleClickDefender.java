/*
 * Rejects a click that arrives within 500 ms of the last accepted one. Rejected clicks don't move
 * the reference time, and a gap of 0 ms counts as a new click.
 */
package com.garlero.banma.utils;

public class DoubleClickDefender {
    private static long lastClickTime;
    private static final String TAG = "DoubleClickDefender";

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Makes the next check accept the click.
     */
    public static void resetLastClickTime() {
        lastClickTime = 0;
    }
}
