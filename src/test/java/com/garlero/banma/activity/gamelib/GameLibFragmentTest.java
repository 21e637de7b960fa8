/*
 * Robolectric tests of the game library tab. They cover the tag column, the default hot tab with
 * its new-games strip and per-tag rows, the weekly-best preview and full list, and server tag
 * previews. They also cover the fallback to cached tags when the tag request fails and a fast
 * switch between tags. Each test must call openLibrary first, because it sets the home and library
 * views that the helpers read. Clicks then lead to detail or list screens, which are checked
 * through the intents they start.
 */
package com.garlero.banma.activity.gamelib;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.garlero.banma.R;
import com.garlero.banma.activity.ApiFault;
import com.garlero.banma.activity.HomeActivity;
import com.garlero.banma.activity.gamelib.detail.GameDetailActivity;
import com.garlero.banma.activity.gamelib.list.GameListActivity;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.testing.Loop;
import com.garlero.banma.testing.Screens;
import com.garlero.banma.testing.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.garlero.banma.testing.Screens.next;
import static com.garlero.banma.testing.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3 of the home area: the game library's tag column, hot tab, weekly best and tag previews. */
@RunWith(RobolectricTestRunner.class)
public class GameLibFragmentTest {

    /**
     * Both are set by openLibrary and read by every helper.
     */
    private HomeActivity home;
    private View lib;

    @Before
    public void setUp() {
        TestServer.reset();
        UserManager.getInstance(RuntimeEnvironment.getApplication()).clearUser();
    }

    @After
    public void tearDown() {
        // Faults set through ApiFault would otherwise carry over into the next test.
        ApiFault.restore();
    }

    /** Home, then the library tab, until its hot tab has loaded. */
    private void openLibrary() {
        home = Screens.startHome();
        lib = Screens.openLibrary(home);
        // The library counts as ready once its hot tab is shown.
        Loop.until(() -> lib.findViewById(R.id.hot_game_layout).isShown());
        // Drops the intents queued while opening, so checks of started screens see only those
        // launched by the test's own clicks.
        shadowOf(home).clearNextStartedActivities();
    }

    private ViewGroup tags() {
        return lib.findViewById(R.id.tag_layout);
    }

    private String tagText(int index) {
        View tag = tags().getChildAt(index);
        TextView count = tag.findViewById(R.id.tag_game_count);
        // The count is appended only while it is shown. The built-in tags give just their name,
        // and server tags give their name followed by the count's text.
        return ((TextView) tag.findViewById(R.id.tag_name)).getText() + (count.isShown() ? count.getText().toString() : "");
    }

    /**
     * The grid is fetched before the wait and is the same view afterwards; the wait is for the
     * tag's preview layout to appear.
     */
    private GridView showTag(int index) {
        tags().getChildAt(index).performClick();
        GridView grid = lib.findViewById(R.id.game_grid);
        Loop.until(() -> lib.findViewById(R.id.tag_game_layout).isShown());
        return grid;
    }

    @Test
    public void tagColumnIsHotWeeklyBestThenTheServersTagsWithCounts() {
        openLibrary();
        // Twelve children: hot and weekly best, then ten server tags at indexes 2 to 11.
        assertEquals(12, tags().getChildCount());
        assertEquals("热门", tagText(0));
        assertEquals("每周最佳", tagText(1));
        assertEquals("角色扮演(5)", tagText(2));
        assertEquals("体育(3)", tagText(11));
        // The hot tag is the one selected when the library opens.
        assertTrue(tags().getChildAt(0).isSelected());
    }

    @Test
    public void failedTagLoadFallsBackToTheCachedTags() {
        openLibrary();
        // The first open above filled the cache that this second open falls back to when tag/list
        // fails.
        ApiFault.fail("tag/list");
        openLibrary();
        assertEquals(12, tags().getChildCount());
        assertEquals("角色扮演(5)", tagText(2));
        assertEquals("体育(3)", tagText(11));
    }

    @Test
    public void hotTabShowsSixNewGamesAndARowPerHotTag() {
        openLibrary();
        RecyclerView newGames = lib.findViewById(R.id.new_game_recycler_view);
        // The strip previews six of the ten new games that its "more" label counts.
        assertEquals(6, newGames.getAdapter().getItemCount());
        assertEquals("查看更多(10)", ((TextView) lib.findViewById(R.id.new_tag_view_more)).getText().toString());
        ViewGroup rows = lib.findViewById(R.id.hot_game_linearlayout);
        // Six children in all; the test reads index 4 as the row for the 休闲 tag.
        assertEquals(2 + 4, rows.getChildCount());
        View row = rows.getChildAt(4);
        assertEquals("休闲", ((TextView) row.findViewById(R.id.hot_tag)).getText().toString());
        assertEquals("查看更多(11)", ((TextView) row.findViewById(R.id.hot_tag_view_more)).getText().toString());

        RecyclerView rowGames = row.findViewById(R.id.hot_tag_recycler_view);
        // A RecyclerView creates its children only during layout, so the row's list is measured at
        // 480 pixels wide and laid out before getChildAt(0) is clicked.
        rowGames.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        rowGames.layout(0, 0, 480, rowGames.getMeasuredHeight());
        Loop.click(rowGames.getChildAt(0));
        // The first game in that row has id 6.
        assertEquals(6, started(home, GameDetailActivity.class).getIntExtra("game_id", 0));

        Loop.click(row.findViewById(R.id.hot_tag_view_more));
        Intent list = started(home, GameListActivity.class);
        // The row's more link passes its tag id 3 and its tag name to the list screen.
        assertEquals(3, list.getIntExtra("tag_id", 0));
        assertEquals("休闲", list.getStringExtra("tag_name"));

        Loop.click(lib.findViewById(R.id.new_tag_view_more));
        NewGameListActivity all = next(home, NewGameListActivity.class);
        RecyclerView allGames = all.findViewById(R.id.game_list);
        // The full new-games list holds all ten games.
        assertEquals(10, allGames.getAdapter().getItemCount());
        Loop.click(allGames.getChildAt(0));
        assertEquals(GameDetailActivity.class.getName(), shadowOf(all).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void weeklyBestShowsEighteenAndItsFullList() {
        openLibrary();
        GridView grid = showTag(1);
        // Weekly best previews eighteen games with view_more hidden; check_more then opens the
        // full list of thirty.
        assertEquals(18, grid.getAdapter().getCount());
        assertFalse(lib.findViewById(R.id.view_more).isShown());
        Loop.click(lib.findViewById(R.id.check_more));
        HotGameListActivity all = next(home, HotGameListActivity.class);
        assertEquals("每周最佳", ((TextView) all.findViewById(R.id.title_view)).getText().toString());
        RecyclerView games = all.findViewById(R.id.game_list);
        assertEquals(30, games.getAdapter().getItemCount());
        Loop.click(games.getChildAt(0));
        assertEquals(GameDetailActivity.class.getName(), shadowOf(all).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverTagShowsItsGamesByPopularityAndOpensThem() {
        openLibrary();
        GridView grid = showTag(4);
        // Tag index 4 previews eleven games under the week-hottest heading.
        assertEquals(11, grid.getAdapter().getCount());
        assertTrue(lib.findViewById(R.id.week_hotest).isShown());
        // Eleven games fit the preview: no "more" buttons.
        assertEquals(View.INVISIBLE, lib.findViewById(R.id.view_more).getVisibility());
        assertEquals(View.GONE, lib.findViewById(R.id.check_more).getVisibility());
        Loop.clickItem(grid, 0);
        assertEquals(6, started(home, GameDetailActivity.class).getIntExtra("game_id", 0));
    }

    @Test
    public void quickTagSwitchShowsTheLastTagsGames() {
        openLibrary();
        // The click on tag 2 is not awaited before tag 4 is chosen, so tag 2's answer can arrive
        // after the switch. The checks need the grid to end with tag 4's eleven games and no retry
        // view.
        tags().getChildAt(2).performClick();
        GridView grid = showTag(4);
        Loop.until(() -> grid.getAdapter().getCount() == 11);
        assertTrue(grid.isShown());
        assertFalse(lib.findViewById(R.id.common_retry_tv).isShown());
    }
}
