package com.garlero.banma.activity.center.my;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.garlero.banma.R;
import com.garlero.banma.activity.HomeActivity;
import com.garlero.banma.activity.LoadingActivity;
import com.garlero.banma.base.network.Result;
import com.garlero.banma.manager.ActivityManager;
import com.garlero.banma.manager.InstalledManager;
import com.garlero.banma.manager.download.DownloadManager;
import com.garlero.banma.model.GameBean;
import com.garlero.banma.testing.Loop;
import com.garlero.banma.testing.TestServer;
import com.garlero.banma.utils.DoubleClickDefender;
import com.garlero.banma.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper of the "my games" screens: starts the app as the launcher does and follows the
 * screens it opens.
 */
final class MyGames {

    private MyGames() {
    }

    /**
     * The app's singletons of this area keep the context of the test that made them; each test
     * gets them afresh (the play history, the package scanner, the download manager and its
     * package receiver).
     */
    static void freshSingletons() {
        clear(PlayedHistoryHelper.class, "instance");
        clear(InstalledManager.class, "instance");
        clear(DownloadManager.class, "instance");
        // Screens of earlier tests, never destroyed, would still hear events and count as current.
        clear(EventBus.class, "defaultInstance");
        clear(ActivityManager.class, "mInstance");
        // Its toast, made in an earlier test, would not count as shown in this one.
        clear(ToastUtils.class, "INSTANCE");
        // As BanmaApplication.onCreate does.
        DownloadManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private static void clear(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Installs a launchable, non-system package, as a game or another app on the device. */
    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, filter);
    }

    /** Launcher -> splash -> home, then a tap on the Mine tab; returns the home screen. */
    static HomeActivity startOnMineTab() {
        HomeActivity home = startHome();
        click(home, R.id.personal_button);
        return home;
    }

    /** Launcher -> splash -> home; returns the home screen. */
    static HomeActivity startHome() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LoadingActivity.class);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return next(loading, HomeActivity.class);
    }

    /** Taps a view of a screen, as a user who didn't just tap another, and lets the main looper run. */
    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    static void click(View view) {
        DoubleClickDefender.resetLastClickTime();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the screen that {@code from} started last, checking that it is of the given class. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A game as the server describes it (game/details). */
    static GameBean game(int id) {
        Result<GameBean> result = new Gson().fromJson(TestServer.post("game/details", "", "game_id", String.valueOf(id)),
                new TypeToken<Result<GameBean>>() {
                }.getType());
        return result.getResult();
    }

    /** Runs the main looper a short while, for checks that nothing more arrives. */
    static void settle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until the view with that id shows the text. */
    static void waitText(Activity activity, int id, String text) {
        Loop.until(() -> text.equals(((android.widget.TextView) activity.findViewById(id)).getText().toString()));
    }
}
