package com.garlero.banma.testing;

import com.garlero.banma.manager.ActivityManager;
import com.garlero.banma.upgrade.UpgradeManager;
import com.garlero.banma.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

/**
 * Static state of the app that outlives a test in this JVM (the app's classes stay loaded from one
 * test to the next), put back as a fresh process has it.
 */
public final class AppState {

    private AppState() {
    }

    /**
     * Forgets the screens of earlier tests, which are never destroyed: they would still hear events
     * (and answer them with server calls) and count as the current screen.
     */
    public static void freshScreens() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(ActivityManager.class, "mInstance", null);
    }

    /**
     * Clears the upgrade check's "running" flag: a home screen sets it when it starts its check,
     * and only the check's service, which tests run only when they mean to, clears it.
     */
    public static void upgradeCheckStopped() {
        ReflectionHelpers.setStaticField(UpgradeManager.class, "IS_RUNNING", false);
    }

    /** Drops the shared toast helper: its toast, made in an earlier test, would not count as shown in this one. */
    public static void freshToasts() {
        ReflectionHelpers.setStaticField(ToastUtils.class, "INSTANCE", null);
    }
}
