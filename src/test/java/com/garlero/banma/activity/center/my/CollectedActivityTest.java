/*
 * Covers the collected-games screen, opened from the Mine tab or built directly, against the test
 * server. Tests favour games on the server with game/favor before any screen opens. They then
 * compare the screen's collectedGameList, the Mine tab's count and the server's user/favorites
 * answer. setUp resets the server, signs out and renews the app's singletons through MyGames.
 */
package com.garlero.banma.activity.center.my;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.garlero.banma.R;
import com.garlero.banma.activity.HomeActivity;
import com.garlero.banma.activity.center.LoginActivity;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.model.UserBean;
import com.garlero.banma.testing.Loop;
import com.garlero.banma.testing.Screens;
import com.garlero.banma.testing.TestServer;
import com.tools.customview.widget.recycler.loadmore.LoadMoreRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CollectedActivityTest {

    @Before
    public void setUp() {
        TestServer.reset();
        UserManager.getInstance(RuntimeEnvironment.getApplication()).clearUser();
        // The singletons would otherwise keep an earlier test's context.
        MyGames.freshSingletons();
    }

    /** Mine tab -> collected games -> cancel one: the list, the server and the tab's count follow. */
    @Test
    public void collectedGamesFromMineTabCancelOne() {
        UserBean user = TestServer.login(RuntimeEnvironment.getApplication());
        TestServer.post("game/favor", user.getToken(), "game_id", "1");
        // Both favours are made before home starts, so the Mine tab's first load already counts 2.
        TestServer.post("game/favor", user.getToken(), "game_id", "3");
        HomeActivity home = MyGames.startOnMineTab();
        MyGames.waitText(home, R.id.text_collect_count, "2");

        Loop.click(home, R.id.layout_collect);
        CollectedActivity collected = Screens.next(home, CollectedActivity.class);
        RecyclerView list = collected.findViewById(R.id.game_list);
        // The test waits for both the data and a laid-out second row, so the holders of rows 0 and
        // 1 exist.
        Loop.until(() -> collected.collectedGameList.size() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        // The newest favour comes first (see pagesUntilTheEnd), so row 0 is game 3.
        assertEquals("龙脊传说", ((TextView) row.itemView.findViewById(R.id.game_name)).getText().toString());

        Loop.click(row.itemView.findViewById(R.id.cancel_collect));
        Loop.until(() -> collected.collectedGameList.size() == 1);
        assertEquals(collected.getString(R.string.disfavor_success), ShadowToast.getTextOfLatestToast());
        // The home screen's count drops to 1 without reopening the tab.
        MyGames.waitText(home, R.id.text_collect_count, "1");
        assertTrue(TestServer.post("user/favorites", user.getToken()).contains("星海远征"));
        assertFalse(TestServer.post("user/favorites", user.getToken()).contains("龙脊传说"));
    }

    /** A guest tapping the collected games is told to sign in and sent to the login screen. */
    @Test
    public void guestSentToLogin() {
        HomeActivity home = MyGames.startOnMineTab();
        Loop.click(home, R.id.layout_collect);
        Screens.next(home, LoginActivity.class);
        assertEquals(home.getString(R.string.login_hint), ShadowToast.getTextOfLatestToast());
    }

    /** Pages follow the server's cursor and stop at its end, with no page asked twice. */
    @Test
    public void pagesUntilTheEnd() {
        UserBean user = TestServer.login(RuntimeEnvironment.getApplication());
        // Games 1 to 12 are favoured in that order, two more than one page holds.
        for (int id = 1; id <= 12; id++) {
            TestServer.post("game/favor", user.getToken(), "game_id", String.valueOf(id));
        }
        CollectedActivity collected = Robolectric.buildActivity(CollectedActivity.class,
                CollectedActivity.getIntent(RuntimeEnvironment.getApplication())).setup().get();
        LoadMoreRecyclerView list = collected.findViewById(R.id.game_list);
        // The first page holds 10 games.
        Loop.until(() -> collected.collectedGameList.size() == 10);
        list.loadMore();
        Loop.until(() -> collected.collectedGameList.size() == 12);
        // The last item is game 1, the earliest favour: the list runs from id 12 at index 0 down
        // to id 1 at index 11.
        assertEquals(1, collected.collectedGameList.get(11).getId());
        list.loadMore();
        // A load past the end asks nothing new; settle runs any pending work before the size is
        // checked again.
        Loop.settle();
        assertEquals(12, collected.collectedGameList.size());
    }

    /** A session the server no longer knows: "expired" instead of the list, and the app signs out. */
    @Test
    public void expiredSessionShowsServerMessage() {
        TestServer.login(RuntimeEnvironment.getApplication());
        // After the reset the server no longer knows the token the app still holds.
        TestServer.reset();
        CollectedActivity collected = Robolectric.buildActivity(CollectedActivity.class,
                CollectedActivity.getIntent(RuntimeEnvironment.getApplication())).setup().get();
        // The server's expiry message takes the place of the list in the retry view.
        MyGames.waitText(collected, R.id.common_retry_tv, collected.getString(R.string.token_expire));
        assertFalse(UserManager.getInstance(collected).isLogin());
    }
}
