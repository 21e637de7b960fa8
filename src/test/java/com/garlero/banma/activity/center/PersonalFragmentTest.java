/*
 * Drives the "mine" tab inside a real HomeActivity under Robolectric, against the shared
 * TestServer, which setUp resets before each test. Every test prepares state first (server login
 * and posts, shadow-installed packages, stored preferences, local played history) and only then
 * calls start(), which builds a fresh HomeActivity and opens the tab. The private helpers resolve
 * views through the `mine` field, so they can only be used after start(). Navigation checks click
 * a row and then assert which activity was started from `home`.
 */
package com.garlero.banma.activity.center;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlero.banma.R;
import com.garlero.banma.activity.HomeActivity;
import com.garlero.banma.activity.center.my.CollectedActivity;
import com.garlero.banma.activity.center.my.DownloadListActivity;
import com.garlero.banma.activity.center.my.InstalledActivity;
import com.garlero.banma.activity.center.my.PlayedActivity;
import com.garlero.banma.activity.center.my.PlayedHistoryHelper;
import com.garlero.banma.base.storage.SharedPreferencesUtil;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.model.GameBean;
import com.garlero.banma.model.UserBean;
import com.garlero.banma.testing.Loop;
import com.garlero.banma.testing.Screens;
import com.garlero.banma.testing.TestServer;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.garlero.banma.testing.Loop.click;
import static com.garlero.banma.testing.Screens.next;
import static com.garlero.banma.testing.Screens.openMine;
import static com.garlero.banma.testing.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "mine" tab as HomeActivity shows it: login state, badge, counts, upgrade marker and its rows. */
@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest {

    private Application app;
    private HomeActivity home;
    private View mine;

    @Before
    public void setUp() {
        TestServer.reset();
        app = RuntimeEnvironment.getApplication();
    }

    static int imageRes(View image) {
        // Reads back the drawable resource the ImageView was inflated from through Robolectric's
        // drawable shadow, so icon state can be compared to R.drawable ids.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return Screens.text(mine.findViewById(id));
    }

    /**
     * Clicks a view of the tab and returns the intent that `home` started for the expected
     * activity, so callers can also check its extras.
     */
    private Intent opens(int id, Class<?> type) {
        click(mine.findViewById(id));
        return started(home, type);
    }

    private void start() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        mine = openMine(home);
    }

    @Test
    public void signedInTabShowsUserServerCountsInstalledGamesAndBadge() {
        // Starts the stored last-read message time at -1; the end of the test checks that opening
        // the messages screen replaced it with a positive value.
        SharedPreferencesUtil.getInstance(app).saveLongParam("last_msg_time", -1);
        UserBean user = TestServer.login(app);
        // One favourite and two synced played games on the server should read back as counts "1"
        // and "2".
        TestServer.post("game/favor", user.getToken(), "game_id", "3");
        TestServer.post("game/sync-played", user.getToken(), "game_ids", "1,2");
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game.starsea";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        // Registers one package with the shadow package manager so the tab's installed count can
        // reach "1".
        shadowOf(app.getPackageManager()).installPackage(game);

        start();
        // Waits for the asynchronous loads: both counts and the new-message icon must appear
        // before the synchronous checks below run.
        Loop.until(() -> "1".equals(text(R.id.text_collect_count)) && "1".equals(text(R.id.text_install_count))
                && imageRes(mine.findViewById(R.id.right_view)) == R.drawable.icon_message_new);
        assertEquals(View.GONE, mine.findViewById(R.id.layout_login).getVisibility());
        assertEquals(user.getName(), text(R.id.text_name));
        assertEquals("ID: " + user.getId(), text(R.id.text_id));
        assertEquals("2", text(R.id.text_play_count));
        // A second HomeActivity still shows the new-message icon, since the messages screen has
        // not been opened yet.
        start();
        Loop.until(() -> imageRes(mine.findViewById(R.id.right_view)) == R.drawable.icon_message_new);

        opens(R.id.layout_install, InstalledActivity.class);
        assertEquals(user.getId(), opens(R.id.layout_user_info, UserHomeActivity.class).getStringExtra("user_id"));
        opens(R.id.layout_collect, CollectedActivity.class);
        opens(R.id.layout_play, PlayedActivity.class);
        opens(R.id.layout_manager, DownloadListActivity.class);
        click(mine.findViewById(R.id.right_view));
        // Opening the messages screen switches the icon back to the plain one, as the wait below
        // checks.
        next(home, OnMeMessageActivity.class);
        Loop.until(() -> imageRes(mine.findViewById(R.id.right_view)) == R.drawable.icon_message);
        assertTrue(SharedPreferencesUtil.getInstance(app).getLongParam("last_msg_time") > 0);
    }

    @Test
    public void guestSeesLoginLocalPlayedCountAndIsSentToLoginForCollected() {
        UserManager.getInstance(app).clearUser();
        PlayedHistoryHelper.getInstance(app).removeAllPlayedGame();
        // Played history is kept locally, so a guest with one saved game sees a played count of
        // "1" while the collect count stays empty.
        PlayedHistoryHelper.getInstance(app).savePlayedGame(new Gson().fromJson("{\"id\":3,\"name\":\"g\"}", GameBean.class));

        start();
        assertEquals(View.GONE, mine.findViewById(R.id.layout_user_info).getVisibility());
        assertEquals("1", text(R.id.text_play_count));
        assertEquals("", text(R.id.text_collect_count));

        // A guest tapping the collect row is sent to LoginActivity and shown the login hint toast.
        opens(R.id.layout_collect, LoginActivity.class);
        assertEquals(app.getString(R.string.login_hint), ShadowToast.getTextOfLatestToast());
        opens(R.id.text_login, LoginActivity.class);
        // Clears the played game again so the local history does not leak into other tests.
        PlayedHistoryHelper.getInstance(app).removeAllPlayedGame();
    }

    @Test
    public void storedNewerVersionMarksSettingsIconAndSettingsShowsIt() {
        UserManager.getInstance(app).clearUser();
        // Stores version code 99 under the "upgrade" preferences, which this test treats as a
        // newer version, so the settings icon is expected to switch to its marked drawable.
        app.getSharedPreferences("upgrade", Context.MODE_PRIVATE).edit().putInt("newVersionCode", 99).commit();

        start();
        assertEquals(R.drawable.setting_received_icon, imageRes(mine.findViewById(R.id.left_view)));
        click(mine.findViewById(R.id.left_view));
        SettingActivity setting = next(home, SettingActivity.class);
        assertEquals(View.VISIBLE, setting.findViewById(R.id.check_version_red_dot).getVisibility());
        assertEquals(app.getString(R.string.new_version), ((TextView) setting.findViewById(R.id.text_version)).getText().toString());
    }
}
