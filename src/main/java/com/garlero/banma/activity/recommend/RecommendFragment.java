/*
 * Shows the recommendation screen: a looping banner of top picks with page dots, above a grid of
 * recommended games, both filled from one "recommend/list" request. onActivityCreated binds the
 * views, sets up the toolbar, swipe refresh, banner and grid, and then calls getRecommend, whose
 * success callback refills the lists that the two adapters read. The banner advances itself
 * through mHandler. Each page selection calls resetTopCountDown, which arms one delayed
 * MSG_NEXT_TOP_IMAGE, and handling that message selects the next page, so the cycle repeats until
 * the message is removed when the fragment is hidden. Pull-to-refresh, the retry view and
 * refresh() all reload through getRecommend.
 */
package com.garlero.banma.activity.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.garlero.banma.R;
import com.garlero.banma.activity.gamelib.detail.GameDetailActivity;
import com.garlero.banma.activity.gamelib.search.GameSearchActivity;
import com.garlero.banma.base.BaseFragment;
import com.garlero.banma.base.network.FragmentNetworkCallback;
import com.garlero.banma.base.network.NetWorkHelper;
import com.garlero.banma.base.network.Result;
import com.garlero.banma.constant.GameConstant;
import com.garlero.banma.model.RecommendBean;
import com.garlero.banma.model.RecommendTopBean;
import com.garlero.banma.model.RecommendWrapper;
import com.garlero.banma.utils.DoubleClickDefender;
import com.garlero.banma.view.LoadingHelper;
import com.garlero.banma.view.ViewSwitcherHelper;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class RecommendFragment extends BaseFragment {
    private static final String TAG = "RecommendFragment";
    @BindView(R.id.left_view)
    ImageView leftView;
    @BindView(R.id.title_view)
    TextView titleView;
    @BindView(R.id.right_view)
    ImageView rightView;
    @BindView(R.id.top_view_pager)
    ViewPager topViewPager;
    @BindView(R.id.view_pager_dot)
    LinearLayout viewPagerDot;
    @BindView(R.id.gridview)
    GridView gridview;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    @BindView(R.id.top_layout)
    FrameLayout topLayout;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    Unbinder unbinder;

    /**
     * Held by reference by recommendTopPagerAdapter, so clearing and refilling it in
     * setTopRecommendData changes what the banner shows once the adapter is notified.
     */
    List<RecommendTopBean> recommendTopList;
    /**
     * Held by reference by recommendGridAdapter, and onItemClick reads it by grid position, so its
     * order must match the grid.
     */
    List<RecommendBean> recommendList;
    RecommendTopPagerAdapter recommendTopPagerAdapter;
    RecommendGridAdapter recommendGridAdapter;
    /**
     * Drives the dot indicator under the banner. It is assigned after the page listener is added,
     * which is why the code checks it for null before each use.
     */
    private ViewSwitcherHelper mSwitchHelper;

    /**
     * Handles only MSG_NEXT_TOP_IMAGE; any other message passes through unchanged.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GameConstant.MSG_NEXT_TOP_IMAGE:
                    // Does nothing while the pager is unbound or the banner list is empty. Because
                    // the adapter reports Integer.MAX_VALUE pages, currentItem + 1 cycles through
                    // the data by modulo, e.g. page 4 of a 3-item list shows item 1.
                    if (topViewPager != null && recommendTopList != null && recommendTopList.size() > 0) {
                        int currentItem = topViewPager.getCurrentItem();
                        topViewPager.setCurrentItem(currentItem + 1);
                    }
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initView creates the lists, adapters and swipe layout that the loading
        // helper and the request callbacks use.
        initView();
        initLoadingHelper();
        getRecommend();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void initLoadingHelper() {
        // Tapping the retry view hides it and sends the request again.
        mLoadingHelper = new LoadingHelper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingHelper.showContentView();
                getRecommend();
            }
        });
        mLoadingHelper.onCreateView(LayoutInflater.from(getActivity()), swipeRefresh);
    }

    private void initView() {
        initToolBar();
        initSwipeRefresh();
        initTopViewPager();
        initGridView();
    }

    private void initToolBar() {
        rightView.setImageDrawable(getResources().getDrawable(R.drawable.search_icon));
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastDoubleClick drops a second tap in quick succession, so only one search
                // screen opens.
                if (!DoubleClickDefender.isFastDoubleClick()) {
                    startActivity(new Intent(getActivity(), GameSearchActivity.class));
                }
            }
        });
        titleView.setText(getString(R.string.recommend));
        leftView.setVisibility(View.GONE);
    }

    private void initSwipeRefresh() {
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.color_refresh_progress_bg);
        swipeRefresh.setColorSchemeResources(R.color.color_loading);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getRecommend();
            }
        });
    }

    private void initTopViewPager() {

        recommendTopList = new ArrayList<>();
        recommendTopPagerAdapter = new RecommendTopPagerAdapter(getActivity(), recommendTopList);
        // Keeps six pages on each side of the current one alive, so short swipes reuse pages that
        // are already inflated.
        topViewPager.setOffscreenPageLimit(6);
        topViewPager.setAdapter(recommendTopPagerAdapter);
        topViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position % size maps the virtual page to a dot, e.g. page 5 with 3 banners
                // lights dot 2. The size is nonzero here, because pages exist only while the list
                // has items.
                if (mSwitchHelper != null) {
                    mSwitchHelper.setCurrent(position % recommendTopList.size());
                }
                // A manual swipe restarts the full interval, so an automatic advance never comes
                // right after the user picks a page.
                resetTopCountDown();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mSwitchHelper = new ViewSwitcherHelper(getActivity(), viewPagerDot);
        mSwitchHelper.setOnAndOffDrawable(R.drawable.dot_on, R.drawable.dot_off);
        mSwitchHelper.setPointMargins(5);
    }

    /**
     * Removing any pending message first keeps at most one advance scheduled. Without this, each
     * page change would queue another message and the banner would speed up.
     */
    private void resetTopCountDown() {
        if (mHandler.hasMessages(GameConstant.MSG_NEXT_TOP_IMAGE)) {
            mHandler.removeMessages(GameConstant.MSG_NEXT_TOP_IMAGE);
        }
        mHandler.sendEmptyMessageDelayed(GameConstant.MSG_NEXT_TOP_IMAGE, GameConstant.RECOMMEND_TOP_NEXT_INTERVAL);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Restarts the auto-advance when the fragment is shown again, and cancels it while hidden
        // so the banner stops turning off screen.
        if (!hidden) {
            mHandler.sendEmptyMessageDelayed(GameConstant.MSG_NEXT_TOP_IMAGE, GameConstant.RECOMMEND_TOP_NEXT_INTERVAL);
        } else {
            if (mHandler.hasMessages(GameConstant.MSG_NEXT_TOP_IMAGE)) {
                mHandler.removeMessages(GameConstant.MSG_NEXT_TOP_IMAGE);
            }
        }
        super.onHiddenChanged(hidden);
    }

    private void initGridView() {

        recommendList = new ArrayList<>();
        recommendGridAdapter = new RecommendGridAdapter(getActivity(), recommendList);
        gridview.setAdapter(recommendGridAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!DoubleClickDefender.isFastDoubleClick()) {
                    startActivity(GameDetailActivity.newIntent(getActivity(), recommendList.get(position).getGameId()));
                }
            }
        });
        // Keeps the grid from taking focus, so the enclosing scrollView does not jump to the grid
        // when data arrives.
        gridview.setFocusable(false);

    }

    /**
     * When the page is scrolled down, this call only scrolls back to the top. A reload happens
     * only when the page is already at the top, so a first call returns to the top and a second
     * call refreshes.
     */
    public void refresh() {
        if (scrollView.getScrollY() == 0) {
            getRecommend();
        } else {
            scrollView.smoothScrollTo(0, 0);
        }
    }

    private void getRecommend() {
        // Shows the spinner for every caller, including the first load; both callbacks clear it.
        swipeRefresh.setRefreshing(true);
        // The request carries an empty form body.
        RequestBody params = new FormBody.Builder().build();
        NetWorkHelper.getInstance(getActivity()).getResponse("recommend/list", params, new TypeToken<Result<RecommendWrapper>>() {
        }, new FragmentNetworkCallback<RecommendWrapper>(this) {

            @Override
            public void onNetSuccess(RecommendWrapper game) {
                mLoadingHelper.showContentView();
                swipeRefresh.setRefreshing(false);
                // A missing or empty top list hides the whole banner area instead of showing an
                // empty pager.
                if (game.getRecommendTopList() == null || game.getRecommendTopList().size() == 0) {
                    topLayout.setVisibility(View.GONE);
                } else {
                    setTopRecommendData(game);
                }
                // An empty game list shows the empty hint and leaves recommendList and the grid
                // with their previous contents.
                if (game.getGameList() == null || game.getGameList().size() == 0) {
                    mLoadingHelper.showEmptyView(getString(R.string.recommend_empty_hint));
                } else {
                    recommendList.clear();
                    recommendList.addAll(game.getGameList());
                    recommendGridAdapter.notifyDataSetChanged();
                }
                scrollView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNetFailed(String msg) {
                // On failure both lists keep their old contents, and the retry view shows the
                // message.
                swipeRefresh.setRefreshing(false);
                mLoadingHelper.showRetryView(msg);
            }
        });
    }

    private void setTopRecommendData(RecommendWrapper game) {
        topLayout.setVisibility(View.VISIBLE);
        recommendTopList.clear();
        recommendTopList.addAll(game.getRecommendTopList());
        recommendTopPagerAdapter.notifyDataSetChanged();
        // Restarts the auto-advance countdown for the new data.
        resetTopCountDown();
        // Moves back to the start of the current cycle so the banner shows item 0 without a long
        // jump, e.g. page 7 with 3 items gives 7 - 7 % 3 = 6, and 6 % 3 = 0. The caller has
        // already checked that the list has items, so the modulo is safe from zero.
        topViewPager.setCurrentItem(topViewPager.getCurrentItem() - topViewPager.getCurrentItem() % recommendTopList.size());
        if (mSwitchHelper != null) {
            // Rebuilds the dots for the new count with the first dot active, matching the page
            // chosen above.
            mSwitchHelper.setViewSwitcherTip(recommendTopList.size(), 0);
            mSwitchHelper.showSwitcherTip(true);
        }
    }
}
