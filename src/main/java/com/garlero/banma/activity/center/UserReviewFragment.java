/*
 * Shows a user's reviews in a vertical list, fetched page by page from the user/reviews endpoint.
 * getReview is reached from loadData, from the retry button and from review change or delete
 * events; it resets the paging cursor and replaces the list. loadMoreData appends the next page
 * when the list is scrolled to its end. Both share reviewList, the adapter built on it, and
 * lastId, which each non-empty response updates and isHasMore checks to switch further paging on
 * or off.
 */
package com.garlero.banma.activity.center;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.garlero.banma.R;
import com.garlero.banma.activity.gamelib.review.ReviewDetailActivity;
import com.garlero.banma.base.LazyFragment;
import com.garlero.banma.base.event.ActionEvent;
import com.garlero.banma.base.network.FragmentNetworkCallback;
import com.garlero.banma.base.network.NetWorkHelper;
import com.garlero.banma.base.network.Result;
import com.garlero.banma.base.recyclerview.OnRecyclerViewItemClickListener;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.model.ReviewBean;
import com.garlero.banma.model.ReviewListWrapper;
import com.garlero.banma.utils.DoubleClickDefender;
import com.garlero.banma.view.LoadingHelper;
import com.google.gson.reflect.TypeToken;
import com.tools.customview.widget.recycler.loadmore.LoadMoreRecyclerView;
import com.tools.customview.widget.recycler.loadmore.SimpleLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * @description: 最近点评
 */

public class UserReviewFragment extends LazyFragment {
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    Unbinder unbinder;
    @BindView(R.id.review_list)
    LoadMoreRecyclerView recyclerView;
    /**
     * Shared with the adapter, so it is cleared and refilled in place; replacing it would leave
     * the adapter showing the old list.
     */
    List<ReviewBean> reviewList;
    String userId;
    UserReviewAdapter reviewListAdapter;
    //分页标记
    private String lastId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_review, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        userId = getArguments().getString("userId");
        // Without a userId argument, the id of the user held by UserManager is used instead;
        // either way it is sent as user_id on every request.
        if (userId == null) {
            userId = UserManager.getInstance(getActivity()).getUser().getId();
        }
        // Setup runs before the superclass call, so the list, adapter and loading helper already
        // exist when the base class continues.
        initView();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void loadData() {
        getReview();
    }


    private void initView() {
        initLoadingHelper();
        initSwipeRefresh();
        initReviewList();
    }

    private void initLoadingHelper() {
        // Retry shows the content view again and reloads from the first page.
        mLoadingHelper = new LoadingHelper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingHelper.showContentView();
                getReview();
            }
        });
        mLoadingHelper.onCreateView(LayoutInflater.from(getActivity()), swipeRefresh);
    }

    /**
     * Pull-to-refresh is turned off; the spinner is only driven by getReview through
     * setRefreshing.
     */
    private void initSwipeRefresh() {
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.color_refresh_progress_bg);
        // 这里设置的是进度条变化时的颜色
        swipeRefresh.setColorSchemeResources(R.color.color_loading);
        //设置不能下拉刷新
        swipeRefresh.setEnabled(false);
    }

    private void initReviewList() {
        reviewList = new ArrayList<>();
        // Clicks pass the whole ReviewBean at that position to the review detail screen, not only
        // an id; quick repeat taps are ignored.
        reviewListAdapter = new UserReviewAdapter(getActivity(), reviewList, new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!DoubleClickDefender.isFastDoubleClick()) {
                    startActivity(ReviewDetailActivity.newIntent(getContext(), reviewList.get(position)));
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(reviewListAdapter);
        recyclerView.setLoadMoreListener(new SimpleLoadMoreListener() {
            @Override
            public void loadMore() {
                loadMoreData();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void getReview() {
        // Resetting lastId to null first keeps loadMoreData from sending an old cursor while this
        // first-page request is running.
        lastId = null;
        swipeRefresh.setRefreshing(true);
        RequestBody params = new FormBody.Builder()
                .add("user_id", userId)
                .build();
        NetWorkHelper.getInstance(getActivity()).getResponse("user/reviews", params, new TypeToken<Result<ReviewListWrapper>>() {
        }, new FragmentNetworkCallback<ReviewListWrapper>(this) {
            @Override
            public void onNetSuccess(ReviewListWrapper reviewListWrapper) {
                mLoadingHelper.showContentView();
                swipeRefresh.setRefreshing(false);
                // On success the old entries are dropped before the new page is added, so a reload
                // after an edit or delete shows the server's current list.
                reviewList.clear();
                if (reviewListWrapper.getReviewList() != null) {
                    reviewList.addAll(reviewListWrapper.getReviewList());
                }
                reviewListAdapter.notifyDataSetChanged();
                // No reviews at all shows the empty hint and stops paging; lastId then stays null.
                if (reviewListWrapper.getReviewList() == null || reviewListWrapper.getReviewList().size() == 0) {
                    mLoadingHelper.showEmptyView(getString(R.string.user_review_empty_hint));
                    recyclerView.setLoadingMoreEnabled(false);
                } else {
                    lastId = reviewListWrapper.getLastId();
                    isHasMore(lastId);
                }
            }

            @Override
            public void onNetFailed(String msg) {
                // Failure keeps whatever is already listed and shows the message in the retry
                // view; pressing retry calls getReview again.
                swipeRefresh.setRefreshing(false);
                mLoadingHelper.showRetryView(msg);
            }
        });
    }

    /**
     * Paging stays on only for a cursor that is neither empty nor "0": a response with cursor "0"
     * ends paging, while a value such as "40" lets the next scroll request the page after it.
     */
    private void isHasMore(String lastId) {
        if (!TextUtils.isEmpty(lastId) && !lastId.equals("0")) {
            recyclerView.setLoadingMoreEnabled(true);
        } else {
            recyclerView.setLoadingMoreEnabled(false);
        }
    }

    private void loadMoreData() {
        // Does nothing while lastId is null; otherwise it sends user_id and last_id and appends
        // the results after the entries already shown.
        if (lastId != null) {
            RequestBody params = new FormBody.Builder()
                    .add("user_id", userId)
                    .add("last_id", lastId)
                    .build();
            NetWorkHelper.getInstance(getActivity()).getResponse("user/reviews", params, new TypeToken<Result<ReviewListWrapper>>() {
            }, new FragmentNetworkCallback<ReviewListWrapper>(this) {
                @Override
                public void onNetSuccess(ReviewListWrapper reviewListWrapper) {
                    if (reviewListWrapper.getReviewList() != null) {
                        reviewList.addAll(reviewListWrapper.getReviewList());
                    }
                    reviewListAdapter.notifyDataSetChanged();
                    recyclerView.loadMoreComplete();
                    // An empty page ends paging and keeps the previous cursor; a non-empty page
                    // moves lastId forward and checks it again.
                    if (reviewListWrapper.getReviewList() == null || reviewListWrapper.getReviewList().size() == 0) {
                        recyclerView.setLoadingMoreEnabled(false);
                    } else {
                        lastId = reviewListWrapper.getLastId();
                        isHasMore(lastId);
                    }
                }

                @Override
                public void onNetFailed(String msg) {
                    // The footer is released and the message is shown as a toast; lastId is
                    // untouched, so scrolling again repeats the same request.
                    recyclerView.loadMoreComplete();
                    toast(msg);
                }
            });
        }
    }

    @Override
    public void onEvent(ActionEvent event) {
        switch (event.getEventType()) {
            case REVIEW_CHANGE:
            case REVIEW_DELETE:
                getReview();
                break;
            default:
                break;
        }
    }
}
