/*
 * Shows the current user's reviews in a pull-to-refresh list that loads further pages with a
 * last-id cursor, and deletes the reviews the user picks. getReview loads the first page and
 * resets the cursor. loadMoreData appends the next page using lastId. isHasMore turns loading off
 * when the returned id is empty or "0". Edit mode comes from the host activity over EventBus:
 * SHOW_DELETE_UI redraws the list and clears the picks when edit mode ends, and REVIEW_DELETE for
 * page 0 asks for confirmation, posts the joined ids to "review/delete" and reloads after success.
 */
package com.garlero.banma.activity.center;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.garlero.banma.base.event.ActionType;
import com.garlero.banma.base.network.FragmentNetworkCallback;
import com.garlero.banma.base.network.NetWorkHelper;
import com.garlero.banma.base.network.Result;
import com.garlero.banma.base.recyclerview.OnRecyclerViewItemClickListener;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.model.EmptyBean;
import com.garlero.banma.model.ReviewBean;
import com.garlero.banma.model.ReviewListWrapper;
import com.garlero.banma.utils.DoubleClickDefender;
import com.garlero.banma.utils.ProgressUtils;
import com.garlero.banma.view.CommonCustomDialog;
import com.garlero.banma.view.LoadingHelper;
import com.google.gson.reflect.TypeToken;
import com.tools.customview.widget.recycler.loadmore.LoadMoreRecyclerView;
import com.tools.customview.widget.recycler.loadmore.SimpleLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

public class ByMeReviewFragment extends LazyFragment {
    @BindView(R.id.review_list)
    LoadMoreRecyclerView recyclerView;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    /**
     * The adapter is given this same list object, so it is changed in place and
     * notifyDataSetChanged is then called; replacing the list would cut it off from the adapter.
     */
    List<ReviewBean> reviewList;
    ByMeReviewAdapter reviewListAdapter;
    Unbinder unbinder;
    String userId;
    /**
     * Paging cursor: null before the first load, "" once a refresh starts, then the last id the
     * server returned with a non-empty page.
     */
    private String lastId;
    /**
     * deleteSelectReview replaces this with the adapter's own list, and getDeleteIdString reads it
     * when it builds the request.
     */
    private List<String> deleteList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_review, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // getArguments() must not be null here; the pager adapter always supplies a bundle. When
        // the argument yields null, the id of the logged-in user is used instead.
        userId = getArguments().getString("userId");
        if (userId == null)
            userId = UserManager.getInstance(getActivity()).getUser().getId();
        initView();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void loadData() {
        // Lazy loading always starts again from the first page.
        getReview();
    }

    private void initView() {
        initLoadingHelper();
        initSwipeRefresh();
        initReviewList();
    }

    private void initLoadingHelper() {
        // mLoadingHelper comes from the base class. Retry shows the content view again and reloads
        // from the first page.
        mLoadingHelper = new LoadingHelper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingHelper.showContentView();
                getReview();
            }
        });
        mLoadingHelper.onCreateView(LayoutInflater.from(getActivity()),swipeRefresh);
    }

    private void initSwipeRefresh(){
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.color_refresh_progress_bg);
        swipeRefresh.setColorSchemeResources(R.color.color_loading);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getReview();
            }
        });
    }

    private void initReviewList() {
        reviewList = new ArrayList<>();
        reviewListAdapter = new ByMeReviewAdapter(getActivity(), reviewList, new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The fast-click guard stops a double tap from opening two detail screens.
                if (!DoubleClickDefender.isFastDoubleClick()) {
                    // The row position indexes reviewList directly, which assumes the adapter
                    // shows the rows in list order with no extra header rows.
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
    public void onEvent(ActionEvent event) {
        if (event.getEventType().equals(ActionType.REVIEW_DELETE)) {
            // The message is the page index sent by the activity. Only 0, the review page, starts
            // a deletion here. Unboxing a null message would throw.
            int currentPage = (int) event.getMessage();
            if (currentPage == 0)
                deleteSelectReview();
        } else if (event.getEventType().equals(ActionType.SHOW_DELETE_UI)) {
            boolean isEdit = (boolean) (event.getMessage());
            // Leaving edit mode drops the picks. The list is redrawn in both cases so the rows are
            // bound again for the current mode.
            if (!isEdit) {
                reviewListAdapter.clearDeleteList();
            }
            reviewListAdapter.notifyDataSetChanged();

        }
    }

    public void deleteSelectReview() {
        // This takes the adapter's list itself, not a copy made here, so getDeleteIdString reads
        // the picks as they stand when the user confirms.
        deleteList = reviewListAdapter.getDeleteList();
        // If nothing is picked, a toast is shown instead of the dialog. This check also gives
        // getDeleteIdString the one id it needs.
        if (deleteList != null && deleteList.size() > 0) {
            CommonCustomDialog dialog = new CommonCustomDialog.Builder(getContext())
                    .setTitle(" ")
                    .setMessage(R.string.dialog_delete_comment)
                    .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // The id string is built before the hide event is posted, so clearing
                            // the picks afterwards does not change what is sent.
                            String id = getDeleteIdString();
                            PostDelete(id);
                            // The edit UI is hidden as soon as the request starts, not when it
                            // succeeds; the activity ends edit mode, and that posts SHOW_DELETE_UI
                            // with false back to this page.
                            EventBus.getDefault().post(new ActionEvent(ActionType.NOTICE_HIDE_DELETE_UI));
                            dialogInterface.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {

                            dialogInterface.dismiss();
                        }
                    })
                    .create();
            dialog.show();
        } else {
            toast(R.string.alert_delete_review);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @NonNull
    private String getDeleteIdString() {
        // Joins the ids with commas, e.g. ["12","7"] gives "12,7". Cutting the last character
        // needs at least one id, which deleteSelectReview checks first.
        StringBuffer ids = new StringBuffer();
        for (int i = 0; i < deleteList.size(); i++) {
            ids.append(deleteList.get(i));
            ids.append(",");
        }
        return ids.substring(0, ids.length() - 1);
    }

    private void getReview() {
        // Clearing the cursor marks that the list is starting over. It is set again only when a
        // non-empty first page arrives.
        lastId = "";
        swipeRefresh.setRefreshing(true);
        RequestBody params = new FormBody.Builder()
                .add("user_id", userId)
                .build();
        NetWorkHelper.getInstance(getActivity())
                .getResponse("user/reviews", params,
                        new TypeToken<Result<ReviewListWrapper>>(){},
                        new FragmentNetworkCallback<ReviewListWrapper>(this) {
                            @Override
                            public void onNetSuccess(ReviewListWrapper reviewListWrapper) {
                                swipeRefresh.setRefreshing(false);
                                // Each refresh clears the list before adding, so the list is
                                // replaced and not appended to.
                                reviewList.clear();
                                if (reviewListWrapper.getReviewList() != null) {
                                    reviewList.addAll(reviewListWrapper.getReviewList());
                                }
                                reviewListAdapter.notifyDataSetChanged();
                                // A null or empty first page shows the empty hint and turns off
                                // load-more, so scrolling sends no request with a stale cursor.
                                if (reviewListWrapper.getReviewList()==null||reviewListWrapper.getReviewList().size()==0){
                                    mLoadingHelper.showEmptyView(getString(R.string.user_review_empty_hint));
                                    recyclerView.setLoadingMoreEnabled(false);
                                }else {
                                    lastId=reviewListWrapper.getLastId();
                                    isHasMore(lastId);
                                }
                            }

                            @Override
                            public void onNetFailed(String msg) {
                                swipeRefresh.setRefreshing(false);
                                mLoadingHelper.showRetryView(msg);
                            }
                        }
                );
    }

    private void isHasMore(String lastId){
        // For example, a lastId of "57" turns load-more on, while "" or "0" turns it off.
        if (TextUtils.isEmpty(lastId)||lastId.equals("0"))
            recyclerView.setLoadingMoreEnabled(false);
        else
            recyclerView.setLoadingMoreEnabled(true);
    }

    private void loadMoreData() {
        // Blocks a load-more before any first page has been loaded, and also after the server has
        // returned a null last id.
        if (lastId != null) {
            RequestBody params = new FormBody.Builder()
                    .add("user_id", userId)
                    .add("last_id", lastId)
                    .build();
            NetWorkHelper.getInstance(getActivity()).getResponse(
                    "user/reviews", params,
                    new TypeToken<Result<ReviewListWrapper>>() {}, new FragmentNetworkCallback<ReviewListWrapper>(this) {
                        @Override
                        public void onNetSuccess(ReviewListWrapper reviewListWrapper) {
                            if (reviewListWrapper.getReviewList() != null) {
                                reviewList.addAll(reviewListWrapper.getReviewList());
                            }
                            reviewListAdapter.notifyDataSetChanged();
                            // loadMoreComplete is called on both success and failure so the list
                            // leaves its loading state either way.
                            recyclerView.loadMoreComplete();
                            if (reviewListWrapper.getReviewList()==null||reviewListWrapper.getReviewList().size()==0)
                                recyclerView.setLoadingMoreEnabled(false);
                            else {
                                // The cursor moves on only when the page had items; an empty page
                                // simply turns load-more off.
                                lastId=reviewListWrapper.getLastId();
                                isHasMore(lastId);
                            }
                        }

                        @Override
                        public void onNetFailed(String msg) {
                            recyclerView.loadMoreComplete();
                            toast(msg);
                        }
                    }
            );
        }

    }

    private void PostDelete(String ids) {
        // The progress indicator stays up until one of the two callbacks dismisses it.
        ProgressUtils.showDeleteProgress(getActivity());
        FormBody.Builder builder = new FormBody.Builder();
        // Sends the comma-joined ids as one field, for example "12,7".
        builder.add("review_ids", ids);
        RequestBody params = builder.build();
        NetWorkHelper.getInstance(getActivity()).getResponse(
                "review/delete", params,
                new TypeToken<Result<EmptyBean>>() {}, new FragmentNetworkCallback<EmptyBean>(this) {
                    @Override
                    public void onNetSuccess(EmptyBean bean) {
                        ProgressUtils.dismissProgress();
                        reviewListAdapter.clearDeleteList();
                        // Reloading from the first page removes the deleted rows and resets the
                        // paging cursor.
                        getReview();
                    }

                    @Override
                    public void onNetFailed(String msg) {
                        ProgressUtils.dismissProgress();
                        // On failure the list is left as it was and only the server message is
                        // shown.
                        toast(msg);
                    }
                }
        );
    }



}
