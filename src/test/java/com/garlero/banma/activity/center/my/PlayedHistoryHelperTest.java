/*
 * Robolectric tests of how plays are recorded. A guest's run of an installed game is kept in the
 * local history and moved to the server when the guest signs in. For a signed-in user, leftover
 * local history is uploaded at start and new plays go straight to the server. Progress is read
 * through the Mine tab's counts, the local history and the server's played list.
 */
package com.garlero.banma.activity.center.my;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.garlero.banma.R;
import com.garlero.banma.activity.HomeActivity;
import com.garlero.banma.activity.center.LoginActivity;
import com.garlero.banma.activity.gamelib.detail.GameDetailActivity;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.model.UserBean;
import com.garlero.banma.testing.Loop;
import com.garlero.banma.testing.Screens;
import com.garlero.banma.testing.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayedHistoryHelperTest {

    /**
     * The shared local history, emptied before each test in setUp.
     */
    private PlayedHistoryHelper history;

    @Before
    public void setUp() {
        TestServer.reset();
        UserManager.getInstance(RuntimeEnvironment.getApplication()).clearUser();
        MyGames.freshSingletons();
        history = PlayedHistoryHelper.getInstance(RuntimeEnvironment.getApplication());
        history.removeAllPlayedGame();
    }

    /**
     * A guest runs a game from its info tab: the play is kept locally and counted on the Mine tab;
     * signing in uploads it to the user's played list and clears the local history.
     */
    @Test
    public void guestPlayFromInfoTabUploadedAtLogin() {
        // The game's package is marked installed first, since the test below waits for the run
        // button to become visible.
        MyGames.install("com.example.game.pixelfarm");
        HomeActivity home = Screens.startHome();
        GridView grid = home.findViewById(R.id.gridview);
        Loop.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        Loop.clickItem(grid, 0);
        GameDetailActivity detail = Screens.next(home, GameDetailActivity.class);
        Loop.until(() -> detail.findViewById(R.id.run) != null && detail.findViewById(R.id.run).getVisibility() == View.VISIBLE);
        Loop.click(detail, R.id.run);
        // Running the game launches its package, and the play is saved locally under id 2, the id
        // of the first game in the home grid.
        assertEquals("com.example.game.pixelfarm", shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getPackage());
        assertEquals(2, history.getPlayedGames().get(0).getId());

        Loop.click(home, R.id.personal_button);
        MyGames.waitText(home, R.id.text_play_count, "1");
        // An 11-digit number starting with 137: a random value of 0.5, for example, gives
        // 13750000000. The account is therefore new on each run.
        String mobile = String.format("137%08d", (int) (Math.random() * 1e8));
        // The account exists only on the server; the app learns of it through the login form
        // below.
        UserBean user = TestServer.register(mobile, "abc12345678");
        Loop.click(home, R.id.text_login);
        LoginActivity login = Screens.next(home, LoginActivity.class);
        ((EditText) login.findViewById(R.id.edit_phone)).setText(mobile);
        ((EditText) login.findViewById(R.id.edit_pwd)).setText("abc12345678");
        Loop.click(login, R.id.text_login);
        // Login success is seen through its effect: the local history empties once it has been
        // uploaded.
        Loop.until(() -> history.getPlayedGames().isEmpty());
        // The server now lists the played game under the new user's id.
        assertTrue(TestServer.post("game/played-list", "", "user_id", user.getId()).contains("像素农场"));
    }

    /**
     * Signed in: history left from a failed upload goes up at the app's start, and a game opened
     * from the installed list is recorded on the server at once.
     */
    @Test
    public void signedInHistoryUploadedAtStartAndPlaysRecordedOnServer() {
        UserBean user = TestServer.login(RuntimeEnvironment.getApplication());
        // A local entry for game 5 is present before start, as if an earlier upload had not
        // happened.
        history.savePlayedGame(MyGames.game(5));
        MyGames.install("com.example.game.starsea");
        HomeActivity home = MyGames.startOnMineTab();
        // Signed in at start, the entry is uploaded and removed without any action on screen.
        Loop.until(() -> history.getPlayedGames().isEmpty());
        // The uploaded entry shows up on the server by game 5's title.
        assertTrue(TestServer.post("game/played-list", "", "user_id", user.getId()).contains("方块迷城"));
        MyGames.waitText(home, R.id.text_install_count, "1");

        Loop.click(home, R.id.layout_install);
        InstalledActivity installed = Screens.next(home, InstalledActivity.class);
        ListView list = installed.findViewById(R.id.game_list);
        // Row 0 is built straight from the adapter instead of waiting for the list to lay out its
        // children, and its open button is clicked.
        Loop.click(list.getAdapter().getView(0, null, list).findViewById(R.id.open_game));
        // Two plays now: game 5 uploaded at start and the game just opened.
        MyGames.waitText(home, R.id.text_play_count, "2");
        assertTrue(TestServer.post("game/played-list", "", "user_id", user.getId()).contains("星海远征"));
        // A signed-in play goes only to the server, not into the local history.
        assertTrue(history.getPlayedGames().isEmpty());
    }
}
