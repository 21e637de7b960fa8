/*
 * Shows a user's recently played games in a four-column grid, fetched page by page from the
 * game/played-list endpoint. loadData and the retry button both call getPlayedGame, which resets
 * the paging cursor and replaces the whole list. Scrolling to the end calls loadMoreData, which
 * appends the next page using the cursor from the last successful response. Both paths share
 * gameBeans, the adapter that displays it, and lastId, whose value after each response decides
 * through isHasMore whether more pages may be requested.
 */
package com.garlero.banma.activity.center;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.garlero.banma.R;
import com.garlero.banma.activity.gamelib.detail.GameDetailActivity;
import com.garlero.banma.base.LazyFragment;
import com.garlero.banma.base.network.FragmentNetworkCallback;
import com.garlero.banma.base.network.NetWorkHelper;
import com.garlero.banma.base.network.Result;
import com.garlero.banma.base.recyclerview.OnRecyclerViewItemClickListener;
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

/**
 * @description: 最近玩过
 */

public class UserPlayedFragment extends LazyFragment {
    @BindView(R.id.recycler_view)
    LoadMoreRecyclerView recyclerView;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    Unbinder unbinder;
    UserPlayedAdaptar userPlayedAdaptar;
    //分页标记
    private String lastId;
    /**
     * The adapter holds this same list, so responses clear and refill it in place; assigning a new
     * list would leave the adapter showing the old one.
     */
    private List<GameBean> gameBeans;
    private String userId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_played, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The userId argument is sent as user_id with every request, both for the first page and
        // for later pages.
        userId = getArguments().getString("userId");
        initView();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void loadData() {
        getPlayedGame();
    }

    private void initView() {
        initLoadingHelper();
        initSwipeRefresh();
        gameBeans = new ArrayList<>();
        // Clicks index into gameBeans by adapter position and open that game's detail screen;
        // rapid repeat taps are dropped by DoubleClickDefender.
        userPlayedAdaptar = new UserPlayedAdaptar(getActivity(), gameBeans, new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!DoubleClickDefender.isFastDoubleClick()) {
                    startActivity(GameDetailActivity.newIntent(getActivity(), gameBeans.get(position).getId()));
                }
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(userPlayedAdaptar);
        recyclerView.setLoadMoreListener(new SimpleLoadMoreListener() {
            @Override
            public void loadMore() {
                loadMoreData();
            }
        });
    }

    private void initLoadingHelper() {
        // The retry action shows the content view again and reloads from the first page, so a
        // failed first load can be repeated without leaving the screen.
        mLoadingHelper = new LoadingHelper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingHelper.showContentView();
                getPlayedGame();
            }
        });
        mLoadingHelper.onCreateView(LayoutInflater.from(getActivity()), swipeRefresh);
    }

    /**
     * Pull-to-refresh is switched off, yet getPlayedGame still calls setRefreshing to show the
     * spinner while the first page loads.
     */
    private void initSwipeRefresh() {
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.color_refresh_progress_bg);
        // 这里设置的是进度条变化时的颜色
        swipeRefresh.setColorSchemeResources(R.color.color_loading);
        //设置不能下拉刷新
        swipeRefresh.setEnabled(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void getPlayedGame() {
        // lastId is cleared first so that a load-more fired while this request is in flight finds
        // null and sends nothing, rather than a cursor from the old list.
        lastId = null;
        swipeRefresh.setRefreshing(true);
        RequestBody params = new FormBody.Builder()
                .add("user_id", userId)
                .build();
        NetWorkHelper.getInstance(getActivity()).getResponse("game/played-list", params, new TypeToken<Result<GameListWrapper>>() {
        }, new FragmentNetworkCallback<GameListWrapper>(this) {
            @Override
            public void onNetSuccess(GameListWrapper gameListWrapper) {
                mLoadingHelper.showContentView();
                swipeRefresh.setRefreshing(false);
                // The old entries are dropped before the new page is added, so a reload replaces
                // the list instead of appending to it.
                gameBeans.clear();
                if (gameListWrapper.getGameList() != null) {
                    gameBeans.addAll(gameListWrapper.getGameList());
                }
                userPlayedAdaptar.notifyDataSetChanged();
                // An empty or missing first page shows the empty hint and disables load-more;
                // lastId stays null, so loadMoreData would do nothing anyway.
                if (gameListWrapper.getGameList() == null || gameListWrapper.getGameList().size() == 0) {
                    mLoadingHelper.showEmptyView(getString(R.string.played_empty_hint));
                    recyclerView.setLoadingMoreEnabled(false);
                } else {
                    lastId = gameListWrapper.getLastId();
                    isHasMore(lastId);
                }
            }

            @Override
            public void onNetFailed(String msg) {
                // On failure the current list is left as it is, and the retry view shows the
                // message from the callback.
                swipeRefresh.setRefreshing(false);
                mLoadingHelper.showRetryView(msg);
            }
        });
    }

    /**
     * Load-more is enabled only for a cursor that is neither empty nor "0": a cursor of "0" or ""
     * turns it off, while any other value, such as "25", turns it on.
     */
    private void isHasMore(String lastId) {
        if (!TextUtils.isEmpty(lastId) && !lastId.equals("0")) {
            recyclerView.setLoadingMoreEnabled(true);
        } else {
            recyclerView.setLoadingMoreEnabled(false);
        }
    }

    private void loadMoreData() {
        // Skipped while lastId is null, which is the case before the first page succeeds and while
        // it is being reloaded.
        if (lastId != null) {
            RequestBody params = new FormBody.Builder()
                    .add("user_id", userId)
                    .add("last_id", lastId)
                    .build();
            NetWorkHelper.getInstance(getActivity()).getResponse("game/played-list", params, new TypeToken<Result<GameListWrapper>>() {
            }, new FragmentNetworkCallback<GameListWrapper>(this) {
                @Override
                public void onNetSuccess(GameListWrapper gameListWrapper) {
                    if (gameListWrapper.getGameList() != null) {
                        gameBeans.addAll(gameListWrapper.getGameList());
                    }
                    userPlayedAdaptar.notifyDataSetChanged();
                    recyclerView.loadMoreComplete();
                    // A page with no games ends paging without changing lastId; otherwise the new
                    // cursor replaces the old one and is checked again.
                    if (gameListWrapper.getGameList() == null || gameListWrapper.getGameList().size() == 0) {
                        recyclerView.setLoadingMoreEnabled(false);
                    } else {
                        lastId = gameListWrapper.getLastId();
                        isHasMore(lastId);
                    }
                }

                @Override
                public void onNetFailed(String msg) {
                    // loadMoreComplete runs on failure too, so the footer stops loading; lastId is
                    // unchanged, so the next load-more requests the same page again.
                    recyclerView.loadMoreComplete();
                    toast(msg);
                }
            });
        }
    }

}
