/*
 * A game search screen. Keywords typed and submitted, tapped from the history tags, or sent with
 * the right-side buttons all go through searchGame. It trims the keyword, records it in both the
 * stored and the in-memory history, and posts it to "game/search". Results fill gameList, which
 * the adapter shares. Each response's lastId is the paging cursor that loadMoreGames sends back as
 * "last_id" until the server returns an empty id, "0" or an empty page. Clearing the search box
 * redraws and shows the history tags and hides the results.
 */
package com.garlero.banma.activity.gamelib.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garlero.banma.R;
import com.garlero.banma.activity.gamelib.detail.GameDetailActivity;
import com.garlero.banma.activity.gamelib.list.GameListAdapter;
import com.garlero.banma.base.BaseActivity;
import com.garlero.banma.base.network.ActivityNetworkCallback;
import com.garlero.banma.base.network.NetWorkHelper;
import com.garlero.banma.base.network.Result;
import com.garlero.banma.base.recyclerview.OnRecyclerViewItemClickListener;
import com.garlero.banma.model.GameBean;
import com.garlero.banma.model.GameListWrapper;
import com.garlero.banma.utils.DoubleClickDefender;
import com.garlero.banma.utils.LayoutUtil;
import com.garlero.banma.utils.SoftKeyboardUtil;
import com.garlero.banma.view.ClearEditText;
import com.garlero.banma.view.LoadingHelper;
import com.google.gson.reflect.TypeToken;
import com.tools.customview.widget.recycler.loadmore.LoadMoreRecyclerView;
import com.tools.customview.widget.recycler.loadmore.SimpleLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class GameSearchActivity extends BaseActivity {

    @BindView(R.id.search_edittext)
    ClearEditText searchEdittext;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    @BindView(R.id.list)
    LoadMoreRecyclerView list;
    @BindView(R.id.history)
    LinearLayout history;
    @BindView(R.id.history_layout)
    ScrollView historyLayout;

    /**
     * Trimmed keyword of the latest accepted search, so load-more pages query the same term even
     * if the box text has been edited since.
     */
    private String mKeyword;
    GameListAdapter gameSearchListAdapter;
    List<GameBean> gameList;
    /**
     * Paging cursor. It is null before any first page with results arrives and is reset by every
     * new search, which makes loadMoreGames do nothing.
     */
    private String lastId;
    /**
     * In-memory history, most recent first, kept in step with GameSearchHistoryHelper by
     * saveKeyword so the tags can be redrawn without rereading storage.
     */
    List<String> keywordList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        initLoadHelper();
        initSearchBar();
        initSwipeRefresh();
        initSearchList();
        initHistoryList();
    }

    private void initLoadHelper() {
        // The retry view's click restores the content view and reruns the search with whatever
        // text the box holds now.
        mLoadingHelper = new LoadingHelper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingHelper.showContentView();
                searchGame(searchEdittext.getText().toString());
            }
        });
        mLoadingHelper.onCreateView(LayoutInflater.from(this), list);
    }

    private void initSearchBar() {
        searchEdittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    // Only the keyboard's search action is consumed; any other action returns
                    // false so the editor's default handling still runs.
                    case EditorInfo.IME_ACTION_SEARCH:
                        searchGame(searchEdittext.getText().toString());
                        return true;
                }
                return false;
            }
        });
        searchEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the change to empty text is handled. It redraws history from keywordList,
                // which already includes this session's searches, swaps the results for the
                // history, and resets the no-more state for the next search.
                if (TextUtils.isEmpty(s)) {
                    setHistoryLayout(keywordList);
                    swipeRefresh.setVisibility(View.GONE);
                    historyLayout.setVisibility(View.VISIBLE);
                    list.setNoMore(false);
                }
            }
        });
    }

    private void initSwipeRefresh() {
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.color_refresh_progress_bg);
        swipeRefresh.setColorSchemeResources(R.color.color_loading);
        // Pull-to-refresh is off. The layout only serves as a progress spinner driven from code
        // and as the container whose visibility shows or hides the results.
        swipeRefresh.setEnabled(false);
    }

    private void initSearchList() {
        gameList = new ArrayList<>();
        gameSearchListAdapter = new GameListAdapter(this, gameList, new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ignores rapid repeat taps so the detail screen opens once; the game id comes
                // from gameList at the tapped position.
                if (!DoubleClickDefender.isFastDoubleClick()) {
                    startActivity(GameDetailActivity.newIntent(GameSearchActivity.this, gameList.get(position).getId()));
                }
            }
        });
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        list.setHasFixedSize(true);
        list.setAdapter(gameSearchListAdapter);
        list.setLoadMoreListener(new SimpleLoadMoreListener() {
            @Override
            public void loadMore() {
                loadMoreGames();
            }
        });
    }


    private void initHistoryList() {
        // Copying into a fresh list means a null result from storage yields an empty history, and
        // keywordList is never null.
        keywordList = new ArrayList<>();
        List<String> keywords = GameSearchHistoryHelper.getInstance(this).getkeywords();
        if (keywords != null) {
            keywordList.addAll(keywords);
        }
        setHistoryLayout(keywordList);
    }

    /**
     * Lays out keywords as wrapping rows of tags. Each row is a horizontal LinearLayout that is
     * appended to history once the running width passes the screen width.
     */
    private void setHistoryLayout(List<String> keywords) {
        history.removeAllViews();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        // The running row width starts from a fixed 24dp before any tag is counted.
        float width = LayoutUtil.getPixelByDIP(this, 24.0f);

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.setMargins(0, 0, 0, LayoutUtil.getPixelByDIP(this, 10));
        linearLayoutParams.gravity = Gravity.LEFT;
        LinearLayout.LayoutParams textviewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textviewLayoutParams.gravity = Gravity.CENTER;
        textviewLayoutParams.setMargins(0, 0, LayoutUtil.getPixelByDIP(this, 12), 0);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(linearLayoutParams);

        for (final String keyword : keywords) {
            TextView textView = new TextView(this);
            textView.setText(keyword);
            textView.setTextColor(getResources().getColor(R.color.color_606368));
            textView.setLayoutParams(textviewLayoutParams);
            textView.setTextSize(13);
            textView.setIncludeFontPadding(false);
            textView.setPadding(LayoutUtil.getPixelByDIP(this, 6), LayoutUtil.getPixelByDIP(this, 5), LayoutUtil.getPixelByDIP(this, 6), LayoutUtil.getPixelByDIP(this, 6));
            textView.setBackgroundResource(R.drawable.bg_search_history);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves the cursor to the end, then searches the box text so the same trimming
                    // and validation apply as for typed input.
                    searchEdittext.setText(keyword);
                    searchEdittext.setSelection(searchEdittext.getText().length());
                    searchGame(searchEdittext.getText().toString());
                }
            });

            // Start a new row once the accumulated tag widths exceed the screen width
            width = width + LayoutUtil.getPixelByDIP(this, 12) + LayoutUtil.getPixelByDIP(this, 6) * 2
                    + textView.getPaint().measureText(keyword);
            // Each tag adds a 12dp margin, 2×6dp padding and its measured text. Example at density
            // 3 on a 1080px screen: start at 72, and each 150px-text tag adds 222. Four tags give
            // 960; a fifth gives 1182 > 1080, so the row is closed and the fifth starts a new one
            // at 294.
            if (width > screenWidth) {
                history.addView(linearLayout);
                width = LayoutUtil.getPixelByDIP(this, 24) + LayoutUtil.getPixelByDIP(this, 12) + LayoutUtil.getPixelByDIP(this, 6) * 2
                        + textView.getPaint().measureText(keyword);
                linearLayout = new LinearLayout(this);
                linearLayout.setLayoutParams(linearLayoutParams);
            }
            linearLayout.addView(textView);

        }
        // The last row is always added, even when keywords is empty, which leaves a single empty
        // row.
        history.addView(linearLayout);
    }

    @OnClick({R.id.left_view, R.id.right_view, R.id.right_image})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.left_view:
                finish();
                break;
            case R.id.right_image:
            case R.id.right_view:
                searchGame(searchEdittext.getText().toString());
                break;
        }
    }

    private void searchGame(String keyword) {
        // Empty or whitespace-only input only shows a toast: no request, history change or view
        // switch happens.
        if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(keyword.trim())) {
            toast(R.string.search_empty_hint);
            return;
        }
        SoftKeyboardUtil.getInstance(this).hideImmImplicit(searchEdittext);
        // Both histories get the same trimmed keyword under the same move-to-front and cap rules,
        // so keywordList mirrors storage without rereading it.
        GameSearchHistoryHelper.getInstance(this).saveKeyword(keyword.trim());
        saveKeyword(keyword.trim());
        this.mKeyword = keyword.trim();
        historyLayout.setVisibility(View.GONE);
        // Clearing the cursor stops loadMoreGames from pairing the previous search's last_id with
        // the new keyword while this request is pending.
        lastId = null;
        swipeRefresh.setRefreshing(true);
        RequestBody params = new FormBody.Builder()
                .add("keyword", mKeyword)
                .build();
        NetWorkHelper.getInstance(this).getResponse("game/search", params, new TypeToken<Result<GameListWrapper>>() {
        }, new ActivityNetworkCallback<GameListWrapper>(this) {
            @Override
            public void onNetSuccess(GameListWrapper game) {
                mLoadingHelper.showContentView();
                swipeRefresh.setRefreshing(false);
                swipeRefresh.setVisibility(View.VISIBLE);
                // A first page replaces the list instead of appending to it.
                gameList.clear();
                if (game.getGameList() != null) {
                    gameList.addAll(game.getGameList());
                }
                gameSearchListAdapter.notifyDataSetChanged();
                // An empty page turns paging off and shows the empty view. Otherwise the cursor is
                // stored and isHasMore decides whether paging stays on.
                if (game.getGameList() == null || game.getGameList().size() == 0) {
                    list.setLoadingMoreEnabled(false);
                    mLoadingHelper.showEmptyView(getString(R.string.search_game_empty_hint));
                } else {
                    lastId = game.getLastId();
                    isHasMore(lastId);
                }
            }

            @Override
            public void onNetFailed(String msg) {
                swipeRefresh.setRefreshing(false);
                swipeRefresh.setVisibility(View.VISIBLE);
                // On failure the old results stay in gameList; the retry view reruns the search.
                mLoadingHelper.showRetryView(msg);
            }
        });
    }

    private void loadMoreGames() {
        // There is no cursor before a first page with results, so there is nothing to page from.
        if (lastId == null) {
            return;
        }
        RequestBody params = new FormBody.Builder()
                .add("keyword", mKeyword)
                .add("last_id", lastId)
                .build();
        NetWorkHelper.getInstance(this).getResponse("game/search", params, new TypeToken<Result<GameListWrapper>>() {
        }, new ActivityNetworkCallback<GameListWrapper>(this) {
            @Override
            public void onNetSuccess(GameListWrapper game) {
                if (game.getGameList() != null) {
                    gameList.addAll(game.getGameList());
                }
                gameSearchListAdapter.notifyDataSetChanged();
                // Both outcomes end the loading state. A failure keeps lastId, so the next scroll
                // to the end requests the same page again.
                list.loadMoreComplete();
                if (game.getGameList() == null || game.getGameList().size() == 0) {
                    list.setLoadingMoreEnabled(false);
                } else {
                    lastId = game.getLastId();
                    isHasMore(lastId);
                }
            }

            @Override
            public void onNetFailed(String msg) {
                list.loadMoreComplete();
                GameSearchActivity.this.toast(msg);
            }
        });
    }

    private void isHasMore(String lastId) {
        // An empty id or "0" marks the last page; for example, lastId "0" disables further
        // loading.
        if (TextUtils.isEmpty(lastId) || lastId.equals("0")) {
            list.setLoadingMoreEnabled(false);
        } else {
            list.setLoadingMoreEnabled(true);
        }
    }

    /**
     * Applies to keywordList the same rules GameSearchHistoryHelper.saveKeyword applies to
     * storage. Because one keyword is added per call, a single removal keeps the size at
     * MAX_COUNT: with 15 entries and a new keyword, the list reaches 16 and the oldest is dropped.
     */
    private void saveKeyword(String keyword) {
        for (String data : keywordList) {
            if (data.equals(keyword)) {
                // Breaking right after the removal leaves the for-each loop before it can iterate
                // the modified list again.
                keywordList.remove(keyword);
                break;
            }
        }
        keywordList.add(0, keyword);
        if (keywordList.size() > GameSearchHistoryHelper.MAX_COUNT) {
            keywordList.remove(keywordList.size() - 1);
        }
    }
}
