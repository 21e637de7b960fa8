/*
 * Lists the games for one tag, sorted by a user-chosen field and direction and loaded page by
 * page. onCreate reads the tag from the Intent, builds the views, sets the default sort through
 * initFilter, then fetches the first page. getGameList replaces the list and resets the paging
 * cursor. loadMoreData appends the next page using the lastId cursor from the previous response,
 * and isHasMore switches the load-more footer on or off from that cursor. onViewClicked maps
 * header taps to order codes and reloads from the first page. The games list is shared with the
 * adapter and is only ever mutated in place.
 */
package com.garlero.banma.activity.gamelib.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garlero.banma.R;
import com.garlero.banma.activity.gamelib.detail.GameDetailActivity;
import com.garlero.banma.base.BaseActivity;
import com.garlero.banma.base.network.ActivityNetworkCallback;
import com.garlero.banma.base.network.NetWorkHelper;
import com.garlero.banma.base.network.Result;
import com.garlero.banma.base.recyclerview.OnRecyclerViewItemClickListener;
import com.garlero.banma.model.GameBean;
import com.garlero.banma.model.GameListWrapper;
import com.garlero.banma.utils.DoubleClickDefender;
import com.garlero.banma.utils.LayoutUtil;
import com.garlero.banma.view.LoadingHelper;
import com.google.gson.reflect.TypeToken;
import com.tools.customview.widget.recycler.loadmore.LoadMoreRecyclerView;
import com.tools.customview.widget.recycler.loadmore.SimpleLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class GameListActivity extends BaseActivity {
    /**
     * Falls back to 0 when the Intent carries no tag_id.
     */
    private int tagId;
    private String tagName;
    /**
     * Paging cursor taken from the latest response. While it is null, loadMoreData does nothing;
     * an empty value or "0" means there are no further pages.
     */
    String lastId;
    /**
     * Direction of the selected sort header: true shows the down triangle, false the up triangle.
     */
    boolean isFilterDown;
    /**
     * Sent as "order_by". onViewClicked sets it to 1 or 2 for time, 5 or 6 for rating, and 3 or 4
     * for popularity, with the first value of each pair paired with the down triangle.
     */
    int order = 1;
    GameListAdapter gameListAdapter;
    /**
     * The adapter holds this same instance, so it must be cleared and refilled rather than
     * reassigned.
     */
    List<GameBean> games;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    @BindView(R.id.title_view)
    TextView titleView;
    @BindView(R.id.game_list)
    LoadMoreRecyclerView gameRecyclerView;
    @BindView(R.id.order_by_time_textview)
    TextView orderByTimeTextview;
    @BindView(R.id.order_by_time)
    LinearLayout orderByTime;
    @BindView(R.id.order_by_rating_textview)
    TextView orderByRatingTextview;
    @BindView(R.id.order_by_rating)
    LinearLayout orderByRating;
    @BindView(R.id.order_by_popularity_textview)
    TextView orderByPopularityTextview;
    @BindView(R.id.order_by_popularity)
    LinearLayout orderByPopularity;

    public static Intent newIntent(Context context, int tagId, String tagName) {
        Intent intent = new Intent(context, GameListActivity.class);
        intent.putExtra("tag_id", tagId);
        intent.putExtra("tag_name", tagName);

        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_list);
        ButterKnife.bind(this);
        initIntent();
        initView();
        initFilter();
        // The fetch needs swipeRefresh and mLoadingHelper from initView, and order from
        // initFilter.
        getGameList();
    }

    private void initIntent() {
        tagId = getIntent().getIntExtra("tag_id", 0);
        tagName = getIntent().getStringExtra("tag_name");
    }

    private void initView() {
        initLoadingHelper();
        initToolBar();
        initSwipeRefresh();
        initGameList();
    }

    private void initLoadingHelper() {
        // Retry shows the content view again and reloads the first page with the current sort.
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
        titleView.setText(tagName);
    }

    private void initSwipeRefresh() {
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.color_refresh_progress_bg);
        swipeRefresh.setColorSchemeResources(R.color.color_loading);
        // The pull gesture is disabled; the layout is used only as a spinner, switched on by
        // getGameList.
        swipeRefresh.setEnabled(false);
    }

    private void initGameList() {
        games = new ArrayList<>();
        gameListAdapter = new GameListAdapter(this, games, new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Rapid repeat taps are ignored so the detail screen does not open twice.
                if (!DoubleClickDefender.isFastDoubleClick()) {
                    startActivity(GameDetailActivity.newIntent(GameListActivity.this, games.get(position).getId()));
                }
            }
        });
        gameRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        gameRecyclerView.setHasFixedSize(true);
        gameRecyclerView.setAdapter(gameListAdapter);
        gameRecyclerView.setLoadMoreListener(new SimpleLoadMoreListener() {
            @Override
            public void loadMore() {
                loadMoreData();
            }
        });
    }

    private void initFilter() {
        orderByTimeTextview.setSelected(true);
        Drawable downTriangle = getResources().getDrawable(R.drawable.triangle_down);
        // setCompoundDrawables draws nothing unless bounds are set, so the icon is sized to 6x4 dp
        // converted to pixels.
        downTriangle.setBounds(0, 0, LayoutUtil.getPixelByDIP(this, 6), LayoutUtil.getPixelByDIP(this, 4));
        orderByTimeTextview.setCompoundDrawables(null, null, downTriangle, null);
        // Starts in the state of "time, down triangle". A first tap on the already selected time
        // header therefore flips it to the up triangle with order 2.
        isFilterDown = true;
        order = 1;
    }

    private void getGameList() {
        // Clearing the cursor makes any load-more fired during the reload a no-op, so a stale page
        // cannot be appended to the new list.
        lastId = null;
        swipeRefresh.setRefreshing(true);

        RequestBody params = new FormBody.Builder()
                .add("tag_id", tagId + "")
                .add("order_by", order + "")
                .build();

        NetWorkHelper.getInstance(this).getResponse(
                "game/list",
                params,
                new TypeToken<Result<GameListWrapper>>() {
                },
                new ActivityNetworkCallback<GameListWrapper>(this) {
                    @Override
                    public void onNetSuccess(GameListWrapper game) {
                        mLoadingHelper.showContentView();
                        swipeRefresh.setRefreshing(false);
                        swipeRefresh.setVisibility(View.VISIBLE);
                        // The list is replaced only on success. On failure the old items remain,
                        // but the retry view is shown over them.
                        games.clear();
                        if (game.getGameList() != null) {
                            games.addAll(game.getGameList());
                        }
                        gameListAdapter.notifyDataSetChanged();

                        // An empty or missing first page turns paging off and shows the empty hint
                        // instead of a blank list.
                        if (game.getGameList() == null || game.getGameList().size() == 0) {
                            gameRecyclerView.setLoadingMoreEnabled(false);
                            mLoadingHelper.showEmptyView(getString(R.string.game_list_empty_hint));
                        } else {
                            lastId = game.getLastId();
                            isHasMore(lastId);
                        }
                    }

                    @Override
                    public void onNetFailed(String msg) {
                        swipeRefresh.setRefreshing(false);
                        swipeRefresh.setVisibility(View.VISIBLE);
                        mLoadingHelper.showRetryView(msg);
                    }
                });
    }

    private void isHasMore(String lastId) {
        // A cursor such as "37" enables load-more, while "0" or an empty cursor marks the last
        // page.
        if (!TextUtils.isEmpty(lastId) && !lastId.equals("0")) {
            gameRecyclerView.setLoadingMoreEnabled(true);
        } else {
            gameRecyclerView.setLoadingMoreEnabled(false);
        }
    }

    private void loadMoreData() {
        // Without a cursor (before the first page or during a reload), the request is skipped.
        if (lastId != null) {
            RequestBody params = new FormBody.Builder()
                    .add("tag_id", tagId + "")
                    .add("order_by", order + "")
                    .add("last_id", lastId)
                    .build();

            NetWorkHelper.getInstance(this).getResponse(
                    "game/list",
                    params,
                    new TypeToken<Result<GameListWrapper>>() {
                    },
                    new ActivityNetworkCallback<GameListWrapper>(this) {
                        @Override
                        public void onNetSuccess(GameListWrapper game) {
                            if (game.getGameList() != null) {
                                games.addAll(game.getGameList());
                            }
                            gameListAdapter.notifyDataSetChanged();
                            // Called on success and on failure alike so the footer resets and
                            // load-more can trigger again.
                            gameRecyclerView.loadMoreComplete();

                            // An empty page ends paging even if the previous cursor still pointed
                            // onward.
                            if (game.getGameList() == null || game.getGameList().size() == 0) {
                                gameRecyclerView.setLoadingMoreEnabled(false);
                            } else {
                                lastId = game.getLastId();
                                isHasMore(lastId);
                            }
                        }

                        @Override
                        public void onNetFailed(String msg) {
                            gameRecyclerView.loadMoreComplete();
                            toast(msg);
                        }
                    });
        }
    }

    @OnClick({R.id.left_view, R.id.order_by_time, R.id.order_by_rating, R.id.order_by_popularity})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.left_view:
                finish();
                break;
            case R.id.order_by_time:
                // Tapping a header that is not selected forces isFilterDown to false, so the
                // branch below chooses the down state. Tapping the selected header flips its
                // direction. Example: with time selected down (order 1), tapping rating gives
                // order 5, and tapping rating again gives order 6.
                if (!orderByTimeTextview.isSelected()) {
                    isFilterDown = false;
                }
                // Clears the selection and the triangle of all three headers, so only the tapped
                // one is marked afterwards.
                resetFilterSelect();
                orderByTimeTextview.setSelected(true);
                if (!isFilterDown) {
                    isFilterDown = true;
                    Drawable downTriangle = getResources().getDrawable(R.drawable.triangle_down);
                    downTriangle.setBounds(0, 0, LayoutUtil.getPixelByDIP(this, 6), LayoutUtil.getPixelByDIP(this, 4));
                    orderByTimeTextview.setCompoundDrawables(null, null, downTriangle, null);
                    order = 1;
                } else {
                    isFilterDown = false;
                    Drawable upTriangle = getResources().getDrawable(R.drawable.triangle_up);
                    upTriangle.setBounds(0, 0, LayoutUtil.getPixelByDIP(this, 6), LayoutUtil.getPixelByDIP(this, 4));
                    orderByTimeTextview.setCompoundDrawables(null, null, upTriangle, null);
                    order = 2;
                }
                // Every sort change reloads from the first page with the new order; lastId is
                // reset inside getGameList.
                getGameList();
                break;
            case R.id.order_by_rating:
                if (!orderByRatingTextview.isSelected()) {
                    isFilterDown = false;
                }
                resetFilterSelect();
                orderByRatingTextview.setSelected(true);
                if (!isFilterDown) {
                    isFilterDown = true;
                    Drawable downTriangle = getResources().getDrawable(R.drawable.triangle_down);
                    downTriangle.setBounds(0, 0, LayoutUtil.getPixelByDIP(this, 6), LayoutUtil.getPixelByDIP(this, 4));
                    orderByRatingTextview.setCompoundDrawables(null, null, downTriangle, null);
                    order = 5;
                } else {
                    isFilterDown = false;
                    Drawable upTriangle = getResources().getDrawable(R.drawable.triangle_up);
                    upTriangle.setBounds(0, 0, LayoutUtil.getPixelByDIP(this, 6), LayoutUtil.getPixelByDIP(this, 4));
                    orderByRatingTextview.setCompoundDrawables(null, null, upTriangle, null);
                    order = 6;
                }
                getGameList();
                break;
            case R.id.order_by_popularity:
                if (!orderByPopularityTextview.isSelected()) {
                    isFilterDown = false;
                }
                resetFilterSelect();
                orderByPopularityTextview.setSelected(true);
                if (!isFilterDown) {
                    isFilterDown = true;
                    Drawable downTriangle = getResources().getDrawable(R.drawable.triangle_down);
                    downTriangle.setBounds(0, 0, LayoutUtil.getPixelByDIP(this, 6), LayoutUtil.getPixelByDIP(this, 4));
                    orderByPopularityTextview.setCompoundDrawables(null, null, downTriangle, null);
                    order = 3;
                } else {
                    isFilterDown = false;
                    Drawable upTriangle = getResources().getDrawable(R.drawable.triangle_up);
                    upTriangle.setBounds(0, 0, LayoutUtil.getPixelByDIP(this, 6), LayoutUtil.getPixelByDIP(this, 4));
                    orderByPopularityTextview.setCompoundDrawables(null, null, upTriangle, null);
                    order = 4;
                }
                getGameList();
                break;
            default:
                break;
        }
    }

    private void resetFilterSelect() {
        orderByTimeTextview.setSelected(false);
        orderByRatingTextview.setSelected(false);
        orderByPopularityTextview.setSelected(false);
        orderByTimeTextview.setCompoundDrawables(null, null, null, null);
        orderByRatingTextview.setCompoundDrawables(null, null, null, null);
        orderByPopularityTextview.setCompoundDrawables(null, null, null, null);
    }

}
