/*
 * Covers the installed-games screen and the Mine tab's installed and played counts. Packages are
 * added to Robolectric's package manager through MyGames.install or removed with deletePackage.
 * The app learns of each change from a PACKAGE_ADDED or PACKAGE_REMOVED broadcast the test sends
 * itself. Only packages the server knows as games are listed; com.example.notes is installed
 * alongside to show other apps are left out. setUp resets the server, signs out, renews the
 * singletons and clears the play history, so every count starts from this test alone.
 */
package com.garlero.banma.activity.center.my;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garlero.banma.R;
import com.garlero.banma.activity.HomeActivity;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.testing.Loop;
import com.garlero.banma.testing.Screens;
import com.garlero.banma.testing.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstalledActivityTest {

    /**
     * Package manager shadow, kept for removing packages and changing flags during a test.
     */
    private ShadowPackageManager packages;

    @Before
    public void setUp() {
        TestServer.reset();
        UserManager.getInstance(RuntimeEnvironment.getApplication()).clearUser();
        MyGames.freshSingletons();
        // Played games stay recorded across tests unless cleared, so the played count checked
        // later comes from this test alone.
        PlayedHistoryHelper.getInstance(RuntimeEnvironment.getApplication()).removeAllPlayedGame();
        packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /**
     * Mine tab -> installed games: the known games among the device's packages; one is opened
     * (recorded as played), one uninstalled (the list and the tab's count follow).
     */
    @Test
    public void installedGamesFromMineTabOpenAndUninstall() {
        MyGames.install("com.example.game.starsea");
        MyGames.install("com.example.notes");
        HomeActivity home = MyGames.startOnMineTab();
        // Two packages are installed but only one is a known game, so the count is 1.
        MyGames.waitText(home, R.id.text_install_count, "1");

        Loop.click(home, R.id.layout_install);
        InstalledActivity installed = Screens.next(home, InstalledActivity.class);
        ListView list = installed.findViewById(R.id.game_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("星海远征", ((TextView) row.findViewById(R.id.game_name)).getText().toString());

        Loop.click(row.findViewById(R.id.open_game));
        // The game is launched from the application context, so the started intent is read from
        // the application's shadow.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.example.game.starsea", started.getComponent().getPackageName());
        // Opening the game records it as played, and the Mine tab's count follows.
        MyGames.waitText(home, R.id.text_play_count, "1");

        Loop.click(row.findViewById(R.id.uninstall_game));
        // Uninstalling only asks the system with ACTION_DELETE on a package: URI; the test carries
        // out the removal itself.
        Intent uninstall = shadowOf(installed).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("com.example.game.starsea", uninstall.getData().getSchemeSpecificPart());
        // The package is deleted before the broadcast, so a rescan no longer finds it.
        packages.deletePackage("com.example.game.starsea");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED,
                Uri.parse("package:com.example.game.starsea")));
        MyGames.waitText(home, R.id.text_install_count, "0");
        Loop.until(() -> list.getAdapter().getCount() == 0);
        assertEquals(installed.getString(R.string.installed_empty_hint), retryText(installed));
    }

    /** Opened before the Mine tab had its list, the screen asks the server itself. */
    @Test
    public void screenAsksServerWhenListNotLoaded() {
        MyGames.install("com.example.game.deepsea");
        InstalledActivity installed = Robolectric.buildActivity(InstalledActivity.class,
                InstalledActivity.getIntent(RuntimeEnvironment.getApplication(), null, false)).setup().get();
        ListView list = installed.findViewById(R.id.game_list);
        Loop.until(() -> list.getAdapter().getCount() == 1);
        // The name comes from the server's game data, not from the package.
        assertEquals("深海探险", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.game_name)).getText().toString());
    }

    /** No known game installed: the empty hint; a game installed meanwhile then shows in the list. */
    @Test
    public void emptyListFillsWhenGameInstalled() {
        MyGames.install("com.example.notes");
        HomeActivity home = MyGames.startOnMineTab();
        MyGames.waitText(home, R.id.text_install_count, "0");
        Loop.click(home, R.id.layout_install);
        InstalledActivity installed = Screens.next(home, InstalledActivity.class);
        assertEquals(installed.getString(R.string.installed_empty_hint), retryText(installed));

        MyGames.install("com.example.game.starsea");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
                Uri.parse("package:com.example.game.starsea")));
        ListView list = installed.findViewById(R.id.game_list);
        Loop.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Once a game appears, the list's refresh layout shows again in place of the empty hint.
        assertEquals(View.VISIBLE, installed.findViewById(R.id.swipe_refresh).getVisibility());
    }

    /** The app built in, the last game uninstalled: the open list empties, the Mine tab passes on no list. */
    @Test
    public void lastGameUninstalledEmptiesTheLists() {
        // FLAG_SYSTEM marks the app's own package as built in.
        packages.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        MyGames.install("com.example.game.starsea");
        HomeActivity home = MyGames.startOnMineTab();
        MyGames.waitText(home, R.id.text_install_count, "1");
        Loop.click(home, R.id.layout_install);
        InstalledActivity installed = Screens.next(home, InstalledActivity.class);
        packages.deletePackage("com.example.game.starsea");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED,
                Uri.parse("package:com.example.game.starsea")));
        MyGames.waitText(home, R.id.text_install_count, "0");
        assertEquals(installed.getString(R.string.installed_empty_hint), retryText(installed));
        Loop.click(home, R.id.layout_install);
        // The extra defaults to true here, so false means the Mine tab sent the flag as false.
        assertFalse(shadowOf(home).getNextStartedActivity().getBooleanExtra("is_list_available", true));
    }

    /**
     * The retry view doubles as the place where the empty hint is shown.
     */
    private static String retryText(InstalledActivity installed) {
        return ((TextView) installed.findViewById(R.id.common_retry_tv)).getText().toString();
    }
}
