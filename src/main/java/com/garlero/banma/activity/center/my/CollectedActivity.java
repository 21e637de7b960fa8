/*
 * Shows the user's favourited games from the user/favorites endpoint as a paged vertical list.
 * onCreate binds the views and sets up the loading helper, the spinner and the list, then
 * getGameList loads the first page. The load-more listener calls loadMoreData, which appends
 * further pages using the lastId cursor that the previous response returned. collectedGameList is
 * shared by the adapter and every callback, so each change to it is followed by
 * notifyDataSetChanged. Tapping an item's cancel_collect view unfavours that game through
 * game/disfavor, and tapping anywhere else on the row opens its detail page.
 */
package com.garlero.banma.activity.center.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garlero.banma.R;
import com.garlero.banma.activity.gamelib.detail.GameDetailActivity;
import com.garlero.banma.base.BaseActivity;
import com.garlero.banma.base.event.ActionEvent;
import com.garlero.banma.base.event.ActionType;
import com.garlero.banma.base.network.ActivityNetworkCallback;
import com.garlero.banma.base.network.NetWorkHelper;
import com.garlero.banma.base.network.Result;
import com.garlero.banma.base.recyclerview.OnRecyclerViewItemClickListener;
import com.garlero.banma.model.EmptyBean;
import com.garlero.banma.model.GameBean;
import com.garlero.banma.model.GameListWrapper;
import com.garlero.banma.utils.DoubleClickDefender;
import com.garlero.banma.view.LoadingHelper;
import com.google.gson.reflect.TypeToken;
import com.tools.customview.widget.recycler.loadmore.LoadMoreRecyclerView;
import com.tools.customview.widget.recycler.loadmore.SimpleLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

/**
 * 收藏页面
 *
 */

public class CollectedActivity extends BaseActivity {

    @BindView(R.id.left_view)
    ImageView leftView;
    @BindView(R.id.title_view)
    TextView titleView;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    @BindView(R.id.game_list)
    LoadMoreRecyclerView collectedGameListView;
    /**
     * Backing list handed to the adapter once in initListView; it is cleared and refilled in place
     * and never reassigned, so the adapter always sees the same instance.
     */
    List<GameBean> collectedGameList;
    CollectedListAdaptar collectedGameListAdaptar;
    /**
     * Paging cursor: null until a non-empty page arrives, then the last id from the latest
     * non-empty response; loadMoreData does nothing while it is null.
     */
    private String lastId;

    /**
     * Builds an explicit intent with no extras, because this screen always fetches its own list.
     */
    public static Intent getIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, CollectedActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_favourite_list);
        // Binding must come before initView, which reads the bound views.
        ButterKnife.bind(this);

        initView();

        getGameList();
    }

    private void initView() {
        initLoadingHelper();
        initToolBar();
        initSwipeRefresh();
        initListView();
    }

    private void initLoadingHelper() {
        // Retry handler: leaves the retry state and reloads from the first page.
        mLoadingHelper = new LoadingHelper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingHelper.showContentView();
                getGameList();
            }
        });
        mLoadingHelper.onCreateView(LayoutInflater.from(this), swipeRefresh);
    }

    private void initToolBar() {
        titleView.setText(getString(R.string.collect_game));
    }

    private void initSwipeRefresh() {
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.color_refresh_progress_bg);
        swipeRefresh.setColorSchemeResources(R.color.color_loading);
        // The pull gesture stays off, so the spinner only shows when code calls setRefreshing
        // around a request.
        swipeRefresh.setEnabled(false);
    }

    private void initListView() {
        collectedGameList = new ArrayList<>();
        collectedGameListAdaptar = new CollectedListAdaptar(this, collectedGameList, new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onRecyclerClick(view, position);
            }
        });
        collectedGameListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        collectedGameListView.setHasFixedSize(true);
        collectedGameListView.setAdapter(collectedGameListAdaptar);

        // Reaching the end of the list triggers loadMoreData, which only requests when a cursor
        // exists.
        collectedGameListView.setLoadMoreListener(new SimpleLoadMoreListener() {
            @Override
            public void loadMore() {
                loadMoreData();
            }
        });

    }

    // 获取收藏游戏列表
    private void getGameList() {
        // Resetting the cursor first means that, if this reload fails, loadMoreData has no stale
        // cursor to page from.
        lastId = null;

        swipeRefresh.setRefreshing(true);
        // An empty form asks for the first page; only later pages carry last_id.
        RequestBody params = new FormBody.Builder()
                .build();
        NetWorkHelper.getInstance(this).getResponse("user/favorites", params, new TypeToken<Result<GameListWrapper>>() {
        }, new ActivityNetworkCallback<GameListWrapper>(this) {
            @Override
            public void onNetSuccess(GameListWrapper gameListWrapper) {
                mLoadingHelper.showContentView();
                swipeRefresh.setRefreshing(false);

                // Clearing before adding replaces all earlier pages, so a reload never duplicates
                // entries.
                collectedGameList.clear();
                if (gameListWrapper.getGameList() != null) {
                    collectedGameList.addAll(gameListWrapper.getGameList());
                }
                collectedGameListAdaptar.notifyDataSetChanged();

                // No games means showing the empty hint and turning paging off, since there is no
                // cursor to continue from.
                if (gameListWrapper.getGameList() == null || gameListWrapper.getGameList().size() == 0) {
                    mLoadingHelper.showEmptyView(getString(R.string.favorate_empty_hint));
                    collectedGameListView.setLoadingMoreEnabled(false);
                } else {
                    lastId = gameListWrapper.getLastId();
                    isHasMore(lastId);
                }
            }

            @Override
            public void onNetFailed(String msg) {
                swipeRefresh.setRefreshing(false);
                // Makes the container visible before the retry view is shown through the helper.
                swipeRefresh.setVisibility(View.VISIBLE);
                mLoadingHelper.showRetryView(msg);
            }
        });
    }

    // 是否有更多页
    private void isHasMore(String lastId) {
        // An empty or "0" cursor is treated as the last page. For example, lastId "0" disables
        // load-more, while "57" enables it so that the next scroll to the end sends last_id=57.
        if (TextUtils.isEmpty(lastId) || lastId.equals("0")) {
            collectedGameListView.setLoadingMoreEnabled(false);
        } else {
            collectedGameListView.setLoadingMoreEnabled(true);
        }
    }

    // 加载更多
    private void loadMoreData() {
        // Without a cursor (before the first page arrives, or after getGameList reset it) there is
        // nothing to page from.
        if (lastId != null) {
            RequestBody params = new FormBody.Builder()
                    .add("last_id", lastId)
                    .build();

            NetWorkHelper.getInstance(this).getResponse("user/favorites", params, new TypeToken<Result<GameListWrapper>>() {
            }, new ActivityNetworkCallback<GameListWrapper>(this) {
                @Override
                public void onNetSuccess(GameListWrapper gameListWrapper) {
                    // Appends the page to the existing items rather than replacing them.
                    if (gameListWrapper.getGameList() != null) {
                        collectedGameList.addAll(gameListWrapper.getGameList());
                    }
                    collectedGameListAdaptar.notifyDataSetChanged();
                    // Called on both success and failure so the list leaves its loading-more state
                    // and can fire again.
                    collectedGameListView.loadMoreComplete();

                    // An empty page ends paging even if the previous cursor looked valid.
                    if (gameListWrapper.getGameList() == null || gameListWrapper.getGameList().size() == 0) {
                        collectedGameListView.setLoadingMoreEnabled(false);
                    } else {
                        lastId = gameListWrapper.getLastId();
                        isHasMore(lastId);
                    }
                }

                @Override
                public void onNetFailed(String msg) {
                    collectedGameListView.loadMoreComplete();
                    toast(msg);
                }
            });
        }
    }

    // 取消收藏
    public void disfavor(final GameBean gameBean) {
        // The swipe spinner doubles as the progress indicator for the unfavourite request.
        swipeRefresh.setRefreshing(true);
        RequestBody params = new FormBody.Builder()
                .add("game_id", "" + gameBean.getId())
                .build();

        NetWorkHelper.getInstance(this).getResponse("game/disfavor", params, new TypeToken<Result<EmptyBean>>() {
        }, new ActivityNetworkCallback<EmptyBean>(this) {
            @Override
            public void onNetSuccess(EmptyBean emptyBean) {
                swipeRefresh.setRefreshing(false);
                // Posts the counts-changed event; onEvent here reloads the whole list on this same
                // event type if the event is delivered to this activity.
                EventBus.getDefault().post(new ActionEvent<>(ActionType.UPDATE_PLAYED_AND_COLLECT_COUNT));
                toast(getString(R.string.disfavor_success));

                // Removes the bean captured at click time from the local list instead of
                // refetching the list.
                collectedGameList.remove(gameBean);
                collectedGameListAdaptar.notifyDataSetChanged();

                // When the last favourite is removed, the empty hint replaces the list.
                if (collectedGameList.size() == 0) {
                    mLoadingHelper.showEmptyView(getString(R.string.favorate_empty_hint));
                }
            }

            @Override
            public void onNetFailed(String msg) {
                swipeRefresh.setRefreshing(false);
                toast(msg);
            }
        });
    }

    // RecyclerView的点击事件
    private void onRecyclerClick(View view, int position) {
        // The clicked view's id separates the cancel button from a tap on the rest of the row.
        switch (view.getId()) {
            case R.id.cancel_collect:
                disfavor(collectedGameList.get(position));
                break;
            default:
                // Fast repeated taps are ignored so that only one detail page opens.
                if (!DoubleClickDefender.isFastDoubleClick()) {
                    startActivity(GameDetailActivity.newIntent(this, collectedGameList.get(position).getId()));
                }
                break;
        }
    }

    @OnClick(R.id.left_view)
    public void onViewClicked() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onEvent(ActionEvent event) {
        switch (event.getEventType()) {
            case UPDATE_PLAYED_AND_COLLECT_COUNT:
                // A counts update reloads from the first page, discarding any pages loaded so far.
                getGameList();
                break;
            default:
                break;
        }
    }
}
