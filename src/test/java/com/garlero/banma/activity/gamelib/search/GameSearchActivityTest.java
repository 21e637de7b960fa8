/*
 * Covers GameSearchActivity: keyword search with paging, the refusal of blank keywords, the
 * no-match hint and the search history. search types into the box, taps the search button, runs
 * the main looper and waits for the refresh spinner to stop. history reads the shown words back
 * from the history view. The history store persists across screens, so setUp empties it along with
 * resetting the server and signing out.
 */
package com.garlero.banma.activity.gamelib.search;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garlero.banma.R;
import com.garlero.banma.activity.HomeActivity;
import com.garlero.banma.activity.HomeActivityTest;
import com.garlero.banma.manager.UserManager;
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

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4 of the home area: search by keyword with paging, the empty-keyword rule and the history. */
@RunWith(RobolectricTestRunner.class)
public class GameSearchActivityTest {

    private GameSearchActivity screen;
    private EditText box;

    @Before
    public void setUp() {
        TestServer.reset();
        UserManager.getInstance(RuntimeEnvironment.getApplication()).clearUser();
        // Without this, words saved by an earlier test would show in this test's history.
        GameSearchHistoryHelper.getInstance(RuntimeEnvironment.getApplication()).removeAllKeyword();
    }

    private void open() {
        screen = Robolectric.buildActivity(GameSearchActivity.class).setup().get();
        box = screen.findViewById(R.id.search_edittext);
    }

    /** Types a keyword and taps the search button; waits for the answer. */
    private void search(String keyword) {
        box.setText(keyword);
        // right_view is the search button. Idling the looper runs the click's work before the
        // spinner is checked.
        screen.findViewById(R.id.right_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Loop.until(() -> !((SwipeRefreshLayout) screen.findViewById(R.id.swipe_refresh)).isRefreshing());
    }

    /**
     * Reads row by row and left to right, which gives the words in the order shown: newest first.
     */
    private List<String> history() {
        List<String> words = new ArrayList<>();
        ViewGroup rows = screen.findViewById(R.id.history);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                words.add(((TextView) row.getChildAt(j)).getText().toString());
            }
        }
        return words;
    }

    @Test
    public void keywordFromTheLibrarysSearchIconFindsGamesPagedToTheEnd() {
        HomeActivity home = Screens.startHome();
        View lib = Screens.openLibrary(home);
        shadowOf(home).clearNextStartedActivities();
        lib.findViewById(R.id.right_view).performClick();
        screen = Robolectric.buildActivity(GameSearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        box = screen.findViewById(R.id.search_edittext);

        // The keyword carries spaces around it. The keyboard's search action starts the search the
        // same way the button does.
        box.setText(" 休闲 ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Loop.until(() -> screen.gameList.size() == 10);
        // The history is hidden while results are on screen.
        assertFalse(screen.findViewById(R.id.history_layout).isShown());
        LoadMoreRecyclerView list = screen.findViewById(R.id.list);
        // Same eleven games in pages of ten as the tag list, and askMore turns false after the
        // last page.
        assertTrue(HomeActivityTest.askMore(list));
        Loop.until(() -> screen.gameList.size() == 11);
        assertFalse(HomeActivityTest.askMore(list));
    }

    @Test
    public void blankKeywordIsRefusedWithItsToast() {
        open();
        // A blank keyword shows a toast, keeps the history shown and saves nothing.
        search("   ");
        assertEquals(screen.getString(R.string.search_empty_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.history_layout).isShown());
        assertEquals(new ArrayList<String>(), history());
    }

    @Test
    public void noMatchShowsTheEmptyHint() {
        open();
        // No game matches, so the retry view shows the empty-search hint instead of a list.
        search("zzz");
        TextView hint = screen.findViewById(R.id.common_retry_tv);
        assertTrue(hint.isShown());
        assertEquals(screen.getString(R.string.search_game_empty_hint), hint.getText().toString());
    }

    @Test
    public void historyShowsNewestFirstFifteenAtMostAndSearchesAgain() {
        open();
        // Sixteen searches keep only the fifteen newest, k16 down to k2, so k1 is dropped.
        // Searching k2 again moves it to the front instead of adding a copy. The list becomes k2,
        // then k16 down to k3, still fifteen words.
        for (int i = 1; i <= 16; i++) {
            search("k" + i);
        }
        search("k2");
        // Clearing the box brings the history back.
        box.setText("");
        assertTrue(screen.findViewById(R.id.history_layout).isShown());
        List<String> words = history();
        assertEquals(15, words.size());
        assertEquals("k2", words.get(0));
        assertEquals("k16", words.get(1));
        assertEquals("k3", words.get(14));

        // Kept for the next visit too.
        open();
        // A new screen shows the same words, so the history outlives the screen.
        assertEquals(words, history());
        ViewGroup rows = screen.findViewById(R.id.history);
        ((ViewGroup) rows.getChildAt(0)).getChildAt(1).performClick();
        // Tapping a history word fills the box and searches for it. k16 matches nothing, so the
        // hint shows, and the word moves to the front of the history.
        assertEquals("k16", box.getText().toString());
        Loop.until(() -> screen.findViewById(R.id.common_retry_tv).isShown());
        box.setText("");
        assertEquals("k16", history().get(0));
    }
}
