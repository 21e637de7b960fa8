/*
 * Shows a game library screen: a vertical tag bar built from two local entries plus server tags,
 * and a content area that shows either a hot and new-games section, a weekly-popular grid or a
 * per-tag grid. onActivityCreated sets up the views and requests the tag list; its callback builds
 * the tag bar and selects index 0. Each tag tap centres that tag in the bar and calls
 * showGameList, which hides both panels and starts the request for that index; the request's
 * callback shows the matching panel. currentTagIndex is shared state that the retry handler and
 * the "view more" buttons use to pick their target. The horizontal lists use MyTouchListener so a
 * sideways drag is not taken by an enclosing scroll view.
 */
package com.garlero.banma.activity.gamelib;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.garlero.banma.R;
import com.garlero.banma.activity.gamelib.detail.GameDetailActivity;
import com.garlero.banma.activity.gamelib.list.GameListActivity;
import com.garlero.banma.activity.gamelib.search.GameSearchActivity;
import com.garlero.banma.base.BaseFragment;
import com.garlero.banma.base.network.FragmentNetworkCallback;
import com.garlero.banma.base.network.NetWorkHelper;
import com.garlero.banma.base.network.Result;
import com.garlero.banma.base.recyclerview.OnRecyclerViewItemClickListener;
import com.garlero.banma.constant.GameConstant;
import com.garlero.banma.model.GameBean;
import com.garlero.banma.model.GameListWrapper;
import com.garlero.banma.model.GameTagBean;
import com.garlero.banma.model.HotGameTag;
import com.garlero.banma.model.HotGameTagWrapper;
import com.garlero.banma.utils.DoubleClickDefender;
import com.garlero.banma.utils.LayoutUtil;
import com.garlero.banma.view.LoadingHelper;
import com.garlero.banma.view.NoScrollGridView;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class GameLibFragment extends BaseFragment {

    @BindView(R.id.left_view)
    ImageView leftView;
    @BindView(R.id.title_view)
    TextView titleView;
    @BindView(R.id.right_view)
    ImageView rightView;

    @BindView(R.id.view_more)
    TextView viewMore;
    @BindView(R.id.content_layout)
    LinearLayout contentLayout;


    @BindView(R.id.tag_layout)
    LinearLayout tagLayout;

    @BindView(R.id.hot_game_layout)
    ScrollView hotGameLayout;
    @BindView(R.id.hot_game_linearlayout)
    LinearLayout hotGameLinearlayout;
    @BindView(R.id.new_tag_view_more)
    TextView newTagViewMore;
    @BindView(R.id.new_game_recycler_view)
    RecyclerView newGameRecyclerView;

    @BindView(R.id.tag_game_layout)
    ScrollView tagGameLayout;
    @BindView(R.id.game_grid)
    NoScrollGridView gameGrid;
    @BindView(R.id.week_hotest)
    TextView weekHotest;

    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    @BindView(R.id.game_layout)
    LinearLayout gameLayout;


    @BindView(R.id.tag_scroll_view)
    ScrollView tagScrollView;

    @BindView(R.id.check_more)
    TextView checkMore;

    Unbinder unbinder;
    /**
     * Index 0 is the local hot entry and index 1 the local weekly-best entry; server or cached
     * tags start at index 2. It is rebuilt by both getTagList callbacks.
     */
    List<GameTagBean> tagList;
    /**
     * These three arrays run parallel to tagList, so the same index finds a tag's row view, name
     * view and count view; initTagBar fills them.
     */
    TextView tagNameTextViews[];
    TextView tagGameCountTextViews[];
    View views[];

    //新游热门
    List<GameBean> newGameList;
    /**
     * Adapter that holds newGameList; the list is cleared and refilled in place, so the adapter
     * keeps the same list object.
     */
    HotGameRecycleAdapter newGameAdapter;


    /**
     * One list for both the weekly grid and the per-tag grid. It is cleared and refilled in place
     * because gameLibGridAdapter holds this exact object.
     */
    List<GameBean> tagGameList;
    GameLibGridAdapter gameLibGridAdapter;

    /**
     * Last successful hot response, passed on by the new-games "view more" button; it stays null
     * until the first hot request succeeds.
     */
    private HotGameTagWrapper hotGameTagBean;

    /**
     * Holds the full weekly list, not the truncated grid copy, for HotGameListActivity.
     */
    private GameListWrapper weekGameListWrapper;

    /**
     * 0 means hot, 1 means weekly best, and 2 or more is a tagList index; set only by
     * showGameList.
     */
    private int currentTagIndex;

    /**
     * Both sizes are cached lazily; 0 means "not measured yet", so they are computed again until a
     * non-zero value is read.
     */
    private int scrllViewHeight = 0;

    private int scrollViewMiddle = 0;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_gamelib, container, false);
        // Released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: the loading helper and the adapters must exist before getTagList, because
        // its callback reaches showGameList, which uses mLoadingHelper, newGameList and
        // tagGameList.
        initLoadingHelper();
        initView();
        getTagList();
    }

    private void initLoadingHelper() {
        // Retry repeats only the request for currentTagIndex; unlike showGameList it does not
        // reselect the tag or log analytics events. Both panels are hidden first, so only the
        // panel of the request that succeeds is shown.
        mLoadingHelper = new LoadingHelper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingHelper.showContentView();
                hotGameLayout.setVisibility(View.GONE);
                tagGameLayout.setVisibility(View.GONE);
                if (currentTagIndex == 0) {
                    getHotGameList();
                } else if (currentTagIndex == 1) {
                    getWeekHotGameList();
                } else {
                    getTagGameList(tagList.get(currentTagIndex));
                }
            }
        });
        mLoadingHelper.onCreateView(LayoutInflater.from(getActivity()), gameLayout);
    }

    private void initView() {
        initToolBar();
        initSwipeRefresh();
        initHotGameList();
        initTagGameList();

    }


    private void initToolBar() {
        rightView.setImageDrawable(getResources().getDrawable(R.drawable.search_icon));
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DoubleClickDefender.isFastDoubleClick()) {
                    startActivity(new Intent(getActivity(), GameSearchActivity.class));
                }
            }
        });
        titleView.setText(getString(R.string.gamelib));
        leftView.setVisibility(View.GONE);
    }

    private void initSwipeRefresh() {
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.color_refresh_progress_bg);
        swipeRefresh.setColorSchemeResources(R.color.color_loading);
        // The pull gesture is off; the spinner is only started and stopped from code as a loading
        // indicator.
        swipeRefresh.setEnabled(false);
    }


    private void initHotGameList() {
        initNewGameRecyclerView();
    }

    private void initNewGameRecyclerView() {
        // The height is fixed here, and setHasFixedSize below relies on adapter changes not
        // changing the view's size.
        setRecyclerHeight(newGameRecyclerView);
        newGameList = new ArrayList<>();
        newGameAdapter = new HotGameRecycleAdapter(getActivity(), newGameList, new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!DoubleClickDefender.isFastDoubleClick()) {
                    // position indexes newGameList directly, the same list the adapter shows.
                    startActivity(GameDetailActivity.newIntent(getActivity(), newGameList.get(position).getId()));
                }
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayout.HORIZONTAL);
        newGameRecyclerView.setLayoutManager(linearLayoutManager);
        newGameRecyclerView.setHasFixedSize(true);
        // Keeps horizontal drags inside this list instead of the enclosing scroll view.
        newGameRecyclerView.addOnItemTouchListener(new MyTouchListener());
        newGameRecyclerView.setAdapter(newGameAdapter);
    }


    private void initTagGameList() {
        tagGameList = new ArrayList<>();
        gameLibGridAdapter = new GameLibGridAdapter(getActivity(), tagGameList);
        gameGrid.setAdapter(gameLibGridAdapter);
        gameGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (!DoubleClickDefender.isFastDoubleClick()) {
                    startActivity(GameDetailActivity.newIntent(getActivity(), tagGameList.get(i).getId()));
                }
            }
        });
        gameGrid.setFocusable(false);
    }

    private void getTagList() {
        swipeRefresh.setRefreshing(true);
        // The request sends an empty form body.
        RequestBody params = new FormBody.Builder().build();
        NetWorkHelper.getInstance(getActivity()).getResponse("tag/list", params, new TypeToken<Result<List<GameTagBean>>>() {
        }, new FragmentNetworkCallback<List<GameTagBean>>(this) {
            @Override
            public void onNetSuccess(List<GameTagBean> tags) {
                // The list is built from scratch so a reload never keeps old tags.
                tagList = new ArrayList<>();
                GameTagBean newGameTag = new GameTagBean(getString(R.string.hot_tag));
                GameTagBean weekGameTag = new GameTagBean(getString(R.string.week_best));
                tagList.add(newGameTag);
                tagList.add(weekGameTag);
                tagList.addAll(tags);

                //缓存到本地
                if (tagList.size() == 2) {
                    tagList.addAll(TagHelper.getInstance(getContext()).getTagList());
                } else {
                    TagHelper.getInstance(getContext()).removeAllTagList();
                    for (int i = tagList.size() - 1; i >= 2; i--) {
                        TagHelper.getInstance(getContext()).saveTagList(tagList.get(i));
                    }
                }
                initTagBar();
                showGameList(0);
            }

            @Override
            public void onNetFailed(String msg) {
                // On failure the bar falls back to the two local entries plus whatever TagHelper
                // has cached.
                swipeRefresh.setRefreshing(false);
                tagList = new ArrayList<>();
                GameTagBean newGameTag = new GameTagBean(getString(R.string.hot_tag));
                GameTagBean weekGameTag = new GameTagBean(getString(R.string.week_best));
                tagList.add(newGameTag);
                tagList.add(weekGameTag);
                tagList.addAll(TagHelper.getInstance(getContext()).getTagList());
                initTagBar();
                showGameList(0);
            }
        });
    }

    private void initTagBar() {
        // Arrays are sized from tagList, so initTagBar must run after tagList is built and before
        // setTagSelect reads them.
        tagNameTextViews = new TextView[tagList.size()];
        tagGameCountTextViews = new TextView[tagList.size()];
        views = new View[tagList.size()];
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < tagList.size(); i++) {
            View view = inflater.inflate(R.layout.item_game_tag, null);
            // The index is stored as the view's tag so one listener body can recover which tag was
            // tapped.
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeTextLocation((int) view.getTag());
                    showGameList((int) view.getTag());
                }
            });
            TextView textView = (TextView) view.findViewById(R.id.tag_name);
            textView.setText(tagList.get(i).getName());

            TextView tagGameCountView = (TextView) view.findViewById(R.id.tag_game_count);
            // Only server tags show a count; the local entries hide it. A count of 12 shows "(12)"
            // and a count of 0 shows empty text.
            if (i > 1) {
                tagGameCountView.setText(tagList.get(i).getGameCount() != 0 ? "(" + tagList.get(i).getGameCount() + ")" : "");
            } else {
                tagGameCountView.setVisibility(View.GONE);
            }
            tagLayout.addView(view);
            tagNameTextViews[i] = textView;
            tagGameCountTextViews[i] = tagGameCountView;
            views[i] = view;
        }
    }

    private void showGameList(int index) {
        // currentTagIndex is set before any request starts, so retry and "view more" use the tag
        // the user chose.
        currentTagIndex = index;
        setTagSelect(index);
        mLoadingHelper.showContentView();
        // Both panels are hidden until the new request succeeds, which avoids showing the previous
        // tag's data under the new selection.
        hotGameLayout.setVisibility(View.GONE);
        tagGameLayout.setVisibility(View.GONE);
        if (index == 0) {
            getHotGameList();
        } else if (index == 1) {
            getWeekHotGameList();
            // Analytics events fire here but not on retry, so each tap is counted once.
            MobclickAgent.onEvent(getActivity(), "game_weeklyBest");
        } else {
            getTagGameList(tagList.get(index));
            HashMap<String, String> map = new HashMap<>();
            map.put("tag_name", tagList.get(index).getName());
            MobclickAgent.onEvent(getActivity(), "game_tag_clicked", map);
        }
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Clears every other row, then marks the chosen one; index must be less than tagList.size() or
     * the array reads below fail.
     */
    public void setTagSelect(int index) {
        for (int i = 0; i < tagList.size(); i++) {
            if (i != index) {
                views[i].setSelected(false);
                tagNameTextViews[i].setSelected(false);
                tagGameCountTextViews[i].setSelected(false);
                views[i].findViewById(R.id.right_divider).setVisibility(View.VISIBLE);
                views[i].findViewById(R.id.selected_left_view).setVisibility(View.GONE);
            }
        }
        views[index].findViewById(R.id.right_divider).setVisibility(View.GONE);
        views[index].findViewById(R.id.selected_left_view).setVisibility(View.VISIBLE);
        views[index].setSelected(true);
        tagNameTextViews[index].setSelected(true);
        tagGameCountTextViews[index].setSelected(true);
    }

    private void getHotGameList() {
        swipeRefresh.setRefreshing(true);
        RequestBody params = new FormBody.Builder().build();
        NetWorkHelper.getInstance(getActivity()).getResponse("game/hot_tags", params, new TypeToken<Result<HotGameTagWrapper>>() {
        }, new FragmentNetworkCallback<HotGameTagWrapper>(this) {
            @Override
            public void onNetSuccess(HotGameTagWrapper hotGameTagWrapper) {
                mLoadingHelper.showContentView();
                hotGameLayout.setVisibility(View.VISIBLE);
                hotGameTagBean = hotGameTagWrapper;

                swipeRefresh.setRefreshing(false);
                // A null new-game list counts as 0, which keeps the label plain and the list
                // empty.
                int count = hotGameTagBean.getNewGameTagList() == null ? 0 : hotGameTagBean.getNewGameTagList().size();

                newTagViewMore.setText(
                        getString(R.string.view_more) +
                                (count != 0 ? "(" + count + ")" : ""));
                newGameList.clear();
                // At most six games are shown while the label shows the full count: 9 games gives
                // six items and "(9)", and 4 gives four items.
                if (count >= 6) {
                    newGameList.addAll(hotGameTagBean.getNewGameTagList().subList(0, 6));
                } else if (count > 0) {
                    newGameList.addAll(hotGameTagBean.getNewGameTagList().subList(0, count));
                }
                newGameAdapter.notifyDataSetChanged();
                // Runs after hotGameTagBean is assigned, because setHotTag reads it.
                setHotTag();

            }

            @Override
            public void onNetFailed(String msg) {
                swipeRefresh.setRefreshing(false);
                mLoadingHelper.showRetryView(msg);
            }
        });
    }

    private void setHotTag() {
        // Keeps the first two children and removes every later one, which are rows added by an
        // earlier call, so reloading does not add duplicates. With 5 children it removes indices
        // 4, 3 and 2.
        if (hotGameLinearlayout.getChildCount() > 2) {
            for (int i = hotGameLinearlayout.getChildCount() - 1; i >= 2; i--) {
                hotGameLinearlayout.removeViewAt(i);
            }
        }
        // Adds one row per hot tag, each with its own title, "view more" link and horizontal game
        // list.
        for (final HotGameTag hotGameTag : hotGameTagBean.getHotGameTagList()) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_hot_tag, null);
            RecyclerView hotTagRecyclerView = (RecyclerView) view.findViewById(R.id.hot_tag_recycler_view);
            TextView hotTag = (TextView) view.findViewById(R.id.hot_tag);
            TextView hotTagViewMore = (TextView) view.findViewById(R.id.hot_tag_view_more);
            hotTag.setText(hotGameTag.getName());
            hotTagViewMore.setText(getString(R.string.view_more) +
                    (hotGameTag.getGameCount() != 0 ? "(" + hotGameTag.getGameCount() + ")" : ""));
            hotTagViewMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!DoubleClickDefender.isFastDoubleClick()) {
                        startActivity(GameListActivity.newIntent(getActivity(), hotGameTag.getId(), hotGameTag.getName()));
                    }
                }
            });

            setRecyclerHeight(hotTagRecyclerView);
            // A separate final list per row, captured by that row's click listener so each
            // position maps to that row's games.
            final List<GameBean> hotTagGameList = new ArrayList<>();
            hotTagGameList.addAll(hotGameTag.getGameList());
            HotGameRecycleAdapter hotTagGameAdapter = new HotGameRecycleAdapter(getActivity(), hotTagGameList, new OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (!DoubleClickDefender.isFastDoubleClick()) {
                        startActivity(GameDetailActivity.newIntent(getActivity(), hotTagGameList.get(position).getId()));
                    }
                }
            });
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayout.HORIZONTAL);
            hotTagRecyclerView.setLayoutManager(linearLayoutManager);
            hotTagRecyclerView.setHasFixedSize(true);
            hotTagRecyclerView.addOnItemTouchListener(new MyTouchListener());
            hotTagRecyclerView.setAdapter(hotTagGameAdapter);
            hotGameLinearlayout.addView(view);
        }
    }

    private void setRecyclerHeight(RecyclerView recyclerView) {
        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        // The height is 64 converted by getPixelByDIP, plus 35 converted the same way, plus twice
        // 12 converted by getPixelBySP. If each conversion doubles its input, that is 128 + 70 +
        // 48 = 246 pixels.
        layoutParams.height = LayoutUtil.getPixelByDIP(getActivity(), 64.0F) +
                LayoutUtil.getPixelByDIP(getActivity(), 35.0F) +
                LayoutUtil.getPixelBySP(getActivity(), 12) * 2;
        recyclerView.setLayoutParams(layoutParams);
    }

    private void getWeekHotGameList() {
        swipeRefresh.setRefreshing(true);
        RequestBody params = new FormBody.Builder().build();
        NetWorkHelper.getInstance(getActivity()).getResponse("game/popular", params, new TypeToken<Result<List<GameBean>>>() {
        }, new FragmentNetworkCallback<List<GameBean>>(this) {
            @Override
            public void onNetSuccess(List<GameBean> gameList) {
                mLoadingHelper.showContentView();
                tagGameLayout.setVisibility(View.VISIBLE);
                // The weekly view hides weekHotest and viewMore but always shows checkMore.
                weekHotest.setVisibility(View.GONE);
                viewMore.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                tagGameList.clear();

                // The grid gets at most TAG_HOT_GAME_LIMIT games; a longer list is cut to that
                // many and a shorter one is shown whole. addAll copies the subList elements into
                // tagGameList.
                tagGameList.addAll(gameList.subList(0, Math.min(gameList.size(), GameConstant.TAG_HOT_GAME_LIMIT)));
                weekGameListWrapper = new GameListWrapper();
                // The wrapper keeps the whole untruncated list for the weekly list screen.
                weekGameListWrapper.setGameList(gameList);
                gameLibGridAdapter.notifyDataSetChanged();
                // tagGameList is never null here, so only the empty case matters; the empty view
                // is shown after the panel was made visible.
                if (tagGameList == null || tagGameList.size() == 0) {
                    mLoadingHelper.showEmptyView(getString(R.string.tag_hot_game_empty_hint));
                }
                checkMore.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNetFailed(String msg) {
                swipeRefresh.setRefreshing(false);
                mLoadingHelper.showRetryView(msg);
            }
        });
    }


    private void getTagGameList(final GameTagBean tag) {
        swipeRefresh.setRefreshing(true);
        // Asks for this tag's games with order_by "3" and at most TAG_HOT_GAME_LIMIT results, so
        // the grid never needs truncating here.
        RequestBody params = new FormBody.Builder()
                .add("tag_id", tag.getId() + "")
                .add("order_by", "3")
                .add("limit", GameConstant.TAG_HOT_GAME_LIMIT + "")
                .build();
        NetWorkHelper.getInstance(getActivity()).getResponse("game/list", params, new TypeToken<Result<GameListWrapper>>() {
        }, new FragmentNetworkCallback<GameListWrapper>(this) {
            @Override
            public void onNetSuccess(GameListWrapper gameListWrapper) {
                mLoadingHelper.showContentView();
                tagGameLayout.setVisibility(View.VISIBLE);
                weekHotest.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);
                tagGameList.clear();
                tagGameList.addAll(gameListWrapper.getGameList());
                gameLibGridAdapter.notifyDataSetChanged();
                if (tagGameList == null || tagGameList.size() == 0) {
                    mLoadingHelper.showEmptyView(getString(R.string.tag_hot_game_empty_hint));
                }

                // The links appear only when the tag has more games than the grid can show. A
                // count equal to the limit hides them, since the grid already holds them all.
                // viewMore becomes INVISIBLE, keeping its space, while checkMore becomes GONE.
                if (tag.getGameCount() <= GameConstant.TAG_HOT_GAME_LIMIT) {
                    viewMore.setVisibility(View.INVISIBLE);
                    checkMore.setVisibility(View.GONE);
                } else {
                    viewMore.setText(getString(R.string.view_more) +
                            (tag.getGameCount() != 0 ? "(" + tag.getGameCount() + ")" : ""));
                    viewMore.setVisibility(View.VISIBLE);
                    checkMore.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNetFailed(String msg) {
                swipeRefresh.setRefreshing(false);
                mLoadingHelper.showRetryView(msg);
            }
        });
    }

    /**
     * Returns false from interception, so the RecyclerView still scrolls normally; it only changes
     * whether the parent may steal the gesture.
     */
    private class MyTouchListener implements RecyclerView.OnItemTouchListener {
        private float mDownX = 0;

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            int action = e.getAction(); // 当前的ACTION
            switch (action) {
                case MotionEvent.ACTION_DOWN:  // 按下touch
                    // Each new touch allows the parent to intercept again, so a vertical drag can
                    // still scroll the parent.
                    rv.getParent().requestDisallowInterceptTouchEvent(false);
                    mDownX = e.getX();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Only horizontal distance is checked; once it passes the touch slop the
                    // parent is told not to intercept, and the drag stays with the list.
                    if ((Math.abs(e.getX() - mDownX)) > ViewConfiguration.get(getActivity()).getScaledTouchSlop()) {
                        //将父亲拦截disabled
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {


        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the ButterKnife bindings because the view hierarchy is gone.
        unbinder.unbind();
    }


    private void changeTextLocation(int clickPosition) {
        // Scrolls so the tapped row's centre meets the scroll view's centre: y = row top − half
        // the scroll height + half the row height. With top 600, scroll height 800 and row height
        // 100, y = 600 − 400 + 50 = 250. Rows near the top give a negative y, which ScrollView
        // limits to its scroll range.
        int y = views[clickPosition].getTop() - getScrollViewMiddle() +
                getViewheight(views[clickPosition]) / 2;
        tagScrollView.smoothScrollTo(0, y);
    }

    private int getScrollViewMiddle() {
        // Computed once after the scroll view has been laid out; before layout its height reads 0,
        // so it is recomputed on the next call.
        if (scrollViewMiddle == 0) {
            scrollViewMiddle = getScrollViewheight() / 2;
        }
        return scrollViewMiddle;
    }

    private int getScrollViewheight() {
        if (scrllViewHeight == 0) {
            scrllViewHeight =
                    tagScrollView.getBottom() - tagScrollView.getTop();
        }
        return scrllViewHeight;
    }

    private int getViewheight(View view) {
        return view.getBottom() - view.getTop();
    }

    @OnClick({R.id.new_tag_view_more, R.id.view_more, R.id.check_more})
    public void onViewClicked(View view) {
        // View-more actions share one fast-click guard.
        if (!DoubleClickDefender.isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.new_tag_view_more:
                    // hotGameTagBean is passed as it is; it stays null until a hot request has
                    // succeeded.
                    startActivity(NewGameListActivity.newIntent(getActivity(), hotGameTagBean));
                    MobclickAgent.onEvent(getActivity(), "game_hot_new_more");
                    break;
                case R.id.view_more:
                case R.id.check_more:
                    // For weekly best the full saved wrapper is opened; for any other index the
                    // tag's id and name at currentTagIndex are used.
                    if (currentTagIndex == 1) {
                        startActivity(HotGameListActivity.newIntent(getActivity(), weekGameListWrapper));
                    } else {
                        startActivity(GameListActivity.newIntent(getActivity(), tagList.get(currentTagIndex).getId(), tagList.get(currentTagIndex).getName()));
                    }
                    break;
            }
        }
    }
}
