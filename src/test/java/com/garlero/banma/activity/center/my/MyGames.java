package com.garlero.banma.activity.center.my;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.garlero.banma.activity.HomeActivity;
import com.garlero.banma.base.network.Result;
import com.garlero.banma.manager.InstalledManager;
import com.garlero.banma.manager.download.DownloadManager;
import com.garlero.banma.model.GameBean;
import com.garlero.banma.testing.AppState;
import com.garlero.banma.testing.Loop;
import com.garlero.banma.testing.Screens;
import com.garlero.banma.testing.TestServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper of the "my games" screens: the app's singletons of this area, the device's
 * packages, the Mine tab and the server's games.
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
        ReflectionHelpers.setStaticField(PlayedHistoryHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(InstalledManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        AppState.freshToasts();
        // As BanmaApplication.onCreate does.
        DownloadManager.getInstance(RuntimeEnvironment.getApplication());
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
        HomeActivity home = Screens.startHome();
        Screens.openMine(home);
        return home;
    }

    /** A game as the server describes it (game/details). */
    static GameBean game(int id) {
        Result<GameBean> result = new Gson().fromJson(TestServer.post("game/details", "", "game_id", String.valueOf(id)),
                new TypeToken<Result<GameBean>>() {
                }.getType());
        return result.getResult();
    }

    /** Runs the main looper until the view with that id shows the text. */
    static void waitText(Activity activity, int id, String text) {
        Loop.until(() -> text.equals(Screens.text(activity, id)));
    }
}
