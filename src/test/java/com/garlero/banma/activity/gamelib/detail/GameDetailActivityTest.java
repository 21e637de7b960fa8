/*
 * Robolectric tests of the game detail screen, reached from the home grid or through the app's
 * game link. They cover the header fields, the info and reviews tabs, the media strip and image
 * viewer, tag expansion and header scrolling. They also cover favoring, sharing, review paging,
 * liking and deleting reviews, and the handling of a missing game or a review answer without a
 * list. Most tests wait through loaded so that both tabs' lists exist before reading them. Review
 * rows are read from position 1 onwards, because position 0 is the list header.
 */
package com.garlero.banma.activity.gamelib.detail;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlero.banma.R;
import com.garlero.banma.activity.ApiFault;
import com.garlero.banma.activity.HomeActivity;
import com.garlero.banma.activity.center.LoginActivity;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.model.ReviewBean;
import com.garlero.banma.model.UserBean;
import com.garlero.banma.testing.Loop;
import com.garlero.banma.testing.TestServer;
import com.garlero.banma.wxapi.WXEntryActivity;
import com.github.chrisbanes.photoview.PhotoView;
import com.tools.customview.widget.recycler.loadmore.LoadMoreRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.garlero.banma.activity.gamelib.detail.DetailScreens.*;
import static com.garlero.banma.testing.Loop.click;
import static com.garlero.banma.testing.Screens.next;
import static com.garlero.banma.testing.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameDetailActivityTest {

    @Before
    public void setUp() {
        // Resets the server and signs out, so each test starts as a guest on fresh data.
        TestServer.reset();
        UserManager.getInstance(RuntimeEnvironment.getApplication()).clearUser();
    }

    /** Home grid -> detail: header, info tab (facts, intro, hot reviews), reviews tab. */
    @Test
    public void homeGridOpensGameWithHeaderAndBothTabs() {
        // Cell 0 of the home grid is game 2, the game the review tests post to.
        GameDetailActivity detail = openFromHome(0);
        assertEquals("像素农场", text(detail.name));
        assertEquals("Pixel Farm", text(detail.englishName));
        assertEquals("上线时间：2018-11-15", text(detail.releaseDate));
        assertEquals("9.0", text(detail.rating));
        // The tag layout holds rows of tags; its first row's first child is the first tag.
        assertEquals("模拟经营", text(((LinearLayout) detail.tagLayout.getChildAt(0)).getChildAt(0)));

        GameInfoFragment info = info(detail);
        assertEquals("开发商：北极光互娱", text(info.developer));
        assertEquals("下载：15958次", text(info.downloadCount));
        assertTrue(text(info.content).startsWith("像素农场是一款"));
        // The info tab shows both of the game's reviews as hot reviews, and its all-reviews label
        // counts them.
        assertEquals(2, info.reviewBeanList.size());
        assertEquals("全部点评(2)", text(info.allReview));

        // The more button is found as a sibling of the empty-review layout. It switches the pager
        // to the reviews tab, where the write-review button shows.
        click(((View) info.reviewEmptyLayout.getParent()).findViewById(R.id.check_more));
        assertEquals(1, detail.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, detail.reviewButton.getVisibility());
        GameReviewFragment reviews = review(detail);
        Loop.until(() -> reviews.reviewList.size() == 2);
        // The two reviews split evenly between five and four stars, so each of those shows 50% and
        // one star shows 0%.
        assertEquals("50%", text(reviews.fiveStarPercent));
        assertEquals("50%", text(reviews.fourStarPercent));
        assertEquals("0%", text(reviews.oneStarPercent));
    }

    /** Media strip: the video first (to a player), then the screenshots full screen; a tap closes them. */
    @Test
    public void mediaStripPlaysVideoAndOpensImagesFullScreen() {
        GameDetailActivity detail = loaded(openLink(1));
        RecyclerView media = info(detail).mediaRecyclerview;
        // Four media items: the trailer first, then three screenshots, which the viewer numbers
        // 1/3 to 3/3.
        assertEquals(4, media.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(media, 0).findViewById(R.id.play).getVisibility());
        click(row(media, 0));
        Intent video = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // The video opens as a view intent aimed at the trailer file's address.
        assertTrue(video.getDataString().endsWith("/files/video/trailer.mp4"));

        // Position 1 is the first screenshot, so the viewer opens at 1/3. Page 2 then shows 3/3,
        // the page index plus one.
        click(row(media, 1));
        ImageActivity images = next(detail, ImageActivity.class);
        assertEquals("1/3", text(images.index));
        images.viewPager.setCurrentItem(2);
        assertEquals("3/3", text(images.index));
        // The pager's last child is taken as the photo of the current page.
        PhotoView photo = (PhotoView) images.viewPager.getChildAt(images.viewPager.getChildCount() - 1);
        Loop.until(() -> photo.getDrawable() != null);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, form a tap.
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Advancing the main looper 500 ms takes the tap past the double-tap window, so it counts
        // as a single tap and the viewer finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(images.isFinishing());
    }

    /** The game link gives the id; an unrated game shows the empty rating; back goes home. */
    @Test
    public void gameLinkOpensUnratedGameAndBackGoesHome() {
        GameDetailActivity detail = loaded(openLink(30));
        assertEquals("小镇厨房", text(detail.name));
        // The header and the reviews tab use different texts for a missing rating.
        assertEquals("暂无评分", text(detail.rating));
        assertEquals("暂无", text(review(detail).rating));
        assertEquals(View.VISIBLE, info(detail).reviewEmptyLayout.getVisibility());
        assertEquals(0, info(detail).mediaRecyclerview.getAdapter().getItemCount());
        // When the screen was opened by link, back starts the home screen.
        detail.onBackPressed();
        assertEquals(HomeActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /** On a narrow screen the tag arrow expands the tags; the header scrolls away with the list. */
    @Test
    @Config(qualifiers = "w200dp")
    public void tagArrowExpandsTagsAndHeaderScrollsWithList() {
        GameDetailActivity detail = loaded(openLink(2));
        // At 200dp wide the first tag row holds only one tag; the arrow spreads the tags over two
        // rows.
        assertEquals(1, ((LinearLayout) detail.tagLayout.getChildAt(0)).getChildCount());
        click(detail.open);
        assertEquals(2, detail.tagLayout.getChildCount());
        // Waits until each tab's top spacer has taken the header content's height.
        Loop.until(() -> info(detail).space.getLayoutParams().height == detail.headerContent.getHeight()
                && review(detail).space.getLayoutParams().height == detail.headerContent.getHeight());
        ((RecyclerView) detail.findViewById(R.id.hot_review_list)).scrollBy(0, 40);
        Loop.until(() -> detail.appbar.getTranslationY() == -40);
    }

    /** A game the server doesn't know: its message in the retry view. */
    @Test
    public void missingGameShowsServerMessage() {
        // Not passed through loaded, which would wait for a game that never arrives.
        GameDetailActivity detail = openLink(999);
        TextView retry = detail.findViewById(R.id.common_retry_tv);
        // The retry view must show the server's message, and the refresh indicator must have
        // stopped.
        Loop.until(() -> retry.isShown() && "游戏不存在".equals(text(retry)) && !detail.swipeRefresh.isRefreshing());
    }

    /** Favor then unfavor: toast, icon and the server's flag follow; a guest goes to login. */
    @Test
    public void favorAndUnfavorGameAndGuestGoesToLogin() {
        GameDetailActivity guest = loaded(openLink(2));
        // The second right title button favors the game; a guest gets a toast and the login screen
        // instead.
        click(guest.rightSecondView);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        UserBean user = TestServer.login(RuntimeEnvironment.getApplication());
        GameDetailActivity detail = loaded(openLink(2));
        click(detail.rightSecondView);
        Loop.until(() -> detail.game.isFavored());
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // The server's raw JSON for the game is searched for the favored flag set to true.
        assertTrue(TestServer.post("game/details", user.getToken(), "game_id", "2").contains("\"favored\":true"));
        click(detail.rightSecondView);
        Loop.until(() -> !detail.game.isFavored());
        assertFalse(TestServer.post("game/details", user.getToken(), "game_id", "2").contains("\"favored\":true"));
    }

    /** Every platform of the share sheet shares the game and closes the sheet; the chat-app callback closes. */
    @Test
    public void shareSheetSharesToEveryPlatform() {
        GameDetailActivity detail = loaded(openLink(2));
        for (int platform : new int[]{R.id.weixin_share, R.id.weixin_circle_share, R.id.qq_share, R.id.qzone_share, R.id.weibo_share}) {
            // Clearing toasts keeps the previous platform's success toast from satisfying this
            // round's wait.
            ShadowToast.reset();
            // Each share closes the sheet, so it is opened again for every platform.
            click(detail.rightView);
            assertEquals(View.VISIBLE, detail.shareLayout.getVisibility());
            click(detail.findViewById(platform));
            Loop.until(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()) && detail.shareLayout.getVisibility() == View.GONE);
        }
        // The chat-app callback screen finishes as soon as it is set up.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }

    /** Reviews tab: star shares, a first page of ten, the rest on load-more, then paging stops. */
    @Test
    public void reviewsTabPagesUntilTheLastPage() {
        for (int i = 0; i < 10; i++) {
            // Ten new authors with numbers 13700000000 to 13700000009; each posts a rating-6
            // review on game 2.
            UserBean author = TestServer.register(String.format("1370000%04d", i), "12345678");
            TestServer.post("review/commit", author.getToken(), "game_id", "2", "content", "第" + i + "条", "rating", "6");
        }
        GameReviewFragment reviews = review(openFromHome(0));
        Loop.until(() -> reviews.reviewList.size() == 10);
        // Twelve reviews: the two already there plus the ten just posted, with ten on the first
        // page.
        assertEquals("全部点评(12)", text(reviews.allReview));
        // The ten rating-6 reviews count as three stars, and 10 of 12 gives 83%.
        assertEquals("83%", text(reviews.threeStarPercent));

        LoadMoreRecyclerView list = reviews.reviewListView;
        list.loadMore();
        Loop.until(() -> reviews.reviewList.size() == 12);
        // A load-more past the last page adds nothing, so the list stays at twelve.
        list.loadMore();
        Loop.settle();
        assertEquals(12, reviews.reviewList.size());
    }

    /** Like then un-like a review on the reviews tab; the server and the info tab follow. */
    @Test
    public void likeAndUnlikeReview() {
        UserBean user = TestServer.login(RuntimeEnvironment.getApplication());
        GameDetailActivity detail = openFromHome(0);
        GameReviewFragment reviews = review(detail);
        Loop.until(() -> reviews.reviewList.size() == 2);
        ReviewBean first = reviews.reviewList.get(0);
        int likes = first.getLikeCount();
        // Position 1 is the first review, right after the header.
        click(row(reviews.reviewListView, 1).findViewById(R.id.like_count));
        Loop.until(() -> first.getIsLike() == 1);
        // The row is looked up again after the change rather than reusing the earlier view.
        View like = row(reviews.reviewListView, 1).findViewById(R.id.like_count);
        assertTrue(like.isSelected());
        // The shown count is one more than the value read before the click.
        assertEquals("" + (likes + 1), text(like));
        assertTrue(TestServer.post("review/detail", user.getToken(), "review_id", "" + first.getId()).contains("\"is_like\":1"));
        // The info tab's hot reviews follow the like: only the liked review has its flag set to 1.
        for (ReviewBean hot : info(detail).reviewBeanList) {
            assertEquals(hot.getId() == first.getId() ? 1 : 0, hot.getIsLike());
        }

        click(row(reviews.reviewListView, 1).findViewById(R.id.like_count));
        Loop.until(() -> first.getIsLike() == 0);
        // Unliking restores the original like count.
        assertEquals(likes, first.getLikeCount());
        assertFalse(TestServer.post("review/detail", user.getToken(), "review_id", "" + first.getId()).contains("\"is_like\":1"));
    }

    /** The user's own review comes first on both tabs, once; deleting it there updates both. */
    @Test
    public void ownReviewFirstOnBothTabsAndDeletedFromReviewsTab() {
        UserBean user = TestServer.login(RuntimeEnvironment.getApplication());
        // A review by the signed-in user on game 2, rated 8, is posted before the screen opens.
        TestServer.post("review/commit", user.getToken(), "game_id", "2", "content", "我的点评", "rating", "8");
        GameDetailActivity detail = openFromHome(0);
        GameReviewFragment reviews = review(detail);
        GameInfoFragment info = info(detail);
        // Three reviews: the two existing ones plus the user's own, which both tabs list first.
        Loop.until(() -> reviews.reviewList.size() == 3);
        assertEquals("我的点评", reviews.reviewList.get(0).getContent());
        assertEquals("我的点评", info.reviewBeanList.get(0).getContent());
        // The info tab hides its write-review prompt while the user has a review.
        assertEquals(View.GONE, info.gotoReviewLayout.getVisibility());

        View own = row(reviews.reviewListView, 1);
        assertEquals(View.VISIBLE, own.findViewById(R.id.delete).getVisibility());
        click(own.findViewById(R.id.delete));
        // Deleting asks for confirmation, which confirm gives on the latest dialog.
        confirm();
        Loop.until(() -> reviews.reviewList.size() == 2 && info.reviewBeanList.size() == 2);
        // With the user's own review gone, both tabs offer the write-review prompt again.
        assertEquals(View.VISIBLE, reviews.gotoReviewLayout.getVisibility());
        assertEquals(View.VISIBLE, info.gotoReviewLayout.getVisibility());
        assertEquals("全部点评(2)", text(reviews.allReview));
        // The server's details for game 2 no longer contain the review's text.
        assertFalse(TestServer.post("game/details", user.getToken(), "game_id", "2").contains("我的点评"));
    }

    /** The user's review deleted on another game's tabs leaves this game's reviews as they are. */
    @Test
    public void ownReviewDeletedOnOtherGameLeavesThisGame() {
        UserBean user = TestServer.login(RuntimeEnvironment.getApplication());
        // Game 2's screen stays open while the user's reviews on games 3 and 4 are deleted on
        // their own screens.
        GameDetailActivity other = loaded(openLink(2));
        Loop.until(() -> review(other).reviewList.size() == 2);
        int[] lists = {R.id.review_list, R.id.hot_review_list};
        // Round 0 posts on game 3 and deletes from the reviews tab's list; round 1 posts on game 4
        // and deletes from the info tab's hot list.
        for (int i = 0; i < 2; i++) {
            TestServer.post("review/commit", user.getToken(), "game_id", "" + (i + 3), "content", "我的点评");
            GameDetailActivity game = loaded(openLink(i + 3));
            Loop.until(() -> review(game).reviewList.size() == 4);
            click(row(game.findViewById(lists[i]), 1).findViewById(R.id.delete));
            confirm();
            // A round is done once that game no longer holds the user's review.
            Loop.until(() -> gameOf(game).getMyReview() == null);
        }
        // Game 2 still has two reviews on each tab.
        assertEquals(2, info(other).reviewBeanList.size());
        assertEquals(2, review(other).reviewList.size());
    }

    /** Rows take their layout's width; a row that showed images drops the grid's height for one without. */
    @Test
    public void reviewRowsKeepWidthAndResetImageGrid() {
        GameDetailActivity detail = loaded(openLink(1));
        Loop.until(() -> review(detail).reviewList.size() == 3);
        for (RecyclerView.Adapter a : new RecyclerView.Adapter[]{info(detail).reviewListAdapter, review(detail).reviewListAdapter}) {
            // One holder is created against the hot review list and bound to row 0 and then row 1,
            // the way a recycled row is rebound.
            RecyclerView.ViewHolder row = a.onCreateViewHolder(info(detail).hotReviewList, 0);
            a.onBindViewHolder(row, 0);
            a.onBindViewHolder(row, 1);
            // -1 is MATCH_PARENT for the row width and -2 is WRAP_CONTENT for the image grid
            // height. A reused row therefore keeps no fixed grid height.
            assertEquals(-1, row.itemView.getLayoutParams().width);
            assertEquals(-2, row.itemView.findViewById(R.id.image_grid).getLayoutParams().height);
        }
    }

    /** A reviews answer without a list leaves the tab empty, with its hint. */
    @Test
    public void reviewsAnswerWithoutListShowsEmptyHint() {
        // The review list request answers code 1 with an empty result object, which holds no list.
        ApiFault.answer("review/list", "{\"code\":1,\"result\":{}}");
        // The fault is restored in finally, since this class has no @After to do it.
        try {
            GameDetailActivity detail = loaded(openLink(1));
            Loop.settle();
            assertEquals(View.VISIBLE, review(detail).reviewEmptyLayout.getVisibility());
            assertEquals(0, review(detail).reviewList.size());
        } finally {
            ApiFault.restore();
        }
    }
}
