/*
 * Shows a game's rating summary and a paged list of its reviews, and lets the user like, open,
 * edit, delete or start writing a review. onActivityCreated reads the arguments, builds a header
 * (rating, star distribution, write-review entry) and a footer (empty hint and spacer), and wraps
 * ReviewListAdapter with both. It then requests the first page from "review/list", and later pages
 * follow through the last_id cursor. The list starts with the user's own review, when the game
 * carries one, and server pages skip it. EventBus events from other screens patch the shared
 * reviewList in place before the adapter is refreshed.
 */
package com.garlero.banma.activity.gamelib.detail;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.garlero.banma.R;
import com.garlero.banma.activity.center.LoginActivity;
import com.garlero.banma.activity.center.UserHomeActivity;
import com.garlero.banma.activity.gamelib.review.ReviewDetailActivity;
import com.garlero.banma.activity.gamelib.review.ReviewListAdapter;
import com.garlero.banma.activity.gamelib.review.ReviewPostActivity;
import com.garlero.banma.base.BaseFragment;
import com.garlero.banma.base.event.ActionEvent;
import com.garlero.banma.base.event.ActionType;
import com.garlero.banma.base.network.FragmentNetworkCallback;
import com.garlero.banma.base.network.NetWorkHelper;
import com.garlero.banma.base.network.Result;
import com.garlero.banma.base.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.garlero.banma.base.recyclerview.OnRecyclerViewItemClickListener;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.model.EmptyBean;
import com.garlero.banma.model.GameBean;
import com.garlero.banma.model.ReviewBean;
import com.garlero.banma.model.ReviewListWrapper;
import com.garlero.banma.utils.DoubleClickDefender;
import com.garlero.banma.view.CommonCustomDialog;
import com.garlero.banma.view.StarBar;
import com.google.gson.reflect.TypeToken;
import com.tools.customview.widget.recycler.loadmore.LoadMoreRecyclerView;
import com.tools.customview.widget.recycler.loadmore.SimpleLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import me.henrytao.smoothappbarlayout.SmoothAppBarLayout;
import me.henrytao.smoothappbarlayout.base.ObservableFragment;
import me.henrytao.smoothappbarlayout.base.Utils;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

/**
 * Also acts as an ObservableFragment, so the smooth app bar can sync its offset with the review
 * RecyclerView.
 */
public class GameReviewFragment extends BaseFragment implements ObservableFragment {
    /**
     * Request code for both the login screen and the review post screen; onActivityResult matches
     * it to reset the star bar.
     */
    private static final int REQUEST_CODE_GAME_REVIEW = 100;
    @BindView(R.id.rating)
    TextView rating;
    @BindView(R.id.starbar)
    StarBar starbar;
    @BindView(R.id.starbar_five_star)
    StarBar starbarFiveStar;
    @BindView(R.id.starbar_four_star)
    StarBar starbarFourStar;
    @BindView(R.id.starbar_three_star)
    StarBar starbarThreeStar;
    @BindView(R.id.starbar_two_star)
    StarBar starbarTwoStar;
    @BindView(R.id.starbar_one_star)
    StarBar starbarOneStar;
    /**
     * Inflated by hand and handed to HeaderAndFooterRecyclerViewAdapter as its single header and
     * footer.
     */
    private View headerview, footerview;
    @BindView(R.id.five_star_percent)
    TextView fiveStarPercent;
    @BindView(R.id.four_star_percent)
    TextView fourStarPercent;
    @BindView(R.id.three_star_percent)
    TextView threeStarPercent;
    @BindView(R.id.two_star_percent)
    TextView twoStarPercent;
    @BindView(R.id.one_star_percent)
    TextView oneStarPercent;
    @BindView(R.id.all_review)
    TextView allReview;
    /**
     * Footer views: the empty hint shows only when the list has no rows, and the spacer shows
     * while it has zero or one row.
     */
    TextView reviewEmptyLayout;
    View reviewSpaceLayout;
    /**
     * Read from the arguments in initData; its rating, star percent string, review count and own
     * review drive the header and first row.
     */
    GameBean game;
    private HeaderAndFooterRecyclerViewAdapter headerAndFooterRecyclerViewAdapter;
    ReviewListAdapter reviewListAdapter;
    Unbinder unbinder;
    /**
     * Paging cursor from the last server page; null until the first page succeeds, and it gates
     * loadMoreData.
     */
    private String lastId;
    /**
     * Looked up in the host activity's layout, not in this fragment's inflated view.
     */
    LoadMoreRecyclerView reviewListView;
    /**
     * Passed to ReviewListAdapter at construction; every change here is followed by
     * notifyDataSetChanged so rows stay in step.
     */
    List<ReviewBean> reviewList;
    /**
     * Spacer at the top of the header whose height is set to the host's header height, so the
     * first content clears it.
     */
    @BindView(R.id.space)
    View space;
    /**
     * Header height from the arguments; TAG_SHOW_CHANGE events replace what the spacer uses later.
     */
    int height;
    /**
     * Write-review entry; visible only while the game has no review by this user.
     */
    @BindView(R.id.goto_review_layout)
    RelativeLayout gotoReviewLayout;

    /**
     * Both values go in the argument bundle under the keys initData reads back, so they survive
     * fragment re-creation.
     */
    public static Fragment newInstance(GameBean game, int height) {
        GameReviewFragment fragment = new GameReviewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("game", game);
        bundle.putSerializable("game_header_height", height);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns only the layout; all setup waits for onActivityCreated because the list view is
     * taken from the activity.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_review, container, false);
    }

    /**
     * Order matters: initData fills game and height for initView, and initView builds reviewList
     * and the adapter that getReviews' callback appends to.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initView();
        getReviews();
    }

    /**
     * The header must be bound before any header field is touched, and the footer must exist
     * before initReviewList adds it to the adapter.
     */
    private void initView() {

        initHeaderView();
        initFooterView();
        //评分
        if (game.getRating().equals(getString(R.string.empty_rating_zero))) {
            // A rating equal to the "empty rating zero" string is shown as short placeholder text
            // in bold at 30sp; any other rating is shown bold italic at 50sp.
            SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.empty_rating_text_short));
            ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, getString(R.string.empty_rating_text_short).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            rating.setText(ssb);
            rating.setTextSize(30);
        } else {
            SpannableStringBuilder ssb = new SpannableStringBuilder(game.getRating());
            ssb.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, game.getRating().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            rating.setText(ssb);
            rating.setTextSize(50);
        }
        // The top star bar is the user's own pick, kept to whole stars; the touch listener stops
        // the parent from stealing horizontal drags.
        starbar.setIntegerMark(true);
        starbar.setOnTouchListener(new StarBarTouchListener());
        allReview.setText(String.format(getString(R.string.all_review), game.getReviewCount()));
        initStar();

        initReviewList();
    }

    private void initHeaderView() {
        headerview = LayoutInflater.from(getActivity()).inflate(R.layout.header_game_review, null);
        unbinder = ButterKnife.bind(this, headerview);
        setHeaderHeight(height);
    }

    /**
     * The footer views are looked up by hand because ButterKnife is bound only to the header.
     */
    private void initFooterView() {
        footerview = LayoutInflater.from(getActivity()).inflate(R.layout.footer_game_review, null);
        reviewEmptyLayout = (TextView) footerview.findViewById(R.id.review_empty_layout);
        reviewSpaceLayout = footerview.findViewById(R.id.review_space_layout);
        reviewEmptyLayout.setText(getString(R.string.review_empty_hint));
    }

    /**
     * The five small bars are fixed displays of 5 down to 1 stars; only the percentage labels
     * depend on the game.
     */
    private void initStar() {
        starbarFiveStar.setStarMark(5.0f);
        starbarFiveStar.setShow(true);
        starbarFourStar.setStarMark(4.0f);
        starbarFourStar.setShow(true);
        starbarThreeStar.setStarMark(3.0f);
        starbarThreeStar.setShow(true);
        starbarTwoStar.setStarMark(2.0f);
        starbarTwoStar.setShow(true);
        starbarOneStar.setStarMark(1.0f);
        starbarOneStar.setShow(true);
        //给五个百分比赋值
        if (TextUtils.isEmpty(game.getStarPercent())) {
            // No star data at all: every bucket reads 0%.
            this.fiveStarPercent.setText("0%");
            this.fourStarPercent.setText("0%");
            this.threeStarPercent.setText("0%");
            this.twoStarPercent.setText("0%");
            this.oneStarPercent.setText("0%");
        } else {
            // Only odd indices are read, as counts: index 9 feeds five stars and index 1 feeds one
            // star.
            String[] ratings = game.getStarPercent().split(",");
            // Summing all five counts gives the denominator, and a zero total is handled apart so
            // that no division by zero happens.
            int totalCount = Integer.parseInt(ratings[1]) + Integer.parseInt(ratings[3]) + Integer.parseInt(ratings[5]) + Integer.parseInt(ratings[7]) + Integer.parseInt(ratings[9]);
            if (totalCount == 0) {
                this.fiveStarPercent.setText("0%");
                this.fourStarPercent.setText("0%");
                this.threeStarPercent.setText("0%");
                this.twoStarPercent.setText("0%");
                this.oneStarPercent.setText("0%");
            } else {
                // Integer division truncates. Counts 2,5,1,0,2 for five down to one star give a
                // total of 10, so the labels read 20%, 50%, 10%, 0%, 20%. Counts 1,1,1 give 33%
                // each, which sums to 99%.
                this.fiveStarPercent.setText(Integer.parseInt(ratings[9]) * 100 / totalCount + "%");
                this.fourStarPercent.setText(Integer.parseInt(ratings[7]) * 100 / totalCount + "%");
                this.threeStarPercent.setText(Integer.parseInt(ratings[5]) * 100 / totalCount + "%");
                this.twoStarPercent.setText(Integer.parseInt(ratings[3]) * 100 / totalCount + "%");
                this.oneStarPercent.setText(Integer.parseInt(ratings[1]) * 100 / totalCount + "%");
            }
        }
    }

    private void initReviewList() {
        reviewList = new ArrayList<>();
        // The user's own review, when present, becomes row 0 before any server page arrives; the
        // delete paths later rely on it being at index 0.
        if (game.getMyReview() != null) {
            gotoReviewLayout.setVisibility(View.GONE);
            reviewList.add(game.getMyReview());
        } else {
            gotoReviewLayout.setVisibility(View.VISIBLE);
        }

        // Clicks on any child of a row arrive here with the wrapping adapter's position, and
        // onReviewRecyclerClick removes the header offset.
        reviewListAdapter = new ReviewListAdapter(getContext(), reviewList, new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onReviewRecyclerClick(view, position);
            }
        });
        // Wrapping shifts every review by one position for the header, and the footer follows the
        // last review.
        headerAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(reviewListAdapter);
        headerAndFooterRecyclerViewAdapter.addHeaderView(headerview);
        headerAndFooterRecyclerViewAdapter.addFooterView(footerview);
        // Cast to the load-more subclass so paging callbacks and the enable flag are available.
        reviewListView = (LoadMoreRecyclerView) getActivity().findViewById(R.id.review_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        reviewListView.setLayoutManager(layoutManager);
        // 如果item高度固定，增加该属性，提高效率
        reviewListView.setHasFixedSize(true);
        // 添加Adapter
        reviewListView.setAdapter(headerAndFooterRecyclerViewAdapter);

        // Keeps the list from taking focus, so it does not scroll itself when laid out.
        reviewListView.setFocusable(false);
        // Fires loadMoreData when the user reaches the end, but only while loading more is
        // enabled.
        reviewListView.setLoadMoreListener(new SimpleLoadMoreListener() {
            @Override
            public void loadMore() {
                loadMoreData();
            }
        });
        // Paging stays off until the first page reports a usable cursor through isHasMore.
        reviewListView.setLoadingMoreEnabled(false);
    }


    /**
     * Dispatches on the id of the clicked child view; any id not listed opens the review detail,
     * as a tap on the row body would.
     */
    private void onReviewRecyclerClick(View view, int pos) {
        // adapter positions include the header view
        final int position = pos - 1;
        // After the header offset, adapter position 1 maps to reviewList index 0.
        switch (view.getId()) {
            // Liking needs a login; otherwise the current isLike flag picks the request, with 1
            // calling dislike and any other value calling like.
            case R.id.like_count:
                if (!UserManager.getInstance(getActivity()).isLogin()) {
                    toast(getString(R.string.login_hint));
                    startActivity(LoginActivity.getIntent(getActivity()));
                } else if (reviewListAdapter.getItem(position).getIsLike() == 1) {
                    dislike(reviewListAdapter.getItem(position));
                } else {
                    like(reviewListAdapter.getItem(position));
                }
                break;
            // The game is attached to the review before opening the detail screen.
            case R.id.comment_count:
                if (!DoubleClickDefender.isFastDoubleClick()) {
                    ReviewBean reviewBean = reviewList.get(position);
                    reviewBean.setGameBean(game);
                    startActivity(ReviewDetailActivity.newIntent(getActivity(), reviewBean));
                }
                break;
            // The avatar and the name both open the author's home, skipped when the review has no
            // author.
            case R.id.avatar:
            case R.id.author_name:
                if (!DoubleClickDefender.isFastDoubleClick() && reviewList.get(position).getAuthor() != null) {
                    startActivity(UserHomeActivity.getIntent(getActivity(), reviewList.get(position).getAuthor().getId()));
                }
                break;
            // Deletion is confirmed through a dialog first; the index is captured as final so the
            // button listener can read it later.
            case R.id.delete:
                CommonCustomDialog commonCustomDialog = new CommonCustomDialog.Builder(getActivity())
                        .setTitle(" ")
                        .setMessage(R.string.delete_review_hint)
                        .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Sends the id of the review at the tapped index, while the
                                // success handler in delete removes index 0.
                                delete(reviewList.get(position).getId());
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                // Tapping outside or pressing back dismisses the dialog without deleting.
                commonCustomDialog.setCanceledOnTouchOutside(true);
                commonCustomDialog.setCancelable(true);
                commonCustomDialog.show();
                break;
            //再次编辑我的评论
            case R.id.edit_review:
                // Edits always use the game's stored own review, whatever row was tapped.
                if (!DoubleClickDefender.isFastDoubleClick()) {
                    startActivity(ReviewPostActivity.newIntent(getActivity(), game, game.getMyReview()));
                }
                break;
            // Throttled like the other navigation cases to avoid opening the detail screen twice.
            default:
                if (!DoubleClickDefender.isFastDoubleClick()) {
                    ReviewBean review = reviewList.get(position);
                    review.setGameBean(game);
                    startActivity(ReviewDetailActivity.newIntent(getActivity(), review));
                }
                break;
        }
    }

    /**
     * Posts the id as "review_ids". On success the own review is cleared from the game and from
     * row 0, the write entry comes back, the footer is updated for the new size, and the count is
     * lowered by one.
     */
    public void delete(int reviewId) {
        RequestBody params = new FormBody.Builder()
                .add("review_ids", "" + reviewId)
                .build();
        NetWorkHelper.getInstance(getActivity()).getResponse("review/delete", params, new TypeToken<Result<EmptyBean>>() {
        }, new FragmentNetworkCallback<EmptyBean>(this) {
            @Override
            public void onNetSuccess(EmptyBean emptyBean) {
                // The write-review entry returns because the user no longer has a review for this
                // game.
                game.setMyReview(null);
                reviewList.remove(0);
                reviewListAdapter.notifyDataSetChanged();
                gotoReviewLayout.setVisibility(View.VISIBLE);
                // Footer rule: with 0 rows show the hint and spacer, with 1 row only the spacer,
                // with 2 or more neither.
                if (reviewList.size() == 0) {
                    reviewEmptyLayout.setVisibility(View.VISIBLE);
                    reviewSpaceLayout.setVisibility(View.VISIBLE);
                } else if (reviewList.size() == 1) {
                    reviewEmptyLayout.setVisibility(View.GONE);
                    reviewSpaceLayout.setVisibility(View.VISIBLE);
                } else {
                    reviewEmptyLayout.setVisibility(View.GONE);
                    reviewSpaceLayout.setVisibility(View.GONE);
                }
                // Decrements the in-memory count on the game object and redraws the "all reviews"
                // label from it.
                game.setReviewCount(game.getReviewCount() - 1);
                allReview.setText(String.format(getString(R.string.all_review), game.getReviewCount()));
                // Tells other screens the user's review for this game is gone, carrying the
                // updated game.
                EventBus.getDefault().post(new ActionEvent<GameBean>(ActionType.REVIEW_MY_REVIEW_DELETE, game));
            }

            @Override
            public void onNetFailed(String msg) {
                toast(msg);
            }
        });
    }

    /**
     * Changes state only after the server succeeds: isLike becomes 1 and the count goes up by one,
     * then LIKE_CHANGE carries the same object to other screens.
     */
    public void like(final ReviewBean reviewBean) {
        RequestBody params = new FormBody.Builder()
                .add("review_id", "" + reviewBean.getId())
                .build();
        NetWorkHelper.getInstance(getActivity()).getResponse("review/like", params, new TypeToken<Result<EmptyBean>>() {
        }, new FragmentNetworkCallback<EmptyBean>(this) {

            @Override
            public void onNetSuccess(EmptyBean emptyBean) {
                reviewBean.setIsLike(1);
                reviewBean.setLikeCount(reviewBean.getLikeCount() + 1);
                EventBus.getDefault().post(new ActionEvent<ReviewBean>(ActionType.LIKE_CHANGE, reviewBean));
                reviewListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNetFailed(String msg) {
                toast(msg);
            }
        });
    }

    /**
     * Mirror of like: on success isLike becomes 0, the count drops by one and LIKE_CHANGE is
     * posted.
     */
    public void dislike(final ReviewBean reviewBean) {
        RequestBody params = new FormBody.Builder()
                .add("review_id", "" + reviewBean.getId())
                .build();
        NetWorkHelper.getInstance(getActivity()).getResponse("review/dislike", params, new TypeToken<Result<EmptyBean>>() {
        }, new FragmentNetworkCallback<EmptyBean>(this) {

            @Override
            public void onNetSuccess(EmptyBean emptyBean) {
                reviewBean.setIsLike(0);
                reviewBean.setLikeCount(reviewBean.getLikeCount() - 1);
                EventBus.getDefault().post(new ActionEvent<ReviewBean>(ActionType.LIKE_CHANGE, reviewBean));
                reviewListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNetFailed(String msg) {
                toast(msg);
            }
        });
    }


    /**
     * Reads back the two arguments stored by newInstance; the height was stored with
     * putSerializable, and getInt reads the same Integer.
     */
    private void initData() {
        game = (GameBean) getArguments().getSerializable("game");
        height = getArguments().getInt("game_header_height");
    }

    /**
     * Releases the header bindings made in initHeaderView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is set only in initHeaderView, which runs from onActivityCreated.
        unbinder.unbind();
    }

    /**
     * Lets the host start paging by hand through the list's own load-more path.
     */
    public void loadMore() {
        reviewListView.loadMore();
    }

    /**
     * Loads the first page by sending only game_id; resetting lastId first means loadMoreData does
     * nothing until this page gives a cursor.
     */
    private void getReviews() {
        lastId = null;
        RequestBody params = new FormBody.Builder()
                .add("game_id", "" + game.getId())
                .build();
        NetWorkHelper.getInstance(getActivity()).getResponse("review/list", params, new TypeToken<Result<ReviewListWrapper>>() {
        }, new FragmentNetworkCallback<ReviewListWrapper>(this) {


            // Rows are appended after any own review already in row 0.
            @Override
            public void onNetSuccess(ReviewListWrapper reviewListWrapper) {

                // the logged-in user's own review is already shown from the game data
                if (reviewListWrapper.getReviewList() != null)
                    for (ReviewBean reviewBean : reviewListWrapper.getReviewList()) {
                        // A review is kept when nobody is logged in, when it has no author, or
                        // when its author id differs from the logged-in user's id.
                        if ((!UserManager.getInstance(getContext()).isLogin()) ||
                                reviewBean.getAuthor() == null || !reviewBean.getAuthor().getId().equals(UserManager.getInstance(getContext()).getUser().getId())) {
                            reviewList.add(reviewBean);
                        }
                    }
                reviewListAdapter.notifyDataSetChanged();

                // Size here counts the own review too, so a game with only the user's review shows
                // the spacer but not the empty hint.
                if (reviewList == null || reviewList.size() == 0) {
                    reviewEmptyLayout.setVisibility(View.VISIBLE);
                    reviewSpaceLayout.setVisibility(View.VISIBLE);
                    reviewListView.setLoadingMoreEnabled(false);
                } else {
                    if (reviewList.size() == 1) {
                        reviewEmptyLayout.setVisibility(View.GONE);
                        reviewSpaceLayout.setVisibility(View.VISIBLE);
                    } else {
                        reviewEmptyLayout.setVisibility(View.GONE);
                        reviewSpaceLayout.setVisibility(View.GONE);
                    }
                    // The cursor is read only when the list has rows; an empty list keeps paging
                    // off.
                    lastId = reviewListWrapper.getLastId();
                    isHasMore(lastId);
                }
            }

            // On failure the empty state is shown and paging turned off, even if row 0 holds the
            // own review.
            @Override
            public void onNetFailed(String msg) {
                reviewEmptyLayout.setVisibility(View.VISIBLE);
                reviewSpaceLayout.setVisibility(View.VISIBLE);
                reviewListView.setLoadingMoreEnabled(false);
                toast(msg);
            }
        });
    }

    /**
     * An empty cursor or "0" means there is no next page; any other value turns paging on.
     */
    private void isHasMore(String lastId) {
        if (TextUtils.isEmpty(lastId) || lastId.equals("0")) {
            reviewListView.setLoadingMoreEnabled(false);
        } else {
            reviewListView.setLoadingMoreEnabled(true);
        }
    }

    /**
     * Asks for the page after lastId and applies the same own-review filter as the first page.
     */
    private void loadMoreData() {
        // A null cursor means the first page has not succeeded yet, so the call does nothing.
        if (lastId != null) {
            RequestBody params = new FormBody.Builder()
                    .add("game_id", "" + game.getId())
                    .add("last_id", lastId)
                    .build();

            // The success handler updates lastId, so each following call asks for the next page.
            NetWorkHelper.getInstance(getActivity()).getResponse("review/list", params, new TypeToken<Result<ReviewListWrapper>>() {
            }, new FragmentNetworkCallback<ReviewListWrapper>(this) {

                @Override
                public void onNetSuccess(ReviewListWrapper reviewListWrapper) {

                    if (reviewListWrapper.getReviewList() != null)
                        for (ReviewBean reviewBean : reviewListWrapper.getReviewList()) {
                            if ((!UserManager.getInstance(getContext()).isLogin()) ||
                                    reviewBean.getAuthor() == null || !reviewBean.getAuthor().getId().equals(UserManager.getInstance(getContext()).getUser().getId())) {
                                reviewList.add(reviewBean);
                            }
                        }
                    reviewListAdapter.notifyDataSetChanged();
                    // Ends the loading state before deciding whether more pages remain.
                    reviewListView.loadMoreComplete();

                    // An empty or missing page ends paging, whatever cursor it carries.
                    if (reviewListWrapper.getReviewList() == null || reviewListWrapper.getReviewList().size() == 0) {
                        reviewListView.setLoadingMoreEnabled(false);
                    } else {
                        lastId = reviewListWrapper.getLastId();
                        isHasMore(lastId);
                    }
                }

                @Override
                public void onNetFailed(String msg) {
                    // The loading state ends but lastId is kept, so a later scroll retries the
                    // same page.
                    reviewListView.loadMoreComplete();
                    toast(msg);
                }
            });
        }

    }

    /**
     * Tapping the top star bar and tapping the write button both lead to the same flow.
     */
    @OnClick({R.id.starbar, R.id.goto_review})
    public void onViewClicked(View view) {
        // Fast double taps are ignored so only one screen is launched.
        if (!DoubleClickDefender.isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.starbar:
                case R.id.goto_review:
                    if (!UserManager.getInstance(getActivity()).isLogin()) {
                        toast(getString(R.string.login_hint));
                        startActivityForResult(LoginActivity.getIntent(getActivity()), REQUEST_CODE_GAME_REVIEW);
                    } else {
                        // Passes the star value the user picked on the header bar as the starting
                        // rating for the post screen.
                        startActivityForResult(ReviewPostActivity.newIntent(getActivity(), game, starbar.getStarMark()), REQUEST_CODE_GAME_REVIEW);
                    }
                    break;
            }
        }
    }

    /**
     * Any return from login or from the post screen resets the picked stars, whatever the result
     * code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_GAME_REVIEW) {
            starbar.setStarMark(0.0f);
        }
    }

    /**
     * Receives ActionEvents from other screens; each case works on the shared reviewList and
     * redraws through the adapter.
     */
    @Override
    public void onEvent(ActionEvent event) {
        switch (event.getEventType()) {
            // The host reports a new header height, which is applied to the spacer.
            case TAG_SHOW_CHANGE:
                int height = (int) event.getMessage();
                setHeaderHeight(height);
                break;
            // Copies the like flag, like count and comment count from the closed detail screen
            // into the first row with the same id, then stops.
            case REVIEW_DETAIL_QUIT:
                ReviewBean modifyedReviewBean = (ReviewBean) event.getMessage();
                for (ReviewBean reviewBean : reviewList) {
                    if (reviewBean.getId() == modifyedReviewBean.getId()) {
                        reviewBean.setIsLike(modifyedReviewBean.getIsLike());
                        reviewBean.setLikeCount(modifyedReviewBean.getLikeCount());
                        reviewBean.setCommentCount(modifyedReviewBean.getCommentCount());
                        break;
                    }
                }
                reviewListAdapter.notifyDataSetChanged();
                break;
            // Unlike the detail case, every row with a matching id is updated and the loop does
            // not stop early.
            case COMMENT_COUNT_CHANGE:
                ReviewBean commentChangedReviewBean = (ReviewBean) event.getMessage();
                for (ReviewBean reviewBean : reviewList) {
                    if (reviewBean.getId() == commentChangedReviewBean.getId()) {
                        reviewBean.setCommentCount(commentChangedReviewBean.getCommentCount());
                    }
                }
                reviewListAdapter.notifyDataSetChanged();
                break;
            // Posted by like and dislike here as well as by other screens; all rows with the same
            // id get the new flag and count.
            case LIKE_CHANGE:
                ReviewBean likeChangedReviewBean = (ReviewBean) event.getMessage();
                for (ReviewBean reviewBean : reviewList) {
                    if (reviewBean.getId() == likeChangedReviewBean.getId()) {
                        reviewBean.setIsLike(likeChangedReviewBean.getIsLike());
                        reviewBean.setLikeCount(likeChangedReviewBean.getLikeCount());
                    }
                }
                reviewListAdapter.notifyDataSetChanged();
                break;
            // The footer and the write entry follow the same rules as in delete.
            case INFO_MY_REVIEW_DELETE:
                // Like delete, this assumes the own review sits at index 0. The review count is
                // not lowered here; only its text is redrawn. Another game's screen may have
                // posted it.
                if (((GameBean) event.getMessage()).getId() != game.getId()) break;
                // Clearing the own review lets a later edit or post start from no review.
                game.setMyReview(null);
                reviewList.remove(0);
                reviewListAdapter.notifyDataSetChanged();
                gotoReviewLayout.setVisibility(View.VISIBLE);
                if (reviewList.size() == 0) {
                    reviewEmptyLayout.setVisibility(View.VISIBLE);
                    reviewSpaceLayout.setVisibility(View.VISIBLE);
                } else if (reviewList.size() == 1) {
                    reviewEmptyLayout.setVisibility(View.GONE);
                    reviewSpaceLayout.setVisibility(View.VISIBLE);
                } else {
                    reviewEmptyLayout.setVisibility(View.GONE);
                    reviewSpaceLayout.setVisibility(View.GONE);
                }
                // Rebuilds the label from game.getReviewCount(), which this case leaves unchanged.
                allReview.setText(String.format(getString(R.string.all_review), game.getReviewCount()));
                break;
            default:
                break;
        }
    }


    /**
     * The smooth app bar tracks this list's scroll position.
     */
    @Override
    public View getScrollTarget() {
        return reviewListView;
    }

    /**
     * Delegates to the library helper, which aligns the app bar offset with the list's scroll.
     */
    @Override
    public boolean onOffsetChanged(SmoothAppBarLayout smoothAppBarLayout, View target, int verticalOffset) {
        return Utils.syncOffset(smoothAppBarLayout, target, verticalOffset, getScrollTarget());
    }

    /**
     * Changing the spacer's height pushes the header content down by that many pixels.
     */
    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams layoutParams = space.getLayoutParams();
        layoutParams.height = height;
        space.setLayoutParams(layoutParams);

    }


    // keeps the parent from intercepting horizontal drags on the star bar
    private class StarBarTouchListener implements View.OnTouchListener {
        /**
         * X position of the last ACTION_DOWN, the start point for measuring the drag.
         */
        private float mDownX = 0;

        /**
         * Returns false for every event, so the StarBar still gets and handles all touches itself.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                // Each new gesture starts with the parent allowed to intercept, in case it is a
                // vertical scroll.
                case MotionEvent.ACTION_DOWN:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    mDownX = event.getX();
                    break;
                // Once the finger has moved sideways past the system touch slop, the parent is
                // blocked from intercepting for the rest of the gesture.
                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(event.getX() - mDownX) > ViewConfiguration.get(getActivity()).getScaledTouchSlop()) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;
            }
            return false;
        }
    }

}
