/*
 * Tests the message screens opened from the mine tab: comments on the user's reviews, notices with
 * their links and read marks, the notice detail, and the user's own reviews and comments with
 * batch delete. openMessages builds home and follows the message icon, while helpers imported from
 * UserHomeActivityTest and Screens find each fragment's list and its rows. ApiFault lets a test
 * replace the server's answer for one API; tearDown restores it so an override cannot reach later
 * tests.
 */
package com.garlero.banma.activity.center;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.garlero.banma.R;
import com.garlero.banma.activity.ApiFault;
import com.garlero.banma.activity.CommonWebViewActivity;
import com.garlero.banma.activity.HomeActivity;
import com.garlero.banma.activity.gamelib.detail.GameDetailActivity;
import com.garlero.banma.activity.gamelib.review.ReviewDetailActivity;
import com.garlero.banma.manager.DataBaseManager;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.model.MessageBean;
import com.garlero.banma.model.MessageCommentBean;
import com.garlero.banma.model.UserBean;
import com.garlero.banma.testing.Loop;
import com.garlero.banma.testing.TestServer;
import com.tools.customview.widget.recycler.loadmore.LoadMoreRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.garlero.banma.activity.center.UserHomeActivityTest.clickRow;
import static com.garlero.banma.activity.center.UserHomeActivityTest.list;
import static com.garlero.banma.activity.center.UserHomeActivityTest.row;
import static com.garlero.banma.activity.center.UserHomeActivityTest.rows;
import static com.garlero.banma.testing.Loop.click;
import static com.garlero.banma.testing.Screens.next;
import static com.garlero.banma.testing.Screens.openMine;
import static com.garlero.banma.testing.Screens.started;
import static com.garlero.banma.testing.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Messages to me (comments on my reviews, notices), the notice detail, and messages by me with batch
 * delete, opened from the "mine" tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private Application app;
    /**
     * Set by openByMe to the newly signed-in user whose reviews and comments the test checks.
     */
    private UserBean user;

    @Before
    public void setUp() {
        TestServer.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        ApiFault.restore();
    }

    /** HomeActivity -> "mine" -> the message icon. */
    static OnMeMessageActivity openMessages() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(openMine(home).findViewById(R.id.right_view));
        // next returns the activity built from the intent the icon started on home.
        return next(home, OnMeMessageActivity.class);
    }

    private static LoadMoreRecyclerView notices(OnMeMessageActivity messages) {
        ((ViewPager) messages.findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        return list(messages, OnMeNoticeFragment.class);
    }

    @Test
    public void commentsOnMyReviewsPageAndOpenTheReviewAtTheComment() {
        TestServer.signIn(app, "13800000001");
        OnMeMessageActivity messages = openMessages();
        LoadMoreRecyclerView comments = list(messages, OnMeCommentFragment.class);
        // The first page holds 10 rows; loadMore then appends the next page.
        Loop.until(() -> rows(comments) == 10);
        comments.loadMore();
        Loop.until(() -> rows(comments) > 10);
        View first = row(comments, 0);
        comments.getAdapter().notifyDataSetChanged();
        // Clicks a row view kept from before the list was rebound; the test only requires this to
        // complete.
        click(first);

        // Tapping the current first row opens the review detail with the comment passed as a
        // serializable extra, and the row's text must end with that comment's content.
        clickRow(comments, 0);
        Intent detail = started(messages, ReviewDetailActivity.class);
        MessageCommentBean comment = (MessageCommentBean) detail.getSerializableExtra("MessageCommentBean");
        assertTrue(((TextView) row(comments, 0).findViewById(R.id.text_content))
                .getText().toString().endsWith(comment.getContent()));
    }

    @Test
    public void noticesOpenByTheirLinkAndStayMarkedRead() throws Exception {
        TestServer.signIn(app, "13800000001");
        OnMeMessageActivity messages = openMessages();
        LoadMoreRecyclerView notices = notices(messages);
        Loop.until(() -> rows(notices) == 4);

        // newest first: 4 (no link), 3 (web page), 2 (a game), 1
        clickRow(notices, 0);
        assertEquals("你的回财记被设为精华，感谢分享！", text(next(messages, NoticeDetailActivity.class), R.id.text_content));
        // Opening notice 4 saves it in the local database, which is how it stays marked read.
        assertNotNull(DataBaseManager.getInstance().getDb().findById(MessageBean.class, 4));

        clickRow(notices, 1);
        Intent web = started(messages, CommonWebViewActivity.class);
        // The web notice hands its URL to the web screen in the web_url extra.
        assertEquals(TestServer.start() + "agreement", web.getStringExtra("web_url"));
        clickRow(notices, 2);
        Intent game = started(messages, GameDetailActivity.class);
        // The game notice passes game id 1; 0 would mean the extra was missing.
        assertEquals(1, game.getIntExtra("game_id", 0));

        // A fresh message screen shows the read state: row 0, notice 4 opened above, is selected;
        // row 3, notice 1, is not.
        LoadMoreRecyclerView again = notices(openMessages());
        Loop.until(() -> rows(again) == 4);
        assertTrue(row(again, 0).findViewById(R.id.text_message_type).isSelected());
        assertFalse(row(again, 3).findViewById(R.id.text_message_type).isSelected());
    }

    @Test
    public void gameLinkWithoutIdOpensNothing() {
        // Serves a single notice whose game link carries no id, so tapping it must start nothing.
        ApiFault.answer("message/list", "{\"code\":1,\"result\":{\"message_list\":[{\"id\":9,\"url\":\"daxiang://game\"}]}}");
        OnMeMessageActivity messages = openMessages();
        LoadMoreRecyclerView notices = notices(messages);
        Loop.until(() -> rows(notices) == 1);
        clickRow(notices, 0);
        assertNull(shadowOf(messages).getNextStartedActivity());
    }

    @Test
    public void noticeDetailLoadsByItsId() {
        TestServer.signIn(app, "13800000001");
        NoticeDetailActivity notice = Robolectric.buildActivity(NoticeDetailActivity.class,
                NoticeDetailActivity.getIntent(app, "4")).setup().get();
        Loop.until(() -> "你的回财记被设为精华，感谢分享！".equals(text(notice, R.id.text_content)));
    }

    @Test
    public void guestStartsOnNoticesAndIsSentToLoginForMessagesByMe() {
        UserManager.getInstance(app).clearUser();
        OnMeMessageActivity messages = openMessages();
        // A guest starts on page 1, the notices, and sees 3 of them rather than the 4 a signed-in
        // user gets.
        assertEquals(1, ((ViewPager) messages.findViewById(R.id.view_pager)).getCurrentItem());
        LoadMoreRecyclerView notices = list(messages, OnMeNoticeFragment.class);
        Loop.until(() -> rows(notices) == 3);

        // right_textview leads to messages by me; for a guest it shows the login hint and starts
        // login instead.
        click(messages.findViewById(R.id.right_textview));
        assertEquals(app.getString(R.string.login_hint), ShadowToast.getTextOfLatestToast());
        started(messages, LoginActivity.class);
    }

    /** Signs in a new user with two reviews and two comments, then opens messages -> messages by me. */
    private ByMeMessageActivity openByMe() {
        // Signs in a new user, so their lists hold only what is posted below.
        user = TestServer.login(app);
        for (String game : new String[]{"1", "2"}) {
            TestServer.post("review/commit", user.getToken(), "game_id", game, "rating", "8", "content", "回财记" + game);
            // Both comments are posted on review 2 under this user's token.
            TestServer.post("comment/commit", user.getToken(), "review_id", "2", "content", "评论" + game);
        }
        OnMeMessageActivity messages = openMessages();
        click(messages.findViewById(R.id.right_textview));
        return next(messages, ByMeMessageActivity.class);
    }

    /** Edit mode, tick the rows, delete, confirm. */
    private static void delete(ByMeMessageActivity byMe, LoadMoreRecyclerView list, int... positions) {
        click(byMe.findViewById(R.id.right_textview));
        assertEquals(View.VISIBLE, byMe.findViewById(R.id.layout_delete).getVisibility());
        for (int position : positions) {
            click(row(list, position).findViewById(R.id.image_delete));
        }
        click(byMe.findViewById(R.id.text_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, byMe.findViewById(R.id.layout_delete).getVisibility());
    }

    @Test
    public void myReviewsAndCommentsAreListedAndDeletedTogether() {
        ByMeMessageActivity byMe = openByMe();
        LoadMoreRecyclerView reviews = list(byMe, ByMeReviewFragment.class);
        Loop.until(() -> rows(reviews) == 2);
        // Deleting row 0 leaves one review, and the server still has the one for game 1, so row 0
        // held the later game 2 review.
        delete(byMe, reviews, 0);
        Loop.until(() -> rows(reviews) == 1);
        assertTrue(TestServer.post("user/reviews", "", "user_id", user.getId()).contains("回财记1"));

        ((ViewPager) byMe.findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        LoadMoreRecyclerView comments = list(byMe, ByMeCommentFragment.class);
        Loop.until(() -> rows(comments) == 2);
        // Both comments are ticked and deleted together; afterwards the server lists none of them.
        delete(byMe, comments, 0, 1);
        Loop.until(() -> rows(comments) == 0);
        assertFalse(TestServer.post("comment/list-by-me", user.getToken()).contains("评论"));
    }

    /** The next page, then the reload after a delete, come without a list. */
    private static void listlessPages(ByMeMessageActivity byMe, LoadMoreRecyclerView list, String api) {
        Loop.until(() -> rows(list) == 10);
        // From here on this API answers with an empty result and no list, so the next page ends
        // paging and the reload after the delete empties the list.
        ApiFault.answer(api, "{\"code\":1,\"result\":{}}");
        list.loadMore();
        delete(byMe, list, 0);
        Loop.until(() -> rows(list) == 0);
    }

    @Test
    public void myPagesWithoutAListEndPagingAndEmptyTheList() {
        // User 1 on the test server has at least 10 reviews and 10 comments, enough to fill a
        // first page of each.
        TestServer.signIn(app, "13800000001");
        OnMeMessageActivity messages = openMessages();
        click(messages.findViewById(R.id.right_textview));
        ByMeMessageActivity byMe = next(messages, ByMeMessageActivity.class);
        ViewPager pager = byMe.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        listlessPages(byMe, list(byMe, ByMeCommentFragment.class), "comment/list-by-me");
        pager.setCurrentItem(0);
        listlessPages(byMe, list(byMe, ByMeReviewFragment.class), "user/reviews");
    }

    @Test
    public void deleteWithNothingTickedOnlyWarns() {
        // With nothing ticked, delete only shows the warning toast; edit mode stays on and both
        // rows remain.
        ByMeMessageActivity byMe = openByMe();
        LoadMoreRecyclerView reviews = list(byMe, ByMeReviewFragment.class);
        Loop.until(() -> rows(reviews) == 2);
        click(byMe.findViewById(R.id.right_textview));
        click(byMe.findViewById(R.id.text_delete));
        assertEquals(app.getString(R.string.alert_delete_review), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, byMe.findViewById(R.id.layout_delete).getVisibility());
        assertEquals(2, rows(reviews));
    }
}
