/*
 * Drives a cold launcher start through the splash screen into home and checks that the recommend
 * tab arrives with content. The server is reset first, so the recommend data starts from a known
 * state. The splash has to be idled past its delay before home can be built from the intent it
 * started.
 */
package com.garlero.banma.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.support.v4.view.ViewPager;

import com.garlero.banma.R;
import com.garlero.banma.testing.Loop;
import com.garlero.banma.testing.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        // Resets the test server so each run sees its default data.
        TestServer.reset();
    }

    @Test
    public void launcherStartPassesSplashToHomeWithRecommendTabFilled() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LoadingActivity.class);
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class, launch).setup();
        // Advances the main looper clock by one second so the splash's delayed hand-off to home
        // runs; without it no activity would have been started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        Intent next = shadowOf(loading.get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(loading.get().isFinishing());

        // Home is built from the exact intent the splash started, so any extras it carried reach
        // home.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        GridView grid = home.findViewById(R.id.gridview);
        // The grid fills asynchronously from the server, so the test polls here rather than
        // asserting at once.
        Loop.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        ViewPager banner = home.findViewById(R.id.top_view_pager);
        assertTrue(banner.getAdapter().getCount() > 0);
        assertTrue(((ImageView) home.findViewById(R.id.recommend_button)).isSelected());
    }
}
