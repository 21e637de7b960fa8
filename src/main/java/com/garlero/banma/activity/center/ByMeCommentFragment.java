/*
 * Shows the comments the user wrote, fetched in pages from "comment/list-by-me" with a last_id
 * cursor, and deletes the ones the user ticks. Setup runs in onActivityCreated. loadData,
 * pull-to-refresh and the retry view all call getComments, which clears the cursor and replaces
 * the list, while the load-more listener sends the stored cursor and appends the next page.
 * commentList is the same list the adapter renders, so each change is followed by
 * notifyDataSetChanged. Action events switch edit mode and start deletion, which confirms in a
 * dialog, posts the joined ids to "comment/delete" and reloads the first page on success.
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
import com.garlero.banma.model.EmptyBean;
import com.garlero.banma.model.MessageCommentBean;
import com.garlero.banma.model.MessageCommentListWrapper;
import com.garlero.banma.utils.LayoutUtil;
import com.garlero.banma.utils.ProgressUtils;
import com.garlero.banma.view.CommonCustomDialog;
import com.garlero.banma.view.LoadingHelper;
import com.garlero.banma.view.RecycleViewDivider;
import com.google.gson.reflect.TypeToken;
import com.tools.customview.widget.recycler.loadmore.LoadMoreRecyclerView;
import com.tools.customview.widget.recycler.loadmore.SimpleLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

public class ByMeCommentFragment extends LazyFragment {
    @BindView(R.id.comment_list)
    LoadMoreRecyclerView recyclerView;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;

    /**
     * Set in onCreateView and released in onDestroyView, after which the bound view fields are
     * null.
     */
    Unbinder unbinder;

    List<MessageCommentBean> commentList;

    ByMeCommentAdapter byMeCommentAdapter;
    /**
     * The paging cursor: getComments resets it to empty, each non-empty page stores the server's
     * last id, and isHasMore turns load-more off when it is empty or "0".
     */
    private String lastId = "";
    private List<String> deleteList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_comment, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs before super.onActivityCreated, and loadData depends on it, since getComments uses
        // the adapter, the list and the loading helper created here.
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
        mLoadingHelper = new LoadingHelper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry view is hidden before the refetch; getComments then shows the spinner
                // and the outcome.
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
        byMeCommentAdapter = new ByMeCommentAdapter(getActivity(), commentList, new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The adapter renders this same list, so the clicked position indexes it directly.
                startActivity(ReviewDetailActivity.newIntent(getActivity(), commentList.get(position)));
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Tells RecyclerView that adapter changes do not alter the list's own size, so updates can
        // skip re-measuring it.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new RecycleViewDivider(getActivity(), LinearLayoutManager.VERTICAL,
                LayoutUtil.getPixelByDIP(getActivity(), 20), getResources().getColor(R.color.color_main_background)));
        recyclerView.setAdapter(byMeCommentAdapter);
        recyclerView.setLoadMoreListener(new SimpleLoadMoreListener() {
            @Override
            public void loadMore() {
                loadMoreData(lastId);
            }
        });
    }

    @Override
    public void onEvent(ActionEvent event) {
        if (event.getEventType().equals(ActionType.REVIEW_DELETE)) {
            // The message is cast to int, so this event must carry an Integer; only the value 1
            // starts deletion.
            if (((int) event.getMessage()) == 1) {
                deleteSelectComment();
            }
        } else if (event.getEventType().equals(ActionType.SHOW_DELETE_UI)) {
            // Leaving edit mode drops the selection; either way all rows rebind so their delete
            // icons follow ByMeMessageActivity.isEdit.
            boolean isEdit = (boolean) event.getMessage();
            if (!isEdit) {
                byMeCommentAdapter.clearDeleteList();
            }
            byMeCommentAdapter.notifyDataSetChanged();
        }
    }


    public void deleteSelectComment() {
        // Takes the adapter's live list, so the ids posted are whatever is ticked at the moment
        // the dialog is confirmed.
        deleteList = byMeCommentAdapter.getDeleteList();
        if (deleteList != null && deleteList.size() > 0) {
            CommonCustomDialog dialog = new CommonCustomDialog.Builder(getContext())
                    .setTitle(" ")
                    .setMessage(R.string.dialog_delete_comment)
                    .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            String id = getDeleteIdString();
                            PostDelete(id);
                            // Posted right after the delete request is sent, before the server
                            // answers.
                            EventBus.getDefault().post(new ActionEvent<>(ActionType.NOTICE_HIDE_DELETE_UI));
                            dialogInterface.dismiss();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    }).create();
            dialog.show();
        } else {
            // Nothing is ticked, so no dialog is shown and no request is made.
            toast(R.string.alert_delete_comment);
        }
    }

    @NonNull
    private String getDeleteIdString() {
        StringBuffer ids = new StringBuffer();
        for (int i = 0; i < deleteList.size(); i++) {
            ids.append(deleteList.get(i)).append(",");
        }
        // Drops the trailing comma: ids "3" and "8" build "3,8," and return "3,8". An empty list
        // would call substring(0, -1) and throw, so this runs only behind the size check in
        // deleteSelectComment.
        return ids.substring(0, ids.length() - 1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    public void loadMoreData(String lastId) {
        // A null cursor skips the request entirely; an empty cursor is still sent.
        if (lastId != null) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("last_id", lastId);
            RequestBody params = builder.build();
            NetWorkHelper.getInstance(getActivity()).getResponse("comment/list-by-me",
                    params, new TypeToken<Result<MessageCommentListWrapper>>() {
                    }, new FragmentNetworkCallback<MessageCommentListWrapper>(this) {

                        @Override
                        public void onNetSuccess(MessageCommentListWrapper wrapper) {
                            if (wrapper != null && wrapper.getMessageList() != null) {
                                commentList.addAll(wrapper.getMessageList());
                            }
                            byMeCommentAdapter.notifyDataSetChanged();
                            // Stops the footer spinner before deciding whether another page may be
                            // requested.
                            recyclerView.loadMoreComplete();
                            if (wrapper == null || wrapper.getMessageList() == null || wrapper.getMessageList().size() == 0) {
                                // An empty page ends paging until a later refresh enables it
                                // again.
                                recyclerView.setLoadingMoreEnabled(false);
                            } else {
                                // The qualified name is needed because the parameter lastId
                                // shadows the field; a bare assignment would change only the
                                // parameter.
                                ByMeCommentFragment.this.lastId = String.valueOf(wrapper.getLastId());
                                isHasMore(ByMeCommentFragment.this.lastId);
                            }
                        }

                        @Override
                        public void onNetFailed(String msg) {
                            // The cursor is left unchanged, so the next load-more asks for the
                            // same page again.
                            recyclerView.loadMoreComplete();
                            ByMeCommentFragment.this.toast(msg);
                        }
                    });
        }
    }

    private void getComments() {
        // Clearing the cursor makes refresh, retry and the first load all send an empty last_id.
        lastId = "";
        swipeRefresh.setRefreshing(true);
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("last_id", lastId);
        RequestBody params = builder.build();
        NetWorkHelper.getInstance(getActivity()).getResponse("comment/list-by-me",
                params, new TypeToken<Result<MessageCommentListWrapper>>() {
                }, new FragmentNetworkCallback<MessageCommentListWrapper>(this) {

                    @Override
                    public void onNetSuccess(MessageCommentListWrapper wrapper) {
                        swipeRefresh.setRefreshing(false);
                        // Clearing before adding makes this a replace, so pages appended by
                        // loadMoreData are dropped.
                        commentList.clear();
                        if (wrapper != null && wrapper.getMessageList() != null) {
                            commentList.addAll(wrapper.getMessageList());
                        }
                        byMeCommentAdapter.notifyDataSetChanged();
                        if (wrapper == null || wrapper.getMessageList() == null || wrapper.getMessageList().size() == 0) {
                            // An empty first page shows the empty message and turns paging off.
                            mLoadingHelper.showEmptyView(ByMeCommentFragment.this.getString(R.string.on_me_comment_empty));
                            recyclerView.setLoadingMoreEnabled(false);
                        }else{
                            lastId = String.valueOf(wrapper.getLastId());
                            isHasMore(lastId);
                        }

                    }

                    @Override
                    public void onNetFailed(String msg) {
                        swipeRefresh.setRefreshing(false);
                        // The list keeps its previous rows; a click on the retry view runs
                        // getComments again.
                        mLoadingHelper.showRetryView(msg);
                    }
                });
    }

    private void PostDelete(String ids) {
        // The progress dialog is dismissed on both outcomes.
        ProgressUtils.showDeleteProgress(getActivity());
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("comment_ids", ids);
        RequestBody params = builder.build();
        NetWorkHelper.getInstance(getActivity()).getResponse("comment/delete",
                params, new TypeToken<Result<EmptyBean>>() {
                }, new FragmentNetworkCallback<EmptyBean>(this) {
                    @Override
                    public void onNetSuccess(EmptyBean bean) {
                        ProgressUtils.dismissProgress();
                        // The selection is cleared only on success; after a failure the ticked ids
                        // stay for another attempt.
                        byMeCommentAdapter.clearDeleteList();
                        getComments();
                    }

                    @Override
                    public void onNetFailed(String msg) {
                        ProgressUtils.dismissProgress();
                        ByMeCommentFragment.this.toast(msg);
                    }
                });
    }

    private void isHasMore(String lastId) {
        // For example, a last id of 57 becomes "57" and enables load-more, while 0 becomes "0" and
        // disables it, as does an empty string.
        if (!TextUtils.isEmpty(lastId) && !lastId.equals("0")) {
            recyclerView.setLoadingMoreEnabled(true);
        } else {
            recyclerView.setLoadingMoreEnabled(false);
        }
    }
}
