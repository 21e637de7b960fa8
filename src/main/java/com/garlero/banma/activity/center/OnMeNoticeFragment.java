/*
 * Shows the user's notice messages in a pull-to-refresh list that loads further pages as the user
 * scrolls. The first-page fetch (getMessage) and the next-page fetch (loadMoreData) both post to
 * "message/list" with the stored last_msg_time and a last_id cursor. The first replaces the
 * contents of messageList and the second appends to it; after each success the returned last id is
 * stored and isHasMore turns scroll paging on or off. messageList is the list the adapter was
 * built with, so every change is followed by notifyDataSetChanged. Tapping an item records it in
 * the local database, and uriGetIntent then picks the screen to open from the message's url.
 */
package com.garlero.banma.activity.center;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.garlero.banma.R;
import com.garlero.banma.activity.CommonWebViewActivity;
import com.garlero.banma.activity.gamelib.detail.GameDetailActivity;
import com.garlero.banma.base.LazyFragment;
import com.garlero.banma.base.network.FragmentNetworkCallback;
import com.garlero.banma.base.network.NetWorkHelper;
import com.garlero.banma.base.network.Result;
import com.garlero.banma.base.recyclerview.OnRecyclerViewItemClickListener;
import com.garlero.banma.base.storage.SharedPreferencesUtil;
import com.garlero.banma.manager.DataBaseManager;
import com.garlero.banma.model.MessageBean;
import com.garlero.banma.model.MessageListWrapper;
import com.garlero.banma.utils.LayoutUtil;
import com.garlero.banma.utils.LogUtils;
import com.garlero.banma.utils.ToastUtils;
import com.garlero.banma.view.LoadingHelper;
import com.garlero.banma.view.RecycleViewDivider;
import com.google.gson.reflect.TypeToken;
import com.tools.customview.widget.recycler.loadmore.LoadMoreRecyclerView;
import com.tools.customview.widget.recycler.loadmore.SimpleLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.xutils.ex.DbException;

public class OnMeNoticeFragment extends LazyFragment {
    @BindView(R.id.comment_list)
    LoadMoreRecyclerView recyclerView;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    Unbinder unbinder;
    /**
     * Created once in initCommentList and given to the adapter, so the network callbacks clear and
     * add to this list rather than assigning a new one.
     */
    List<MessageBean> messageList;
    OnMeNoticeAdapter onMeNoticeAdapter;
    private SharedPreferencesUtil util;
    /**
     * Paging cursor taken from the last response. An empty value or "0" means there is no further
     * page, and getMessage resets it to empty before each first-page request.
     */
    private String lastId = "";
    /**
     * Loaded once in initView from the "last_msg_time" preference and sent unchanged with every
     * first-page and next-page request.
     */
    private String lastTime = "";

    public OnMeNoticeFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_comment, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initView comes first so that messageList, the adapter and mLoadingHelper, which
        // getMessage needs, are created before the rest of activity setup.
        initView();
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    protected void loadData() {
        // The lazy load fetches the first page, which also clears the paging cursor.
        getMessage(lastTime);

    }

    private void initView() {
        util = SharedPreferencesUtil.getInstance(getActivity());
        // Example: a stored value of 1500 becomes the string "1500", which is then sent as
        // last_msg_time.
        lastTime = String.valueOf(util.getLongParam("last_msg_time"));
        initLoadingHelper();
        initSwipeRefresh();

        initCommentList();
    }

    private void initLoadingHelper() {
        // A tap on the retry view brings back the content view and repeats the first-page fetch.
        mLoadingHelper = new LoadingHelper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingHelper.showContentView();
                getMessage(lastTime);
            }
        });

        mLoadingHelper.onCreateView(LayoutInflater.from(getActivity()), swipeRefresh);
    }

    private void initSwipeRefresh() {
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.color_refresh_progress_bg);
        swipeRefresh.setColorSchemeResources(R.color.color_loading);
        // A pull always reloads from the first page and does not keep the items already loaded.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMessage(lastTime);
            }
        });
    }

    private void initCommentList() {
        messageList = new ArrayList<>();

        onMeNoticeAdapter = new OnMeNoticeAdapter(getActivity(), messageList, new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    // The database write comes first. If it throws, the error is logged and the
                    // tap still opens the target screen.
                    DataBaseManager.getInstance().getDb().saveBindingId(messageList.get(position));
                } catch (DbException e) {
                    LogUtils.e("DB", e.toString());
                }
                Intent intent = uriGetIntent(getActivity(), messageList.get(position));
                if (intent != null) {
                    startActivity(intent);
                }
                // The tapped row is marked as selected even when no intent could be built.
                view.setSelected(true);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new RecycleViewDivider(getActivity(), LinearLayoutManager.VERTICAL, LayoutUtil.getPixelByDIP(getActivity(), 1), getResources().getColor(R.color.color_main_background)));
        recyclerView.setAdapter(onMeNoticeAdapter);
        // Reaching the end of the list asks for the page after lastId. loadMoreData ignores the
        // call while lastId is empty or "0".
        recyclerView.setLoadMoreListener(new SimpleLoadMoreListener() {
            @Override
            public void loadMore() {
                loadMoreData(lastTime, lastId);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void isHasMore(String lastId) {
        // Example: "0" or "" turns scroll paging off, while "57" turns it on.
        if (TextUtils.isEmpty(lastId) || lastId.equals("0")) {
            recyclerView.setLoadingMoreEnabled(false);

        } else {
            recyclerView.setLoadingMoreEnabled(true);

        }
    }

    public void loadMoreData(String last_time, final String lastId) {
        Log.e("archie", "lastId start=" + lastId);

        // Without a cursor there is no next page, so the method returns before any request is
        // built.
        if (TextUtils.isEmpty(lastId) || lastId.equals("0")) {
            return;
        }
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("last_msg_time", last_time);
        builder.add("last_id", lastId);
        RequestBody params = builder.build();

        NetWorkHelper.getInstance(getActivity()).<MessageListWrapper>getResponse("message/list", params,
                new TypeToken<Result<MessageListWrapper>>() {
                },
                new FragmentNetworkCallback<MessageListWrapper>(OnMeNoticeFragment.this) {
                    @Override
                    public void onNetSuccess(MessageListWrapper messageListWrapper) {
                        if (messageListWrapper != null && messageListWrapper.getMessageList() != null) {
                            messageList.addAll(messageListWrapper.getMessageList());
                        }
                        onMeNoticeAdapter.notifyDataSetChanged();
                        recyclerView.loadMoreComplete();
                        // An empty or missing page ends paging and leaves lastId as it was.
                        if (messageListWrapper == null || messageListWrapper.getMessageList() == null || messageListWrapper.getMessageList().size() == 0) {
                            recyclerView.setLoadingMoreEnabled(false);
                        } else {
                            // Otherwise the response's last id becomes the new cursor, and
                            // isHasMore then decides whether scrolling may ask again.
                            OnMeNoticeFragment.this.lastId = String.valueOf(messageListWrapper.getLastId());
                            isHasMore(OnMeNoticeFragment.this.lastId);
                        }
                    }

                    @Override
                    public void onNetFailed(String msg) {
                        // lastId is left unchanged, so the next scroll to the end asks for the
                        // same page again.
                        toast(msg);
                        recyclerView.loadMoreComplete();
                    }
                });
    }

    private void getMessage(String last_time) {
        // Clearing the cursor makes this request ask for the first page, with last_id sent as an
        // empty value.
        lastId = "";

        swipeRefresh.setRefreshing(true);
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("last_msg_time", last_time);
        builder.add("last_id", lastId);
        RequestBody params = builder.build();

        NetWorkHelper.getInstance(getActivity()).<MessageListWrapper>getResponse("message/list", params,
                new TypeToken<Result<MessageListWrapper>>() {
                },
                new FragmentNetworkCallback<MessageListWrapper>(OnMeNoticeFragment.this) {
                    @Override
                    public void onNetSuccess(MessageListWrapper messageListWrapper) {
                        swipeRefresh.setRefreshing(false);
                        // The old items are dropped only after a successful response. On failure
                        // the list shown before stays in place.
                        messageList.clear();
                        if (messageListWrapper != null && messageListWrapper.getMessageList() != null) {
                            messageList.addAll(messageListWrapper.getMessageList());
                        }
                        onMeNoticeAdapter.notifyDataSetChanged();
                        // With no items, paging is turned off and the empty message is shown, and
                        // lastId stays empty.
                        if (messageListWrapper == null || messageListWrapper.getMessageList() == null || messageListWrapper.getMessageList().size() == 0) {
                            recyclerView.setLoadingMoreEnabled(false);
                            mLoadingHelper.showEmptyView(getString(R.string.on_me_notice_empty));
                        } else {
                            OnMeNoticeFragment.this.lastId = String.valueOf(messageListWrapper.getLastId());
                            isHasMore(OnMeNoticeFragment.this.lastId);
                        }
                    }

                    @Override
                    public void onNetFailed(String msg) {
                        // The click handler set up in initLoadingHelper repeats this call from the
                        // retry view.
                        mLoadingHelper.showRetryView(msg);
                        swipeRefresh.setRefreshing(false);
                    }
                });
    }

    /**
     * Picks the target screen from the message url. With no url, the notice detail for the bean
     * opens. Otherwise the tests below run in order. Any exception while building the intent shows
     * a toast and returns null, and the click handler then skips navigation.
     */
    public Intent uriGetIntent(Context context, MessageBean messageBean) {
        // 判断跳的地方
        Intent intent = null;
        String action = messageBean.getUrl();
        if (TextUtils.isEmpty(action)) {
            intent = NoticeDetailActivity.getIntent(getActivity(), messageBean);
        } else {
            try {
                //去掉url中的空格
                action = action.replaceAll(" ", "");
                if (action.startsWith("daxiang://game")) {
                    final String id = Uri.parse(action).getQueryParameter("id");
                    intent = new Intent(context, GameDetailActivity.class);
                    intent.putExtra("game_id", Integer.valueOf(id));

                } else if (action.contains("daxiang://message")) {
                    // This branch matches on a substring anywhere in the url and passes id on as a
                    // string, which is null when the query has none.
                    final String id = Uri.parse(action).getQueryParameter("id");
                    intent = new Intent(context, NoticeDetailActivity.class);
                    intent.putExtra("id", id);
                } else if (action.contains("daxiang://comment")) {
                    intent = new Intent(context, OnMeMessageActivity.class);
                } else if (action.startsWith("http://") || action.startsWith("https://")) {
                    intent = new Intent(context, CommonWebViewActivity.class);
                    intent.putExtra("web_url", action);
                } else {
                    // Any other url falls back to the same notice detail used for messages that
                    // have no url.
                    intent = NoticeDetailActivity.getIntent(getActivity(), messageBean);
                }

            } catch (Exception e) {
                e.printStackTrace();
                intent = null;
                ToastUtils.getInstance(context).showToast(R.string.no_activity);
            }
        }

        return intent;
    }
}
