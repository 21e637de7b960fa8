/*
 * Covers ReviewDetailActivity, reached from a game's hot review rows or from the comments-on-me
 * messages. Tests drive it with DetailScreens helpers and clicks, then read its fields
 * (commentBeanList, the counts, the visible layouts) directly. TestServer supplies the data and
 * sign-in. ApiFault rewrites single answers to give failed or partial data. The server is reset
 * and the user signed out before each test, and faults are lifted after each one.
 */
package com.garlero.banma.activity.gamelib.review;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garlero.banma.R;
import com.garlero.banma.activity.ApiFault;
import com.garlero.banma.activity.center.LoginActivity;
import com.garlero.banma.activity.center.OnMeMessageActivity;
import com.garlero.banma.activity.center.UserHomeActivity;
import com.garlero.banma.activity.gamelib.detail.GameDetailActivity;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.model.UserBean;
import com.garlero.banma.testing.Loop;
import com.garlero.banma.testing.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.garlero.banma.activity.gamelib.detail.DetailScreens.*;
import static com.garlero.banma.testing.Loop.click;
import static com.garlero.banma.testing.Screens.next;
import static com.garlero.banma.testing.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReviewDetailActivityTest {

    @Before
    public void setUp() {
        TestServer.reset();
        UserManager.getInstance(RuntimeEnvironment.getApplication()).clearUser();
    }

    @After
    public void tearDown() {
        ApiFault.restore();
    }

    /** The first hot review of a game, opened from its row. */
    private static ReviewDetailActivity openHotReview(GameDetailActivity game) {
        // Row 0 of the hot review list holds the write-review control (ReviewPostActivityTest uses
        // it), so row 1 is the first review.
        click(row(game.findViewById(R.id.hot_review_list), 1));
        ReviewDetailActivity detail = next(game, ReviewDetailActivity.class);
        // The refresh spinner stopping means the review and its first comment page are both in.
        Loop.until(() -> !detail.swipeRefresh.isRefreshing());
        return detail;
    }

    /** The comments-on-me messages, listed. */
    private static OnMeMessageActivity messages() {
        OnMeMessageActivity messages = Robolectric.buildActivity(OnMeMessageActivity.class).setup().get();
        RecyclerView list = messages.findViewById(R.id.comment_list);
        // Waits until the adapter is attached and holds more than one item, so there is a row 0 to
        // click.
        Loop.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        return messages;
    }

    private static ReviewDetailActivity openFirstMessage(OnMeMessageActivity messages) {
        click(row(messages.findViewById(R.id.comment_list), 0));
        return next(messages, ReviewDetailActivity.class);
    }

    /** A hot review: the review, then its comments page by page until the last. */
    @Test
    public void hotReviewShowsReviewAndPagesItsComments() {
        // Game 1's first hot review has 25 comments, one image and two likes, and the first page
        // holds ten comments.
        ReviewDetailActivity detail = openHotReview(loaded(openLink(1)));
        assertEquals("小明", text(detail.authorName));
        assertEquals("25条回复", text(detail.headCommentCount));
        assertEquals(1, detail.imageGrid.getAdapter().getCount());
        assertEquals("2", text(detail.likeCount));
        assertEquals(10, detail.commentBeanList.size());

        // Pages of ten: 10, then 20, then the last five for 25.
        detail.commentListView.loadMore();
        Loop.until(() -> detail.commentBeanList.size() == 20);
        detail.commentListView.loadMore();
        Loop.until(() -> detail.commentBeanList.size() == 25);
        // The 25th comment carries index 25, so indexes count from one.
        assertEquals(25, detail.commentBeanList.get(24).getIndex());
        // A load after the last page adds nothing. settle is used because there is no change to
        // wait for.
        detail.commentListView.loadMore();
        Loop.settle();
        assertEquals(25, detail.commentBeanList.size());
    }

    /** A comment on the user's review, opened from the messages: the page that holds it, scrolled to. */
    @Test
    public void messageOpensReviewAtItsComment() {
        // This user's first message is a comment on their own review.
        TestServer.signIn(RuntimeEnvironment.getApplication(), "13800000001");
        ReviewDetailActivity detail = openFirstMessage(messages());
        // Only five comments load, the last with id 25. At ten per page, comment 25 sits on page
        // three, which holds comments 21 to 25, so the screen opens on that page instead of page
        // one.
        Loop.until(() -> detail.reviewBean != null && detail.commentBeanList.size() == 5);
        assertEquals(25, detail.commentBeanList.get(4).getId());
        assertEquals(View.VISIBLE, detail.allCommentLayout.getVisibility());
        assertEquals("25条回复", text(detail.headCommentCount));

        // The all-comments control reloads from the start: ten comments beginning at id 1, and the
        // control hides.
        click(detail.allComment);
        Loop.until(() -> detail.commentBeanList.size() == 10 && detail.commentBeanList.get(0).getId() == 1);
        assertEquals(View.GONE, detail.allCommentLayout.getVisibility());
    }

    /** A review deleted after the messages were listed: the screen says so. */
    @Test
    public void deletedReviewFromMessageSaysItIsDeleted() {
        UserBean me = TestServer.signIn(RuntimeEnvironment.getApplication(), "13800000001");
        OnMeMessageActivity messages = messages();
        // The review is deleted after the message list has loaded, so the message still points at
        // it.
        TestServer.post("review/delete", me.getToken(), "review_ids", "1");
        ReviewDetailActivity detail = openFirstMessage(messages);
        TextView retry = detail.findViewById(R.id.common_retry_tv);
        Loop.until(() -> retry.isShown() && "该点评已被删除".equals(text(retry)));
    }

    /** Comment on a review and reply to a comment; empty text and guests are turned away. */
    @Test
    public void commentAndReplyOnReview() {
        // The home screen's first game, opened as a guest. Send opens LoginActivity instead of
        // posting.
        ReviewDetailActivity guest = openHotReview(openFromHome(0));
        guest.commentEdittext.setText("好");
        click(guest.send);
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        TestServer.login(RuntimeEnvironment.getApplication());
        ReviewDetailActivity detail = openHotReview(openFromHome(0));
        assertEquals(1, detail.commentBeanList.size());
        // Text made only of spaces counts as empty.
        detail.commentEdittext.setText("   ");
        click(detail.send);
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());

        detail.commentEdittext.setText("很有用");
        click(detail.send);
        Loop.until(() -> detail.commentBeanList.size() == 2);
        assertEquals("很有用", detail.commentBeanList.get(1).getContent());
        assertEquals("2", text(detail.commentCount));

        // Rows sit one ahead of commentBeanList: row n shows comment n-1, as rows 3 and 2 below
        // show. Tapping a comment's reply control aims the next send at that comment's author.
        click(row(detail.commentListView, 1).findViewById(R.id.comment));
        assertEquals("回复：小明", detail.commentEdittext.getHint().toString());
        detail.commentEdittext.setText("同意");
        click(detail.send);
        Loop.until(() -> detail.commentBeanList.size() == 3);
        // The reply records whom it answers, and its row shows that name.
        assertEquals("小明", detail.commentBeanList.get(2).getToAuthor().getName());
        View reply = row(detail.commentListView, 3);
        assertEquals(View.VISIBLE, reply.findViewById(R.id.to_author_name).getVisibility());
        assertEquals("3条回复", text(detail.headCommentCount));
    }

    /** The author deletes a comment, then the review; the game screen drops the review. */
    @Test
    public void authorDeletesOwnCommentThenReview() {
        UserBean me = TestServer.login(RuntimeEnvironment.getApplication());
        // Sets up data on the server directly: a review of game 2, its id cut from the my_review
        // object in the game/details text by the regex, and one comment on it.
        TestServer.post("review/commit", me.getToken(), "game_id", "2", "content", "我的点评");
        String reviewId = TestServer.post("game/details", me.getToken(), "game_id", "2")
                .replaceAll("(?s).*\"my_review\":\\{\"id\":(\\d+).*", "$1");
        TestServer.post("comment/commit", me.getToken(), "review_id", reviewId, "content", "补充一句");
        // The home screen's first game is the one the later game/details check queries as game 2,
        // so the author's review is its first hot review.
        GameDetailActivity game = openFromHome(0);
        ReviewDetailActivity detail = openHotReview(game);
        assertEquals("我的点评", text(detail.postContent));
        assertEquals(View.VISIBLE, detail.delete.getVisibility());

        // Deleting the only comment empties the list, shows the empty layout and sets the count to
        // 0.
        click(row(detail.commentListView, 1).findViewById(R.id.delete));
        confirm();
        Loop.until(() -> detail.commentBeanList.isEmpty());
        assertEquals(View.VISIBLE, detail.reviewEmptyLayout.getVisibility());
        assertEquals("0", text(detail.commentCount));

        // Deleting the review closes the screen. The game screen then drops its my-review, and the
        // server no longer returns the text.
        click(detail.delete);
        confirm();
        Loop.until(detail::isFinishing);
        Loop.until(() -> gameOf(game).getMyReview() == null);
        assertFalse(TestServer.post("game/details", me.getToken(), "game_id", "2").contains("我的点评"));
    }

    /** The author's home page opens from a review row, the review's header and a comment row. */
    @Test
    public void authorHomeOpensFromReviewAndComments() {
        GameDetailActivity game = loaded(openLink(1));
        click(row(game.findViewById(R.id.hot_review_list), 1).findViewById(R.id.avatar));
        // The user_id extra is a string. Game 1's review author is user 1, the first comment's
        // author is user 2, and the comment in row 5 replies to user 1.
        assertEquals("1", userOf(shadowOf(game).getNextStartedActivity()));
        ReviewDetailActivity detail = openHotReview(game);
        click(detail.avatar);
        assertEquals("1", userOf(shadowOf(detail).getNextStartedActivity()));
        click(row(detail.commentListView, 1).findViewById(R.id.author_name));
        assertEquals("2", userOf(shadowOf(detail).getNextStartedActivity()));
        click(row(detail.commentListView, 5).findViewById(R.id.to_author_name));
        assertEquals("1", userOf(shadowOf(detail).getNextStartedActivity()));
    }

    /** Answers with no author or no comment list: the review shows, with no comments, paged or found. */
    @Test
    public void reviewWithoutAuthorOrComments() {
        // A success code with an empty result: an answer that holds no comment list at all.
        String none = "{\"code\":1,\"result\":{}}";
        // Renaming the author key leaves every review in the game answer without an author.
        ApiFault.answer("game/details", TestServer.post("game/details", "", "game_id", "1").replace("\"author\"", "\"x\""));
        GameDetailActivity game = loaded(openLink(1));
        ApiFault.answer("comment/list", none);
        assertEquals(View.VISIBLE, openHotReview(game).reviewEmptyLayout.getVisibility());
        // Without the fault, the first page loads ten. An empty answer for the next page then
        // leaves those ten as they were.
        ApiFault.restore();
        ReviewDetailActivity paged = openHotReview(game);
        ApiFault.answer("comment/list", none);
        paged.commentListView.loadMore();
        Loop.settle();
        assertEquals(10, paged.commentBeanList.size());
        // comment/list is still faked here, so the review found through the messages also shows
        // the empty layout.
        TestServer.signIn(RuntimeEnvironment.getApplication(), "13800000001");
        ReviewDetailActivity found = openFirstMessage(messages());
        Loop.until(() -> found.reviewBean != null && !found.swipeRefresh.isRefreshing());
        assertEquals(View.VISIBLE, found.reviewEmptyLayout.getVisibility());
    }

    /**
     * Asserts the intent targets UserHomeActivity before returning its user id.
     */
    private static String userOf(Intent intent) {
        assertEquals(UserHomeActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("user_id");
    }
}
