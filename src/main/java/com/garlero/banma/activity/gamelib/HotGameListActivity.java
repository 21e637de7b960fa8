/*
 * Shows a vertical list of games handed over in a GameListWrapper and opens a game's detail screen
 * when a row is tapped. The static newIntent stores the wrapper under a string key, and onCreate
 * binds the views, reads the key back, then builds the title and list. The games field is shared
 * by the adapter and the click listener, so a tapped position indexes the same list the adapter
 * shows.
 */
package com.garlero.banma.activity.gamelib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garlero.banma.R;
import com.garlero.banma.activity.gamelib.detail.GameDetailActivity;
import com.garlero.banma.activity.gamelib.list.GameListAdapter;
import com.garlero.banma.base.BaseActivity;
import com.garlero.banma.base.recyclerview.OnRecyclerViewItemClickListener;
import com.garlero.banma.model.GameBean;
import com.garlero.banma.model.GameListWrapper;
import com.garlero.banma.utils.DoubleClickDefender;

import java.util.List;

public class HotGameListActivity extends BaseActivity {


    /**
     * Start this screen through this method, because initIntent reads the extra back under the
     * same "gameListWrapper" key and has no fallback if it is absent.
     */
    public static Intent newIntent(Context context, GameListWrapper bean) {
        Intent intent = new Intent(context, HotGameListActivity.class);
        intent.putExtra("gameListWrapper", bean);
        return intent;
    }


    @BindView(R.id.title_view)
    TextView titleView;
    @BindView(R.id.game_list)
    RecyclerView gameRecyclerView;

    GameListAdapter gameListAdapter;
    List<GameBean> games;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_game_list);
        ButterKnife.bind(this);

        // The order matters: games must be set before initView passes it to the adapter, and both
        // steps follow ButterKnife.bind so the bound views are non-null.
        initIntent();
        initView();
    }


    private void initIntent() {
        Intent intent = getIntent();
        GameListWrapper gameListWrapper = (GameListWrapper) intent.getSerializableExtra("gameListWrapper");
        games = gameListWrapper.getGameList();
    }

    private void initView() {
        initToolBar();
        initGameList();
    }

    private void initToolBar() {
        titleView.setText(getString(R.string.week_best));
    }

    private void initGameList() {
        gameListAdapter = new GameListAdapter(this, games, new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A second tap that comes too soon after the previous one is ignored, so a quick
                // double tap opens only one detail screen.
                if (!DoubleClickDefender.isFastDoubleClick()) {
                    startActivity(GameDetailActivity.newIntent(HotGameListActivity.this, games.get(position).getId()));
                }
            }
        });
        gameRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        gameRecyclerView.setHasFixedSize(true);
        gameRecyclerView.setAdapter(gameListAdapter);
    }


    @OnClick(R.id.left_view)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.left_view:
                finish();
                break;
        }
    }

}
