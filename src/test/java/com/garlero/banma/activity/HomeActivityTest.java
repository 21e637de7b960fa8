/*
 * Covers the home screen: the upgrade check it starts, switching among the three tab fragments,
 * the tab shown after recreation, the two-back exit and the redirect for a signed-in user who has
 * no name. setUp resets the server, signs out and clears the upgrade-running flag, so every test
 * begins as a fresh guest start. askMore is a public helper that other tests use to trigger paging
 * on their lists.
 */
package com.garlero.banma.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.GridView;

import com.garlero.banma.R;
import com.garlero.banma.activity.center.PersonalFragment;
import com.garlero.banma.activity.center.UserInfoActivity;
import com.garlero.banma.activity.gamelib.GameLibFragment;
import com.garlero.banma.activity.recommend.RecommendFragment;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.testing.AppState;
import com.garlero.banma.testing.Loop;
import com.garlero.banma.testing.TestServer;
import com.garlero.banma.upgrade.UpgradeManager;
import com.garlero.banma.upgrade.UpgradeService;
import com.tools.customview.widget.recycler.loadmore.LoadMoreFooter;
import com.tools.customview.widget.recycler.loadmore.LoadMoreRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.garlero.banma.testing.Loop.click;
import static com.garlero.banma.testing.Screens.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1 of the home area: splash to home, the three tabs, leaving with two backs, profile check, upgrade check. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() {
        TestServer.reset();
        // Clearing the stored user makes startHome behave as a guest unless a test signs in first.
        UserManager.getInstance(RuntimeEnvironment.getApplication()).clearUser();
        // Another test's home may have left the check marked as running (no service runs here).
        AppState.upgradeCheckStopped();
    }

    /**
     * Asks a paged list for more, as scrolling to its end does; true when it started loading (its
     * footer shows), false when the list has no more to load.
     */
    public static boolean askMore(LoadMoreRecyclerView list) {
        list.loadMore();
        // The footer is private to LoadMoreRecyclerView, so it is read by reflection on its field
        // name; renaming that field breaks this helper.
        LoadMoreFooter footer = ReflectionHelpers.getField(list, "mFooter");
        // A visible footer means a request began; a list that has reached its end leaves the
        // footer hidden.
        return footer.getView().getVisibility() == View.VISIBLE;
    }

    @Test
    public void homeChecksForUpgradesTabsSwitchFragmentsAndRetappingRecommendReloadsIt() {
        HomeActivity home = startHome();
        // Home starts UpgradeService with its ACTION extra set to the version check; 0 is read
        // back if the extra is missing.
        Intent check = shadowOf(home).getNextStartedService();
        assertEquals(UpgradeService.class.getName(), check.getComponent().getClassName());
        assertEquals(UpgradeManager.ACTION_CHECK_VERSION, check.getIntExtra(UpgradeManager.ACTION, 0));
        FragmentManager fm = home.getSupportFragmentManager();
        GridView grid = home.findViewById(R.id.gridview);
        // Waits for the recommend grid to fill so that the later reload can be told apart by its
        // first item.
        Loop.until(() -> grid.getAdapter().getCount() > 0);
        // Fragments are tagged with their class name, so a lookup by that tag finds each tab's
        // instance.
        Fragment recommend = fm.findFragmentByTag(RecommendFragment.class.getName());

        click(home, R.id.gamelib_button);
        Fragment gamelib = fm.findFragmentByTag(GameLibFragment.class.getName());
        assertTrue(recommend.isHidden());
        assertFalse(gamelib.isHidden());
        assertTrue(home.findViewById(R.id.gamelib_button).isSelected());
        assertFalse(home.findViewById(R.id.recommend_button).isSelected());

        click(home, R.id.personal_button);
        assertTrue(gamelib.isHidden());
        assertFalse(fm.findFragmentByTag(PersonalFragment.class.getName()).isHidden());

        click(home, R.id.recommend_button);
        // Returning to recommend reuses the same fragment instance and only shows it again.
        assertSame(recommend, fm.findFragmentByTag(RecommendFragment.class.getName()));
        assertFalse(recommend.isHidden());
        assertTrue(fm.findFragmentByTag(PersonalFragment.class.getName()).isHidden());

        // Tapping the showing tab again loads the list anew: the grid gets fresh items.
        Object shown = grid.getAdapter().getItem(0);
        click(home, R.id.recommend_button);
        // The check compares references, so it passes once the adapter holds a newly built first
        // item, even if its content is unchanged.
        Loop.until(() -> grid.getAdapter().getItem(0) != shown);
    }

    @Test
    public void recreatedHomeShowsOnlyTheFirstTab() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        click(home.get(), R.id.personal_button);
        // recreate destroys and rebuilds the activity; the rebuilt screen must show the first tab
        // even though personal was showing before.
        FragmentManager fm = home.recreate().get().getSupportFragmentManager();
        assertTrue(fm.findFragmentByTag(PersonalFragment.class.getName()).isHidden());
        assertFalse(fm.findFragmentByTag(RecommendFragment.class.getName()).isHidden());
    }

    @Test
    public void oneBackShowsTheTipTwoWithinTwoSecondsLeave() {
        HomeActivity home = startHome();
        // The first back only shows the exit tip; the second, with no clock advance in between,
        // falls inside the two-second window and finishes.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals(home.getString(R.string.exit_app_tip), ShadowToast.getTextOfLatestToast());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void signedInUserWithoutNameIsSentToUserInfo() {
        // A freshly registered user has no name, so home sends them to UserInfoActivity.
        UserManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(TestServer.register("13900000077", "123456"));
        HomeActivity home = startHome();
        assertEquals(UserInfoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // TestServer.login signs in a user whom home does not redirect, so no activity is started.
        TestServer.login(RuntimeEnvironment.getApplication());
        home = startHome();
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
