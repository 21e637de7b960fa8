/*
 * Drives the home screen's recommend tab in Robolectric. Each test starts home and waits through
 * Loop.until for the grid adapter to fill. It then taps banner pages, grid items or the search
 * icon and reads which activity was started. Banner timing is checked by advancing the paused main
 * looper 3000 ms at a time. The failure path is set with ApiFault before home starts and lifted
 * with ApiFault.restore before the retry tap.
 */
package com.garlero.banma.activity.recommend;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlero.banma.R;
import com.garlero.banma.activity.ApiFault;
import com.garlero.banma.activity.HomeActivity;
import com.garlero.banma.activity.gamelib.detail.GameDetailActivity;
import com.garlero.banma.activity.gamelib.search.GameSearchActivity;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.testing.Loop;
import com.garlero.banma.testing.Screens;
import com.garlero.banma.testing.TestServer;
import com.garlero.banma.view.ViewSwitcherHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2 of the home area: the recommend tab's banner and grid from recommend/list. */
@RunWith(RobolectricTestRunner.class)
public class RecommendFragmentTest {

    /**
     * Set by startHome, or directly in the error test, and read by the helpers below.
     */
    private HomeActivity home;
    private GridView grid;

    @Before
    public void setUp() {
        // Runs before any screen starts, and the saved user is cleared, so each test begins logged
        // out.
        TestServer.reset();
        UserManager.getInstance(RuntimeEnvironment.getApplication()).clearUser();
    }

    @After
    public void tearDown() {
        // Runs even when an assertion fails, so a fault left by the error test cannot make later
        // tests' calls fail.
        ApiFault.restore();
    }

    /**
     * A non-empty adapter means the list has been bound. The started-activity queue is then
     * cleared, so openedGame and getNextStartedActivity see only what the test's own taps start.
     */
    private void startHome() {
        home = Screens.startHome();
        grid = home.findViewById(R.id.gridview);
        Loop.until(() -> grid.getAdapter().getCount() > 0);
        shadowOf(home).clearNextStartedActivities();
    }

    /**
     * Reads the game_id extra of the started GameDetailActivity; -1 means the intent carried no
     * id.
     */
    private int openedGame() {
        return Screens.started(home, GameDetailActivity.class).getIntExtra("game_id", -1);
    }

    /**
     * The dot row holds one ImageView per banner page. A dot counts as on when its drawable was
     * made from R.drawable.dot_on, so the check is on the resource, not on pixels.
     */
    private boolean dotOn(int index) {
        ImageView dot = (ImageView) ((ViewGroup) home.findViewById(R.id.view_pager_dot)).getChildAt(index);
        return shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.dot_on;
    }

    @Test
    public void bannerAdvancesEveryThreeSecondsWithItsDotAndOpensItsGame() {
        startHome();
        ViewPager banner = home.findViewById(R.id.top_view_pager);
        // Three pages give three dots, and the first is lit before any timer fires.
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.view_pager_dot)).getChildCount());
        assertTrue(dotOn(0));
        Loop.click(banner.getChildAt(0));
        // Page 0 opens game 1 and page 1 opens game 3, so each page carries its own game id rather
        // than its index.
        assertEquals(1, openedGame());

        // Exactly 3000 ms of looper time fires one auto-advance step, from page 0 to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(1, banner.getCurrentItem());
        assertTrue(dotOn(1));
        Loop.click(banner.getChildAt(1));
        assertEquals(3, openedGame());

        // Reaches the fragment's private mSwitchHelper by reflection and calls
        // setViewSwitcherTip(3, 3) before the next 3000 ms; dot 2 must then be lit.
        ReflectionHelpers.<ViewSwitcherHelper>getField(home.getSupportFragmentManager()
                .findFragmentByTag(RecommendFragment.class.getName()), "mSwitchHelper").setViewSwitcherTip(3, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(dotOn(2));
    }

    @Test
    public void gridOpensTheTappedGameAndSearchIconOpensSearch() {
        startHome();
        assertEquals(8, grid.getAdapter().getCount());
        // A GridView made in a test has no children until measured and laid out. A 480 px width
        // and unspecified height give it at least its first row, so getChildAt(0) exists.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        grid.layout(0, 0, 480, grid.getMeasuredHeight());
        assertEquals("像素农场", ((TextView) grid.getChildAt(0).findViewById(R.id.game_name)).getText().toString());
        // Tapping position 1 opens game 5, so the item's game id is sent, not its position.
        Loop.clickItem(grid, 1);
        assertEquals(5, openedGame());
        Loop.click(home, R.id.right_view);
        assertEquals(GameSearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pullToRefreshLoadsTheListAnew() {
        startHome();
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_refresh);
        Object shown = grid.getAdapter().getItem(0);
        // Calling setRefreshing does not call the listener, so the private mListener is fetched
        // and called as a pull would call it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // Compares by identity: a reload makes new item objects. Waiting for isRefreshing to be
        // false also proves the spinner was stopped.
        Loop.until(() -> grid.getAdapter().getItem(0) != shown && !swipe.isRefreshing());
        assertNotSame(shown, grid.getAdapter().getItem(0));
    }

    @Test
    public void serverErrorShowsItsMessageAndRetryLoadsAgain() {
        // Set before home starts, so the first list call already fails.
        ApiFault.fail("recommend/list");
        home = Screens.startHome();
        TextView retry = home.findViewById(R.id.common_retry_tv);
        // The retry view appears in place of the grid, and its text is the failed call's message.
        Loop.until(() -> retry.isShown());
        assertEquals("接口不存在", retry.getText().toString());

        // Lifted before the tap so the second call succeeds. The click goes to the retry text's
        // parent, the view that takes the tap.
        ApiFault.restore();
        ((View) retry.getParent()).performClick();
        grid = home.findViewById(R.id.gridview);
        // Data alone is not enough: the grid must also be shown again in place of the error view.
        Loop.until(() -> grid.getAdapter().getCount() > 0 && grid.isShown());
    }
}
