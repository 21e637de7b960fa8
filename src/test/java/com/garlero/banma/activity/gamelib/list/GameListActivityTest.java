/*
 * Checks the tag list screen against the test server. Each test opens GameListActivity, either
 * from the library's hot tag row or directly with newIntent for tag 3, then waits with Loop.until
 * for screen.games to fill. serverOrder asks the server for the same first page, and the test
 * compares ids in order. setUp resets the server and signs out so every test sees the same data.
 * tearDown lifts any ApiFault so an injected failure can't leak into the next test.
 */
package com.garlero.banma.activity.gamelib.list;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlero.banma.R;
import com.garlero.banma.activity.ApiFault;
import com.garlero.banma.activity.HomeActivity;
import com.garlero.banma.activity.HomeActivityTest;
import com.garlero.banma.base.network.Result;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.model.GameBean;
import com.garlero.banma.model.GameListWrapper;
import com.garlero.banma.testing.Loop;
import com.garlero.banma.testing.Screens;
import com.garlero.banma.testing.TestServer;
import com.garlero.banma.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.tools.customview.widget.recycler.loadmore.LoadMoreRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3 of the home area: a tag's full list (GameListActivity), sorted three ways both ways, paged. */
@RunWith(RobolectricTestRunner.class)
public class GameListActivityTest {

    /**
     * Set by open or by the first test's own build, and read later inside the Loop.until lambdas.
     */
    private GameListActivity screen;

    @Before
    public void setUp() {
        TestServer.reset();
        UserManager.getInstance(RuntimeEnvironment.getApplication()).clearUser();
    }

    @After
    public void tearDown() {
        ApiFault.restore();
    }

    /**
     * setup() takes the activity through create, start and resume, so the first page request is
     * already under way when this returns.
     */
    private void open(int tagId, String name) {
        screen = Robolectric.buildActivity(GameListActivity.class,
                GameListActivity.newIntent(RuntimeEnvironment.getApplication(), tagId, name)).setup().get();
    }

    /**
     * Keeps list order, so comparisons with serverOrder also check the sort and not just the set
     * of games.
     */
    private static List<Integer> ids(List<GameBean> games) {
        List<Integer> ids = new ArrayList<>();
        for (GameBean game : games) {
            ids.add(game.getId());
        }
        return ids;
    }

    /** What the server lists first for tag 3 in that order. */
    private static List<Integer> serverOrder(int order) {
        // Same request the screen makes, with an empty token and the tag fixed to 3; only the
        // first page comes back, which is all the ten-item checks compare.
        Result<GameListWrapper> result = GsonUtil.getResult(TestServer.post("game/list", "", "tag_id", "3", "order_by", order + ""),
                new TypeToken<Result<GameListWrapper>>() {
                });
        return ids(result.getResult().getGameList());
    }

    @Test
    public void hotTagRowOpensTheTagsListNewestFirstPagedToItsEnd() {
        HomeActivity home = Screens.startHome();
        View lib = Screens.openLibrary(home);
        ViewGroup rows = lib.findViewById(R.id.hot_game_linearlayout);
        // Waits for all six hot rows. Row 4's view-more control is the one whose tag name the
        // title must show.
        Loop.until(() -> rows.getChildCount() == 6);
        // Clears what startHome and openLibrary started, so the next read returns the intent from
        // this click alone.
        shadowOf(home).clearNextStartedActivities();
        rows.getChildAt(4).findViewById(R.id.hot_tag_view_more).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        screen = Robolectric.buildActivity(GameListActivity.class, intent).setup().get();

        assertEquals("休闲", ((TextView) screen.findViewById(R.id.title_view)).getText().toString());
        // Ten items is a full first page; the one extra after paging means tag 3 holds eleven
        // games.
        Loop.until(() -> screen.games.size() == 10);
        assertEquals(serverOrder(1), ids(screen.games));
        LoadMoreRecyclerView list = screen.findViewById(R.id.game_list);
        assertTrue(HomeActivityTest.askMore(list));
        Loop.until(() -> screen.games.size() == 11);
        // The last page ends the paging.
        assertFalse(HomeActivityTest.askMore(list));
    }

    @Test
    public void eachSortTabSendsItsOrderAndFlipsOnASecondTap() {
        open(3, "休闲");
        Loop.until(() -> screen.games.size() == 10);
        // Each row is {tab, order code the list must match, arrow resource}. The screen starts on
        // code 1, and each row depends on the one before it. Time is already selected, so tapping
        // it flips to 2 with the up arrow. A new tab starts at its down code (rating 5, popularity
        // 3), and a second tap gives the up code. The last row returns to 1 with the down arrow.
        int[][] taps = {{R.id.order_by_time, 2, R.drawable.triangle_up}, {R.id.order_by_rating, 5, R.drawable.triangle_down},
                {R.id.order_by_rating, 6, R.drawable.triangle_up}, {R.id.order_by_popularity, 3, R.drawable.triangle_down},
                {R.id.order_by_popularity, 4, R.drawable.triangle_up}, {R.id.order_by_time, 1, R.drawable.triangle_down}};
        for (int[] tap : taps) {
            View tab = screen.findViewById(tap[0]);
            tab.performClick();
            // Runs the click's posted work before the expected order is fetched and compared.
            shadowOf(Looper.getMainLooper()).idle();
            List<Integer> expected = serverOrder(tap[1]);
            // Equality on the whole list shows the new order replaces the old list rather than
            // being appended to it.
            Loop.until(() -> expected.equals(ids(screen.games)));
            TextView label = (TextView) ((ViewGroup) tab).getChildAt(0);
            // Index 2 of the compound drawables is the right-hand one, where the sort arrow sits.
            assertEquals(tap[2], shadowOf(label.getCompoundDrawables()[2]).getCreatedFromResId());
        }
    }

    @Test
    public void failedNextPageShowsTheServersMessageAndCanBeAskedAgain() {
        open(3, "休闲");
        Loop.until(() -> screen.games.size() == 10);
        ApiFault.fail("game/list");
        LoadMoreRecyclerView list = screen.findViewById(R.id.game_list);
        list.loadMore();
        // The toast text comes from the failing answer set by ApiFault, not from the screen.
        Loop.until(() -> "接口不存在".equals(ShadowToast.getTextOfLatestToast()));
        // A failed page adds nothing to the list.
        assertEquals(10, screen.games.size());

        ApiFault.restore();
        // After the failure, paging still works: the same call now brings the eleventh game.
        list.loadMore();
        Loop.until(() -> screen.games.size() == 11);
    }
}
