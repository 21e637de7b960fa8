/*
 * Exercises SettingActivity and AboutUsActivity, both reached by building a HomeActivity, opening
 * the "mine" tab and clicking its settings icon through openSettings(). The server is reset before
 * each test, and the four notification and download switches are forced on both before and after
 * it so no test inherits another's choices. The tests cover switches persisting to
 * SharedPreferencesUtil, the Glide disk cache size and clearing, the upgrade check started as
 * UpgradeService, logout of a third-party account, and the About us contact and social links.
 */
package com.garlero.banma.activity.center;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.garlero.banma.R;
import com.garlero.banma.activity.HomeActivity;
import com.garlero.banma.base.storage.SharedPreferencesUtil;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.testing.AppState;
import com.garlero.banma.testing.Loop;
import com.garlero.banma.testing.TestServer;
import com.garlero.banma.upgrade.UpgradeService;
import com.tools.customview.widget.SlipSwitch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import static com.garlero.banma.testing.Loop.click;
import static com.garlero.banma.testing.Screens.next;
import static com.garlero.banma.testing.Screens.openMine;
import static com.garlero.banma.testing.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings and About us, opened from the "mine" tab's settings icon. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private Application app;
    private HomeActivity home;
    private View mine;

    @Before
    public void setUp() {
        TestServer.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Also sets `home` and `mine`, which the logout test reads afterwards to check the tab.
     */
    private SettingActivity openSettings() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        mine = openMine(home);
        click(mine.findViewById(R.id.left_view));
        return next(home, SettingActivity.class);
    }

    /** The switches' keys are read by the push and download code: all on, as on a fresh install. */
    @Before
    @After
    public void switchesOn() {
        // Running under both @Before and @After means a test that turns a switch off cannot leave
        // it off for the next test.
        for (String key : new String[]{"push_game_notice", "push_sys_notice", "push_recommend", "delete_after_install"}) {
            SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).saveBooleanParam(key, true);
        }
    }

    @Test
    public void switchesAreStoredAndShownAgain() {
        UserManager.getInstance(app).clearUser();
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(app);
        SettingActivity setting = openSettings();
        assertEquals(View.GONE, setting.findViewById(R.id.text_logout).getVisibility());
        // Sliding to 0 turns the switch off, and the value is read straight from storage right
        // after, so saving must happen at slide time.
        Loop.slide(setting.findViewById(R.id.switch_game), 0);
        Loop.slide(setting.findViewById(R.id.switch_delete), 0);
        assertFalse(prefs.getBoolean("push_game_notice", true));
        assertFalse(prefs.getBoolean("delete_after_install", true));

        // Rebuilding with the same intent shows the switches reread from storage; the untouched
        // system switch must still be on.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class, setting.getIntent()).setup().get();
        assertFalse(((SlipSwitch) again.findViewById(R.id.switch_game)).isSwitchOn());
        assertFalse(((SlipSwitch) again.findViewById(R.id.switch_delete)).isSwitchOn());
        assertTrue(((SlipSwitch) again.findViewById(R.id.switch_system)).isSwitchOn());
    }

    @Test
    public void imageCacheShowsItsSizeAndClears() throws Exception {
        // Glide keeps the cache folder of the first application a test JVM gave it.
        ReflectionHelpers.setStaticField(Glide.class, "glide", null);
        // Glide's disk cache wrapper is cleared as well, so the cache is rebuilt in this
        // application's cache folder.
        ReflectionHelpers.setStaticField(DiskLruCacheWrapper.class, "wrapper", null);
        File cache = new File(app.getCacheDir(), "image_manager_disk_cache");
        cache.mkdirs();
        // A 2048-byte file is 2 KB, so the size label is expected to end in "KB" rather than read
        // as zero.
        Files.write(new File(cache, "x.0").toPath(), new byte[2048]);
        UserManager.getInstance(app).clearUser();
        SettingActivity setting = openSettings();
        assertTrue(text(setting, R.id.text_cache), text(setting, R.id.text_cache).endsWith("KB"));

        // The home screen's images are still going into the cache: let Glide finish first.
        Loop.until(() -> {
            // Samples the folder size twice, 300 ms apart, and stops once it is unchanged, so
            // clearing does not race with images still being written.
            long before = cacheBytes(cache);
            Thread.sleep(300);
            return before == cacheBytes(cache);
        });
        click(setting.findViewById(R.id.layout_clear_cache));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        // After confirming the dialog the label must read "0.00M", the file must be gone, a
        // success toast shown and the dialog closed.
        Loop.until(() -> "0.00M".equals(text(setting, R.id.text_cache)));
        assertFalse(new File(cache, "x.0").exists());
        assertEquals(app.getString(R.string.clear_success), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static long cacheBytes(File cache) {
        long bytes = 0;
        // The folder must exist as a directory; the test creates it with mkdirs before calling
        // this.
        for (File file : cache.listFiles()) {
            bytes += file.length();
        }
        return bytes;
    }

    @Test
    public void checkForUpgradeFindsTheServersNewerVersion() {
        UserManager.getInstance(app).clearUser();
        SettingActivity setting = openSettings();
        // Earlier tests' checks never ran their service, which would have cleared this flag.
        AppState.upgradeCheckStopped();
        // Drains every service intent queued so far, so the next one taken is the one caused by
        // the click below.
        while (shadowOf(app).getNextStartedService() != null) {
            // skips the home screen's own check
        }
        click(setting.findViewById(R.id.layout_check_version));
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(UpgradeService.class.getName(), check.getComponent().getClassName());
        // Runs the service by hand with flags 0 and start id 1, because starting it under
        // Robolectric only records the intent.
        Robolectric.buildService(UpgradeService.class, check).create().startCommand(0, 1);
        Loop.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.title) != null);
        assertEquals(app.getString(R.string.upgrade_title_versionfound),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void thirdPartyUserLogsOutAndMineTabShowsLogin() {
        // A QQ login with a uid made unique by System.nanoTime() creates a new account each run,
        // and platform 2 is what the test expects for it.
        assertEquals(2, TestServer.signedIn(app, TestServer.post("auth/qq/login", "", "uid", "u" + System.nanoTime(), "name", "qq")).getPlatform());
        SettingActivity setting = openSettings();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.text_logout).getVisibility());

        click(setting.findViewById(R.id.text_logout));
        // Logout finishes the settings screen, clears the user and returns the "mine" tab to its
        // login layout.
        assertTrue(setting.isFinishing());
        assertFalse(UserManager.getInstance(app).isLogin());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.layout_login).getVisibility());
    }

    @Test
    public void aboutUsCopiesTheContactAndOpensTheSocialPage() {
        UserManager.getInstance(app).clearUser();
        SettingActivity setting = openSettings();
        click(setting.findViewById(R.id.layout_about_us));
        AboutUsActivity about = next(setting, AboutUsActivity.class);
        assertEquals(app.getString(R.string.about_us), ((TextView) about.findViewById(R.id.title_view)).getText().toString());

        click(about.findViewById(R.id.qq_info));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Clicking the QQ row copies the number to the system clipboard and confirms with a toast.
        assertEquals("123456789", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.qq_number_has_been_copied), ShadowToast.getTextOfLatestToast());

        click(about.findViewById(R.id.weibo_info));
        Intent social = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, social.getAction());
        assertEquals("sinaweibo://userinfo?uid=1000000001", social.getDataString());
    }
}
