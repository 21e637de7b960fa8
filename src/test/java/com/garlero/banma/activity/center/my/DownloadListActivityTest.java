/*
 * Covers the downloads started from a game's detail screen and the download manager screen reached
 * from the Mine tab, served from the test server's files. Unzips is registered on the default
 * EventBus in setUp and removed in tearDown. It records the download manager's unzip events, so
 * the zip entry can be checked from progress 0 through 100 to finish. The first test then installs
 * the game through the package shadow and a PACKAGE_ADDED broadcast and checks what is cleaned up
 * and counted. The second feeds a game whose URL the server has no file for.
 */
package com.garlero.banma.activity.center.my;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlero.banma.R;
import com.garlero.banma.activity.HomeActivity;
import com.garlero.banma.activity.gamelib.detail.DownloadListAdapter;
import com.garlero.banma.activity.gamelib.detail.GameDetailActivity;
import com.garlero.banma.base.event.ActionEvent;
import com.garlero.banma.base.event.ActionType;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.manager.download.DownloadManager;
import com.garlero.banma.manager.download.DownloadTask;
import com.garlero.banma.model.GameBean;
import com.garlero.banma.model.UnzipInfo;
import com.garlero.banma.testing.Loop;
import com.garlero.banma.testing.Screens;
import com.garlero.banma.testing.TestServer;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadListActivityTest {

    /** Records the unzip events the download manager posts, e.g. "UNZIPING 100", "UNZIP_FINISH". */
    public static class Unzips {
        /**
         * Events are kept in the order they are posted; other event types are ignored.
         */
        final List<String> events = new ArrayList<>();

        @Subscribe
        public void onEvent(ActionEvent event) {
            if (event.getEventType() == ActionType.UNZIPING) {
                // Progress events carry an UnzipInfo as their message.
                events.add("UNZIPING " + ((UnzipInfo) event.getMessage()).getProgress());
            } else if (event.getEventType() == ActionType.UNZIP_FINISH) {
                events.add("UNZIP_FINISH");
            }
        }
    }

    /**
     * Unregistered in tearDown, since the default bus outlives the test and would otherwise keep
     * recording.
     */
    private final Unzips unzips = new Unzips();

    @Before
    public void setUp() {
        TestServer.reset();
        UserManager.getInstance(RuntimeEnvironment.getApplication()).clearUser();
        MyGames.freshSingletons();
        EventBus.getDefault().register(unzips);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(unzips);
    }

    /**
     * Home -> a game -> its download entries: the APK is downloaded and handed to the installer,
     * the zip is downloaded and unpacked; the Mine tab's download manager lists both.
     */
    @Test
    public void downloadsFromGameInfoListedByDownloadManager() {
        HomeActivity home = Screens.startHome();
        GridView grid = home.findViewById(R.id.gridview);
        // The grid fills from the server, so the test waits for a non-empty adapter.
        Loop.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        Loop.clickItem(grid, 0);
        GameDetailActivity detail = Screens.next(home, GameDetailActivity.class);
        // The detail screen's list exists only after the game is loaded, so both the view and its
        // adapter are awaited.
        Loop.until(() -> detail.findViewById(R.id.download_list) != null
                && ((ListView) detail.findViewById(R.id.download_list)).getAdapter() != null);
        ListView entries = detail.findViewById(R.id.download_list);
        // Two entries: row 0 is the APK and row 1 the zip data pack.
        assertEquals(2, entries.getAdapter().getCount());
        View apkRow = row(entries, 0);
        View zipRow = row(entries, 1);
        TextView apkControl = apkRow.findViewById(R.id.download_control);
        TextView zipControl = zipRow.findViewById(R.id.download_control);
        assertEquals("下载", apkControl.getText().toString());

        Loop.click(apkControl);
        // The control reads "下载" (download) before and "安装" (install) once the file is ready.
        Loop.until(() -> "安装".equals(apkControl.getText().toString()));
        // getNextStartedActivity pops intents in order; the APK goes to the installer as an
        // ACTION_VIEW with the package-archive type.
        Intent install = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());

        Loop.click(zipControl);
        Loop.until(() -> "安装".equals(zipControl.getText().toString()));
        assertEquals("UNZIPING 0", unzips.events.get(0));
        // Only the first and last progress values are checked; any in between may vary.
        assertEquals("UNZIPING 100", unzips.events.get(unzips.events.size() - 2));
        assertEquals("UNZIP_FINISH", unzips.events.get(unzips.events.size() - 1));
        // Index 0 is the zip, the newer task; the download manager lists it first too (see the 数据包
        // row below).
        DownloadTask zipTask = DownloadManager.getInstance(detail).getTasks().get(0);
        // The zip's contents are unpacked next to the task's file.
        File unpacked = new File(zipTask.getApkFilePath()).getParentFile();
        assertTrue(new File(unpacked, "data/readme.txt").exists());
        assertEquals(Intent.ACTION_VIEW, shadowOf(detail).getNextStartedActivity().getAction());

        Loop.click(home, R.id.personal_button);
        // personal_button opens the Mine tab, and layout_manager opens the download manager from
        // there.
        Loop.click(home, R.id.layout_manager);
        DownloadListActivity downloads = Screens.next(home, DownloadListActivity.class);
        ListView tasks = downloads.findViewById(R.id.download_list);
        assertEquals(2, tasks.getAdapter().getCount());
        // A null convertView makes the adapter build the row fresh from its current data.
        View first = tasks.getAdapter().getView(0, null, tasks);
        assertEquals("像素农场", ((TextView) first.findViewById(R.id.game_name)).getText().toString());
        assertEquals("数据包", ((TextView) first.findViewById(R.id.download_name)).getText().toString());

        // Installed: its finished downloads go (delete after install), the info tab offers to run
        // it and the Mine tab counts it.
        MyGames.install("com.example.game.pixelfarm");
        // Installing the package alone does not notify the app; the broadcast does.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
                Uri.parse("package:com.example.game.pixelfarm")));
        // Once the game is installed, both finished tasks are removed and the unpacked folder is
        // deleted.
        Loop.until(() -> tasks.getAdapter().getCount() == 0);
        assertFalse(unpacked.exists());
        assertEquals(downloads.getString(R.string.download_empty_hint),
                ((TextView) downloads.findViewById(R.id.common_retry_tv)).getText().toString());
        // The detail screen, still open, now offers to run the game.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.run).getVisibility());
        MyGames.waitText(home, R.id.text_install_count, "1");
    }

    /** A download the server can't give: the user is told, and the control starts it again. */
    @Test
    public void failedDownloadShownWithRetry() {
        DownloadListActivity downloads = Robolectric.buildActivity(DownloadListActivity.class,
                DownloadListActivity.getIntent(RuntimeEnvironment.getApplication())).setup().get();
        // A game is built by hand whose only entry points at a file the server doesn't have;
        // TestServer.start() gives the base URL, ending in "/".
        GameBean game = new Gson().fromJson("{\"id\":99,\"name\":\"测试游戏\",\"download_info_list\":[{\"name\":\"官方版\","
                + "\"url\":\"" + TestServer.start() + "files/download/missing.apk\",\"size\":100}]}", GameBean.class);
        // The download starts the way the row's control would start it, with no detail screen
        // open.
        DownloadListAdapter.onControlClick(downloads, game, game.getDownLoadInfoList().get(0));
        ListView tasks = downloads.findViewById(R.id.download_list);
        // The task is listed at once, before the failure arrives.
        assertEquals(1, tasks.getAdapter().getCount());
        Loop.until(() -> "测试游戏下载失败".equals(ShadowToast.getTextOfLatestToast()));
        TextView control = tasks.getAdapter().getView(0, null, tasks).findViewById(R.id.download_control);
        // After a failure the control reads "重试" (retry).
        assertEquals("重试", control.getText().toString());
        control.performClick();
        // A retry resets the row to "0%" synchronously, before the download is tried again.
        assertEquals("0%", ((TextView) tasks.getAdapter().getView(0, null, tasks).findViewById(R.id.download_control)).getText().toString());
        // The file is still missing, so the retried task fails again.
        Loop.until(() -> DownloadManager.getInstance(downloads).getTasks().get(0).getState() == DownloadTask.STATE_FAILED);
    }

    private static View row(ListView list, int position) {
        // A laid-out child is used when there is one, so clicks reach the view on screen;
        // otherwise the adapter builds the row. Child index equals position only while the list is
        // at its top.
        View row = list.getChildAt(position);
        return row != null ? row : list.getAdapter().getView(position, null, list);
    }
}
