/*
 * Robolectric tests of the played-games screen opened from the Mine tab. One test uses a signed-in
 * user whose list comes from the test server, and the other uses a guest whose list is the local
 * play history. Each test checks the shown rows and deletes rows through their delete buttons. It
 * then follows the change into the Mine tab count and into the server or local store.
 */
package com.garlero.banma.activity.center.my;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.garlero.banma.R;
import com.garlero.banma.activity.HomeActivity;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlayedActivityTest {

    @Before
    public void setUp() {
        // Server, signed-in user, cached singletons and local history are all reset, so each test
        // starts with no plays anywhere.
        TestServer.reset();
        UserManager.getInstance(RuntimeEnvironment.getApplication()).clearUser();
        MyGames.freshSingletons();
        PlayedHistoryHelper.getInstance(RuntimeEnvironment.getApplication()).removeAllPlayedGame();
    }

    /** Mine tab -> played games of a signed-in user -> delete one: list, server and count follow. */
    @Test
    public void playedGamesFromMineTabDeleteOne() {
        UserBean user = TestServer.login(RuntimeEnvironment.getApplication());
        // Puts games 9 and 5 on this user's server-side played list before the app starts, so the
        // Mine tab count reads 2.
        TestServer.post("game/sync-played", user.getToken(), "game_ids", "9,5");
        HomeActivity home = MyGames.startOnMineTab();
        MyGames.waitText(home, R.id.text_play_count, "2");

        Loop.click(home, R.id.layout_play);
        PlayedActivity played = Screens.next(home, PlayedActivity.class);
        RecyclerView list = played.findViewById(R.id.game_list);
        // The list size alone is not enough: name() reads view holders, which stay null until both
        // rows are laid out.
        Loop.until(() -> played.playedGameList.size() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        // Game 9's title comes first and game 5's second, the order of the synced ids.
        assertEquals("甜品物语", name(list, 0));
        assertEquals("方块迷城", name(list, 1));

        // Deleting a signed-in user's row goes through the server, so the next lines wait for the
        // list and count instead of asserting at once.
        Loop.click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete));
        Loop.until(() -> played.playedGameList.size() == 1);
        MyGames.waitText(home, R.id.text_play_count, "1");
        // The played list is read by user id with an empty token, so it reflects the server's
        // state rather than the screen's.
        String onServer = TestServer.post("game/played-list", "", "user_id", user.getId());
        assertFalse(onServer.contains("甜品物语"));
        assertTrue(onServer.contains("方块迷城"));
    }

    /** A guest sees the local play history, newest first, and deletes from it. */
    @Test
    public void guestSeesAndDeletesLocalHistory() {
        PlayedHistoryHelper history = PlayedHistoryHelper.getInstance(RuntimeEnvironment.getApplication());
        // Saving 5 and then 9 makes 9 the newest entry, which the screen shows first.
        history.savePlayedGame(MyGames.game(5));
        history.savePlayedGame(MyGames.game(9));
        HomeActivity home = MyGames.startOnMineTab();
        MyGames.waitText(home, R.id.text_play_count, "2");

        Loop.click(home, R.id.layout_play);
        PlayedActivity played = Screens.next(home, PlayedActivity.class);
        RecyclerView list = played.findViewById(R.id.game_list);
        Loop.until(() -> list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("甜品物语", name(list, 0));

        Loop.click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete));
        // No wait here: a guest's delete already shows in the list and in the local history when
        // the click returns.
        assertEquals(1, played.playedGameList.size());
        // The entry left is game 5, the one not deleted.
        assertEquals(5, history.getPlayedGames().get(0).getId());
        assertEquals(1, history.getPlayedGames().size());
        MyGames.waitText(home, R.id.text_play_count, "1");

        Loop.click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete));
        // Deleting the last row replaces the list with the retry view, which carries the
        // empty-history hint.
        assertEquals(played.getString(R.string.played_empty_hint),
                ((TextView) played.findViewById(R.id.common_retry_tv)).getText().toString());
    }

    /**
     * Callers must make sure the row at that position is bound, or the lookup throws.
     */
    private static String name(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.game_name)).getText().toString();
    }
}
