/*
 * Lists the games installed on the device, taken from one of two sources. If the caller passes
 * isListAvailable as true, the JSON list in the intent is shown directly. Otherwise
 * getInstallGameList sends the device's non-system package names to game/installed_games, attaches
 * each matching PackageInfo to the returned games and sorts them. installedGameList is shared by
 * the adapter, the item click handler and every refill, and an INSTALL_INFO_UPDATE event replaces
 * its contents. initIntent must run before initView, because initListView uses the flag and the
 * list to decide whether to show the empty hint or create the adapter.
 */
package com.garlero.banma.activity.center.my;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garlero.banma.R;
import com.garlero.banma.activity.gamelib.detail.GameDetailActivity;
import com.garlero.banma.base.BaseActivity;
import com.garlero.banma.base.event.ActionEvent;
import com.garlero.banma.base.network.ActivityNetworkCallback;
import com.garlero.banma.base.network.NetWorkHelper;
import com.garlero.banma.base.network.Result;
import com.garlero.banma.manager.InstalledManager;
import com.garlero.banma.model.GameBean;
import com.garlero.banma.model.GameListWrapper;
import com.garlero.banma.utils.DoubleClickDefender;
import com.garlero.banma.utils.GsonUtil;
import com.garlero.banma.view.LoadingHelper;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * 已安装游戏页面
 *
 */

public class InstalledActivity extends BaseActivity {

    /**
     * Intent extra keys written by getIntent and read back in initIntent.
     */
    private static final String INSTALL_GAME_LIST = "install_game_list";
    private static final String IS_LIST_AVAILABLE = "is_list_available";

    public static final int REQUEST_CODE_DELETE_APK = 100;

    @BindView(R.id.title_view)
    TextView titleView;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    @BindView(R.id.game_list)
    ListView installedGameListView;

    // 已安装游戏列表
    List<GameBean> installedGameList = new ArrayList<>();
    InstalledListAdaptar installedGameListAdaptar;
    /**
     * True when the list came with the intent; in that case onCreate makes no request.
     */
    boolean isListAvailable;

    /**
     * Packages from the latest getInstallGameList call, kept so that sort can match them to the
     * server's games.
     */
    private ArrayList<PackageInfo> packageInfos;

    /**
     * Serialises the list to JSON so it fits in a string extra; initIntent parses it back with the
     * same TypeToken.
     */
    public static Intent getIntent(Context context, List<GameBean> gameBeanList, boolean isListAvailable) {
        Intent intent = new Intent();
        intent.setClass(context, InstalledActivity.class);
        intent.putExtra(INSTALL_GAME_LIST, GsonUtil.toJson(gameBeanList, new TypeToken<List<GameBean>>() {
        }));
        intent.putExtra(IS_LIST_AVAILABLE, isListAvailable);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_install_list);
        ButterKnife.bind(this);

        initIntent();
        initView();

        // 若列表不可用，从接口获取
        if (!isListAvailable) {
            getInstallGameList();
        }
    }

    private void initIntent() {
        // The no-argument getIntent here is the Activity's own launching intent; a missing flag
        // defaults to false, which falls back to fetching.
        isListAvailable = getIntent().getBooleanExtra(IS_LIST_AVAILABLE, false);
        if (isListAvailable) {
            // Replaces the field's initial empty list; the parsed result may be null, and
            // initListView treats null as empty.
            installedGameList = GsonUtil.getResult(getIntent().getStringExtra(INSTALL_GAME_LIST), new TypeToken<List<GameBean>>() {
            });
        }
    }


    private void initView() {
        initLoadingHelper();
        initToolBar();
        initSwipeRefresh();
        initListView();
    }

    private void initLoadingHelper() {
        mLoadingHelper = new LoadingHelper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingHelper.showContentView();
                getInstallGameList();
            }
        });
        mLoadingHelper.onCreateView(LayoutInflater.from(this), swipeRefresh);
    }

    private void initToolBar() {
        titleView.setText(getString(R.string.install_game));
    }

    private void initSwipeRefresh() {
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.color_refresh_progress_bg);
        swipeRefresh.setColorSchemeResources(R.color.color_loading);
        swipeRefresh.setEnabled(false);
    }

    private void initListView() {
        // A passed-in list that is null or empty only shows the empty hint and gets no adapter.
        // When fetching, the adapter wraps the still-empty list so the response can fill it in
        // place.
        if (isListAvailable && (installedGameList == null || installedGameList.size() == 0)) {
            mLoadingHelper.showEmptyView(getString(R.string.installed_empty_hint));
        } else {
            installedGameListAdaptar = new InstalledListAdaptar(this, installedGameList);
            installedGameListView.setAdapter(installedGameListAdaptar);
            installedGameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (!DoubleClickDefender.isFastDoubleClick()) {
                        // Reads the game at the tapped position from the shared list, so the list
                        // must match what the adapter displays.
                        startActivity(GameDetailActivity.newIntent(InstalledActivity.this, installedGameList.get(position).getId()));
                    }
                }
            });
        }

    }

    @OnClick(R.id.left_view)
    public void onViewClicked() {
        finish();
    }

    // 安装游戏列表
    private void getInstallGameList() {
        // The returned list is used without a null check, so it must be non-null.
        packageInfos = InstalledManager.getInstance(this).getNoSystemPackages();

        // With no non-system packages there is nothing to ask about, so the empty hint shows
        // without any request.
        if (packageInfos.size() == 0) {
            mLoadingHelper.showEmptyView(getString(R.string.installed_empty_hint));
        } else {
            swipeRefresh.setRefreshing(true);
            StringBuilder sb = new StringBuilder();
            for (PackageInfo packageInfo : packageInfos) {
                sb.append(packageInfo.packageName).append(",");
            }
            String packageNames = sb.toString();
            // Drops the trailing comma left by the loop; this is safe because the list has at
            // least one package. For example, packages a and b build "a,b," and send "a,b".
            packageNames = packageNames.substring(0, packageNames.length() - 1);

            RequestBody params = new FormBody.Builder()
                    .add("package_names", packageNames)
                    .build();
            NetWorkHelper.getInstance(this).getResponse("game/installed_games", params, new TypeToken<Result<GameListWrapper>>() {
            }, new ActivityNetworkCallback<GameListWrapper>(this) {
                @Override
                public void onNetSuccess(GameListWrapper gameListWrapper) {
                    mLoadingHelper.showContentView();
                    swipeRefresh.setRefreshing(false);

                    // The old items are cleared before either branch, so the list never mixes old
                    // and new results.
                    installedGameList.clear();
                    if (gameListWrapper.getGameList() == null || gameListWrapper.getGameList().size() == 0) {
                        mLoadingHelper.showEmptyView(getString(R.string.installed_empty_hint));
                    } else {
                        // sort attaches each local PackageInfo to its game before the games are
                        // copied into the shared list.
                        List<GameBean> gameBeanList = sort(gameListWrapper.getGameList());
                        installedGameList.addAll(gameBeanList);
                        installedGameListAdaptar.notifyDataSetChanged();

                    }
                }

                @Override
                public void onNetFailed(String msg) {
                    swipeRefresh.setRefreshing(false);
                    mLoadingHelper.showRetryView(msg);
                }
            });
        }
    }

    // 关联本机包信息后排序
    private List<GameBean> sort(List<GameBean> gameList) {
        for (GameBean gameBean : gameList) {
            // Links each game to the first package with the same name; games with no match get no
            // PackageInfo set here.
            for (PackageInfo packageInfo : packageInfos) {
                if (packageInfo.packageName.equals(gameBean.getPackageName())) {
                    gameBean.setPackageInfo(packageInfo);
                    break;
                }
            }
        }
        // Sorts in place by GameBean's natural ordering, after the linking step.
        Collections.sort(gameList);
        return gameList;
    }

    @Override
    public void onEvent(ActionEvent event) {
        switch (event.getEventType()) {
            case INSTALL_INFO_UPDATE:
                // The event's message must be a GameListWrapper, otherwise this cast throws.
                GameListWrapper gameListWrapper = (GameListWrapper) event.getMessage();
                installedGameList.clear();
                // PersonalFragment posts a wrapper without a list when no game is installed.
                if (gameListWrapper.getGameList() != null) {
                    installedGameList.addAll(gameListWrapper.getGameList());
                }
                // initListView made no adapter for a list that came in empty; it makes one now.
                if (installedGameListAdaptar == null) {
                    initListView();
                } else {
                    installedGameListAdaptar.notifyDataSetChanged();
                }
                // The final size decides between the empty hint and the content view, so this
                // covers an update to an empty list as well as an update from one.
                if (installedGameList.size() == 0) {
                    mLoadingHelper.showEmptyView(getString(R.string.installed_empty_hint));
                } else {
                    mLoadingHelper.showContentView();
                }
                break;
            default:
                break;
        }
    }
}
