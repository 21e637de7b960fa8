/*
 * Lists the games the user has played and lets the user remove them. When the user is logged in,
 * pages come from "game/played-list": each reply's last id is kept in lastId and sent back as
 * last_id to fetch the next page. When logged out, the whole local history from
 * PlayedHistoryHelper is shown with paging turned off. Deleting goes either to
 * "game/detach-played" or to the local store, and then posts UPDATE_PLAYED_AND_COLLECT_COUNT so
 * other screens can refresh their counts. onCreate must build the views and the list before the
 * first fetch, because the fetch callbacks write into them.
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
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.model.EmptyBean;
import com.garlero.banma.model.GameBean;
import com.garlero.banma.model.GameListWrapper;
import com.garlero.banma.utils.DoubleClickDefender;
import com.garlero.banma.utils.GsonUtil;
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
 * Description: function:玩过的游戏
 */

public class PlayedActivity extends BaseActivity {
    /**
     * Extra key for the JSON-encoded installed game list; getIntent writes it and initIntent reads
     * it back with the same list type.
     */
    private static final String INSTALL_GAME_LIST = "install_game_list";

    @BindView(R.id.left_view)
    ImageView leftView;
    @BindView(R.id.title_view)
    TextView titleView;
    @BindView(R.id.game_list)
    LoadMoreRecyclerView playedGameListView;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    /**
     * Backing list shared with the adapter; every change to it is followed by
     * notifyDataSetChanged.
     */
    List<GameBean> playedGameList;
    PlayedGameListAdaptar playedGameListAdaptar;
    List<GameBean> installedGameList;
    /**
     * Paging cursor from the server. It is null while the first page is loading, so loadMoreData
     * does nothing until a page has arrived.
     */
    private String lastId;

    /**
     * The list is passed as a JSON string extra, so GameBean does not have to be a Parcelable or
     * Serializable extra.
     */
    public static Intent getIntent(Context context, List<GameBean> installedGameList) {
        Intent intent = new Intent();
        intent.setClass(context, PlayedActivity.class);
        intent.putExtra(INSTALL_GAME_LIST, GsonUtil.toJson(installedGameList, new TypeToken<List<GameBean>>() {
        }));
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_played_list);
        ButterKnife.bind(this);

        // initView must run before getPlayedGame, which uses mLoadingHelper, the adapter and
        // playedGameList.
        initIntent();
        initView();
        getPlayedGame();
    }

    private void initIntent() {
        this.installedGameList = GsonUtil.getResult(getIntent().getStringExtra(INSTALL_GAME_LIST), new TypeToken<List<GameBean>>() {
        });

    }

    private void initView() {
        initLoadingHelper();
        initToolBar();
        initSwipeRefresh();
        initListView();
    }

    private void initLoadingHelper() {
        // The retry action shows the content view again and reloads the first page from scratch.
        mLoadingHelper = new LoadingHelper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingHelper.showContentView();
                getPlayedGame();
            }
        });
        mLoadingHelper.onCreateView(LayoutInflater.from(this), swipeRefresh);
    }

    private void initToolBar() {
        titleView.setText(getString(R.string.play_game));
    }

    private void initSwipeRefresh() {
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.color_refresh_progress_bg);
        swipeRefresh.setColorSchemeResources(R.color.color_loading);
        // Pull-to-refresh is turned off; the spinner is only switched on and off by code, in
        // getPlayedGame and its callbacks.
        swipeRefresh.setEnabled(false);
    }

    private void initListView() {
        playedGameList = new ArrayList<>();
        playedGameListAdaptar = new PlayedGameListAdaptar(this, playedGameList, new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onRecyclerClick(view, position);
            }
        });
        playedGameListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        playedGameListView.setHasFixedSize(true);
        playedGameListView.setAdapter(playedGameListAdaptar);
        playedGameListView.setLoadMoreListener(new SimpleLoadMoreListener() {
            @Override
            public void loadMore() {
                // Load-more only works for logged-in users; the local history is always shown in
                // one piece.
                if (UserManager.getInstance(PlayedActivity.this).isLogin()) {
                    loadMoreData();
                }
            }
        });
    }

    private void onRecyclerClick(View view, int position) {
        // The position indexes playedGameList, the same list the adapter shows, so the tapped row
        // maps straight to its game id.
        if (!DoubleClickDefender.isFastDoubleClick()) {
            startActivity(GameDetailActivity.newIntent(this, playedGameList.get(position).getId()));
        }
    }

    @OnClick(R.id.left_view)
    public void onViewClicked() {
        finish();
    }

    private void getPlayedGame() {
        if (UserManager.getInstance(this).isLogin()) {
            // Clearing the cursor blocks loadMoreData while this first page is in flight, so a
            // stale cursor cannot append to a list that is about to be replaced.
            lastId = null;

            swipeRefresh.setRefreshing(true);
            RequestBody params = new FormBody.Builder()
                    .add("user_id", UserManager.getInstance(this).getUser().getId())
                    .build();
            NetWorkHelper.getInstance(this).getResponse("game/played-list", params, new TypeToken<Result<GameListWrapper>>() {
            }, new ActivityNetworkCallback<GameListWrapper>(this) {
                @Override
                public void onNetSuccess(GameListWrapper gameListWrapper) {
                    mLoadingHelper.showContentView();
                    swipeRefresh.setRefreshing(false);
                    // The first page replaces the list instead of appending to it, so a reload
                    // after retry starts fresh.
                    playedGameList.clear();
                    if (gameListWrapper.getGameList() != null) {
                        playedGameList.addAll(gameListWrapper.getGameList());
                    }
                    playedGameListAdaptar.notifyDataSetChanged();
                    // A null or empty first page shows the empty hint and disables load-more;
                    // otherwise the reply's last id decides whether more pages exist.
                    if (gameListWrapper.getGameList() == null || gameListWrapper.getGameList().size() == 0) {
                        mLoadingHelper.showEmptyView(getString(R.string.played_empty_hint));
                        playedGameListView.setLoadingMoreEnabled(false);
                    } else {
                        lastId = gameListWrapper.getLastId();
                        isHasMore(lastId);
                    }
                }

                @Override
                public void onNetFailed(String msg) {
                    swipeRefresh.setRefreshing(false);
                    mLoadingHelper.showRetryView(msg);
                }
            });
        } else {
            // Logged-out path: read the locally saved history; getPlayedGames returns an empty
            // list rather than null when nothing is stored.
            List<GameBean> gameBeanList = PlayedHistoryHelper.getInstance(this).getPlayedGames();
            if (gameBeanList == null || gameBeanList.size() == 0) {
                mLoadingHelper.showEmptyView(getString(R.string.played_empty_hint));
            } else {
                // Local history has no cursor, so load-more stays off.
                playedGameListView.setLoadingMoreEnabled(false);
                playedGameList.clear();
                playedGameList.addAll(gameBeanList);
                playedGameListAdaptar.notifyDataSetChanged();
            }
        }
    }

    /**
     * More pages exist only for a non-empty cursor other than "0". For example, "123" enables
     * load-more, while "" or "0" disables it.
     */
    private void isHasMore(String lastId) {
        if (!TextUtils.isEmpty(lastId) && !lastId.equals("0")) {
            playedGameListView.setLoadingMoreEnabled(true);
        } else {
            playedGameListView.setLoadingMoreEnabled(false);
        }
    }

    private void loadMoreData() {
        // Nothing happens while lastId is null, for example during a first-page reload.
        if (lastId != null) {
            RequestBody params = new FormBody.Builder()
                    .add("user_id", UserManager.getInstance(this).getUser().getId())
                    .add("last_id", lastId)
                    .build();
            NetWorkHelper.getInstance(this).getResponse("game/played-list", params, new TypeToken<Result<GameListWrapper>>() {
            }, new ActivityNetworkCallback<GameListWrapper>(this) {
                @Override
                public void onNetSuccess(GameListWrapper gameListWrapper) {
                    // Later pages are appended after the rows already shown.
                    if (gameListWrapper.getGameList() != null) {
                        playedGameList.addAll(gameListWrapper.getGameList());
                    }
                    playedGameListAdaptar.notifyDataSetChanged();
                    // loadMoreComplete runs on both success and failure, so the list always leaves
                    // its loading-more state.
                    playedGameListView.loadMoreComplete();
                    if (gameListWrapper.getGameList() == null || gameListWrapper.getGameList().size() == 0) {
                        playedGameListView.setLoadingMoreEnabled(false);
                    } else {
                        lastId = gameListWrapper.getLastId();
                        isHasMore(lastId);
                    }
                }

                @Override
                public void onNetFailed(String msg) {
                    // A failed page keeps lastId unchanged, so the next load-more attempt asks for
                    // the same page again.
                    playedGameListView.loadMoreComplete();
                    toast(msg);
                }
            });
        }
    }

    /**
     * For a logged-in user, the row is removed only after the server confirms the detach; a
     * failure just shows a toast. For a logged-out user, the row is removed from the list and the
     * local store at once. Both paths show the empty hint once the last row is gone.
     */
    public void delete(final GameBean gameBean) {
        if (UserManager.getInstance(this).isLogin()) {
            RequestBody params = new FormBody.Builder()
                    .add("game_ids", gameBean.getId() + "")
                    .build();
            NetWorkHelper.getInstance(this).getResponse("game/detach-played", params, new TypeToken<Result<EmptyBean>>() {
            }, new ActivityNetworkCallback<EmptyBean>(this) {
                @Override
                public void onNetSuccess(EmptyBean emptyBean) {
                    // remove(Object) drops the matching element from the list, so the GameBean
                    // passed in should be the same one the list holds.
                    playedGameList.remove(gameBean);
                    playedGameListAdaptar.notifyDataSetChanged();
                    if (playedGameList.size() == 0) {
                        mLoadingHelper.showEmptyView(getString(R.string.played_empty_hint));
                    }
                    // Posted after the list has changed, so subscribers recount against the
                    // updated state.
                    EventBus.getDefault().post(new ActionEvent<>(ActionType.UPDATE_PLAYED_AND_COLLECT_COUNT));
                }

                @Override
                public void onNetFailed(String msg) {
                    toast(msg);
                }
            });
        } else {
            playedGameList.remove(gameBean);
            playedGameListAdaptar.notifyDataSetChanged();
            if (playedGameList.size() == 0) {
                mLoadingHelper.showEmptyView(getString(R.string.played_empty_hint));
            }
            PlayedHistoryHelper.getInstance(this).removePlayedGame(gameBean);
            EventBus.getDefault().post(new ActionEvent<>(ActionType.UPDATE_PLAYED_AND_COLLECT_COUNT));
        }
    }
}
