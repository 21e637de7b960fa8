/*
 * Shows comments addressed to the current user in a swipe-to-refresh list that pages by a last-id
 * cursor. getComments clears lastId, requests the first page of comment/list-on-me and replaces
 * the contents of commentList. loadMoreData sends the current lastId and appends the next page.
 * commentList is also the adapter's backing list, so each change is followed by
 * notifyDataSetChanged, and both requests end in isHasMore, which turns paging off when the
 * server's last id is empty or "0". Views are bound in onCreateView before initView uses them, and
 * loadData starts the first request.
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
import com.garlero.banma.base.network.FragmentNetworkCallback;
import com.garlero.banma.base.network.NetWorkHelper;
import com.garlero.banma.base.network.Result;
import com.garlero.banma.base.recyclerview.OnRecyclerViewItemClickListener;
import com.garlero.banma.model.MessageCommentBean;
import com.garlero.banma.model.MessageCommentListWrapper;
import com.garlero.banma.utils.LayoutUtil;
import com.garlero.banma.view.LoadingHelper;
import com.garlero.banma.view.RecycleViewDivider;
import com.google.gson.reflect.TypeToken;
import com.tools.customview.widget.recycler.loadmore.LoadMoreRecyclerView;
import com.tools.customview.widget.recycler.loadmore.SimpleLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class OnMeCommentFragment extends LazyFragment {
    Unbinder unbinder;
    /**
     * Shared with the adapter and the item-click handler; it is created once in initCommentList
     * and afterwards only changed in place.
     */
    List<MessageCommentBean> commentList;
    OnMeCommentAdapter onMeCommentAdapter;
    @BindView(R.id.comment_list)
    LoadMoreRecyclerView recyclerView;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;


    /**
     * Paging cursor: empty before the first page and whenever a refresh starts, otherwise the
     * server's last id as text.
     */
    private String lastId = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_comment, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // initView runs before super.onActivityCreated, so the list, adapter and loading helper
        // exist before the base class continues.
        initView();
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    protected void loadData() {
        getComments();
    }

    private void initView() {
        initLoadingHelper();
        initSwipeRefresh();
        initCommentList();
    }

    private void initLoadingHelper() {
        // mLoadingHelper is an inherited field; its retry action brings back the content view and
        // reloads the first page.
        mLoadingHelper = new LoadingHelper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingHelper.showContentView();
                getComments();
            }
        });
        mLoadingHelper.onCreateView(LayoutInflater.from(getActivity()), swipeRefresh);
    }

    private void initSwipeRefresh() {
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.color_refresh_progress_bg);
        swipeRefresh.setColorSchemeResources(R.color.color_loading);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getComments();
            }
        });
    }

    private void initCommentList() {
        commentList = new ArrayList<>();
        onMeCommentAdapter = new OnMeCommentAdapter(getActivity(), commentList, new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position comes from the tapped holder and indexes commentList, the same list
                // the adapter draws its rows from.
                startActivity(ReviewDetailActivity.newIntent(
                        getActivity(),
                        commentList.get(position)));
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);

        // Divider 20 dp high, converted to pixels, drawn in the main background color.
        recyclerView.addItemDecoration(new RecycleViewDivider(getActivity(), LinearLayoutManager.VERTICAL, LayoutUtil.getPixelByDIP(getActivity(), 20), getResources().getColor(R.color.color_main_background)));
        recyclerView.setAdapter(onMeCommentAdapter);
        recyclerView.setLoadMoreListener(new SimpleLoadMoreListener() {


            @Override
            public void loadMore() {
                // Reads the field when loading starts, so each scroll to the end asks for the page
                // after the latest one received.
                loadMoreData(lastId);
            }
        });
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }


    public void loadMoreData(final String lastId) {
        // An empty or "0" cursor means there is no further page, so nothing is sent. For example,
        // after a page whose last id was 0, no request is made.
        if (TextUtils.isEmpty(lastId) || lastId.equals("0")) {
            return;
        }
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("last_id", lastId);
        RequestBody params = builder.build();
        NetWorkHelper.getInstance(getActivity()).getResponse("comment/list-on-me", params, new TypeToken<Result<MessageCommentListWrapper>>() {
        }, new FragmentNetworkCallback<MessageCommentListWrapper>(this) {

            @Override
            public void onNetSuccess(MessageCommentListWrapper wrapper) {
                if (wrapper != null && wrapper.getMessageList() != null) {
                    commentList.addAll(wrapper.getMessageList());
                }
                onMeCommentAdapter.notifyDataSetChanged();
                recyclerView.loadMoreComplete();

                // A missing or empty page turns paging off and leaves lastId unchanged.
                if (wrapper == null || wrapper.getMessageList() == null || wrapper.getMessageList().size() == 0) {
                    recyclerView.setLoadingMoreEnabled(false);
                    return;
                }

                // For example, a page whose last id is 57 stores "57", which isHasMore accepts and
                // the next loadMoreData sends as last_id.
                OnMeCommentFragment.this.lastId = String.valueOf(wrapper.getLastId());
                isHasMore(OnMeCommentFragment.this.lastId);


            }

            @Override
            public void onNetFailed(String msg) {
                // Only the load-more footer is reset; the rows and lastId stay, so the next
                // loadMore call asks for the same page again.
                recyclerView.loadMoreComplete();
                toast(msg);
            }
        });

    }


    private void getComments() {
        // Clearing the cursor makes this the first-page request; the empty value is still sent as
        // last_id.
        lastId ="";

        swipeRefresh.setRefreshing(true);
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("last_id", lastId);
        RequestBody params = builder.build();
        NetWorkHelper.getInstance(getActivity()).getResponse("comment/list-on-me", params, new TypeToken<Result<MessageCommentListWrapper>>() {
        }, new FragmentNetworkCallback<MessageCommentListWrapper>(this) {

            @Override
            public void onNetSuccess(MessageCommentListWrapper wrapper) {
                swipeRefresh.setRefreshing(false);
                // The old rows are cleared only when the response arrives, so they stay visible
                // while the refresh runs.
                commentList.clear();
                if (wrapper != null && wrapper.getMessageList() != null) {
                    commentList.addAll(wrapper.getMessageList());
                }
                onMeCommentAdapter.notifyDataSetChanged();

                if (wrapper == null || wrapper.getMessageList() == null || wrapper.getMessageList().size() == 0) {
                    // An empty first page shows the empty-state text and turns paging off.
                    mLoadingHelper.showEmptyView(getString(R.string.on_me_comment_empty));
                    recyclerView.setLoadingMoreEnabled(false);
                    return;
                }
                OnMeCommentFragment.this.lastId = String.valueOf(wrapper.getLastId());
                isHasMore(OnMeCommentFragment.this.lastId);

            }

            @Override
            public void onNetFailed(String msg) {
                swipeRefresh.setRefreshing(false);
                // A failed first page shows the retry view, whose click handler from
                // initLoadingHelper calls getComments again.
                mLoadingHelper.showRetryView(msg);
            }
        });

    }

    /**
     * Turns load-more on only for a cursor that is non-empty and not "0". For example, "" and "0"
     * turn it off, while "12" turns it on.
     */
    private void isHasMore(String lastId) {
        if (TextUtils.isEmpty(lastId) || lastId.equals("0")) {
            recyclerView.setLoadingMoreEnabled(false);
        } else {
            recyclerView.setLoadingMoreEnabled(true);
        }
    }
}
