/*
 * Builds the personal page: a login prompt or user card, a message badge, counts of installed,
 * played and favored games, and a settings icon that is marked when a newer app version is known.
 * onCreateView binds the views and then runs each check once; the results arrive in network
 * callbacks that write straight to the bound views. Later changes come in through onEvent, which
 * re-runs only the matching part, such as the installed-games request when packages change.
 * installedGameList is shared state: the installed-games response fills it, the response is posted
 * to other listeners as INSTALL_INFO_UPDATE, and the list is handed to the installed and played
 * screens when their rows are tapped.
 */
package com.garlero.banma.activity.center;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.garlero.banma.R;
import com.garlero.banma.activity.center.my.CollectedActivity;
import com.garlero.banma.activity.center.my.DownloadListActivity;
import com.garlero.banma.activity.center.my.InstalledActivity;
import com.garlero.banma.activity.center.my.PlayedActivity;
import com.garlero.banma.activity.center.my.PlayedHistoryHelper;
import com.garlero.banma.base.BaseFragment;
import com.garlero.banma.base.event.ActionEvent;
import com.garlero.banma.base.event.ActionType;
import com.garlero.banma.base.image.ImageLoader;
import com.garlero.banma.base.network.FragmentNetworkCallback;
import com.garlero.banma.base.network.NetWorkHelper;
import com.garlero.banma.base.network.Result;
import com.garlero.banma.base.storage.SharedPreferencesUtil;
import com.garlero.banma.manager.InstalledManager;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.model.GameBean;
import com.garlero.banma.model.GameListWrapper;
import com.garlero.banma.model.NewNoticeBean;
import com.garlero.banma.model.PlayAndCollectGamesBean;
import com.garlero.banma.model.UserBean;
import com.garlero.banma.upgrade.Upgrade;
import com.garlero.banma.upgrade.UpgradeUtil;
import com.garlero.banma.utils.DoubleClickDefender;
import com.garlero.banma.utils.SystemUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

public class PersonalFragment extends BaseFragment {
    @BindView(R.id.title_view)
    TextView titleView;
    @BindView(R.id.right_view)
    ImageView rightView;
    @BindView(R.id.left_view)
    ImageView leftView;
    @BindView(R.id.text_login)
    TextView textLogin;
    @BindView(R.id.layout_login)
    RelativeLayout layoutLogin;
    @BindView(R.id.image_avatar)
    ImageView imageAvatar;
    @BindView(R.id.text_name)
    TextView textName;
    @BindView(R.id.text_id)
    TextView textId;
    @BindView(R.id.vip)
    ImageView vip;
    @BindView(R.id.layout_user_info)
    RelativeLayout layoutUserInfo;
    @BindView(R.id.image_flag)
    ImageView imageFlag;
    @BindView(R.id.layout_install)
    RelativeLayout layoutInstall;
    @BindView(R.id.layout_play)
    RelativeLayout layoutPlay;
    @BindView(R.id.layout_collect)
    RelativeLayout layoutCollect;
    @BindView(R.id.layout_manager)
    RelativeLayout layoutManager;
    @BindView(R.id.text_install_count)
    TextView textInstallCount;
    @BindView(R.id.text_play_count)
    TextView textPlayCount;
    @BindView(R.id.text_collect_count)
    TextView textCollectCount;
    Unbinder unbinder;
    /**
     * Null until the first "game/installed_games" response arrives. It is null whenever there are
     * no non-system packages, and stays as it was when that request fails.
     */
    List<GameBean> installedGameList;
    /**
     * Snapshot of the current user from UserManager, refreshed on the login, avatar and
     * profile-edit events.
     */
    private UserBean userBean;
    private SharedPreferencesUtil spUtil;
    /**
     * Set only by checkUpgrade and passed to SettingActivity.getIntent when the settings icon is
     * tapped.
     */
    private boolean hasNewVersion;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal, container, false);
        // Binding must come before the calls below, because each of them, or its callback, writes
        // to bound views.
        unbinder = ButterKnife.bind(this, view);
        initTitleBar();
        checkLogin();
        checkNewMessage();
        getGameCount();
        checkUpgrade();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void initTitleBar() {
        titleView.setText(R.string.mine);
        leftView.setImageResource(R.drawable.icon_setting);
        // The page starts with the plain message icon, and getNewNotice swaps it once the server
        // answers.
        updateMessageIcon(false);
    }

    private void checkLogin() {
        // The login state decides which of the two layouts is shown. The user card is filled only
        // when a user is logged in.
        if (UserManager.getInstance(getContext()).isLogin()) {
            userBean = UserManager.getInstance(getContext()).getUser();
            layoutLogin.setVisibility(View.GONE);
            layoutUserInfo.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadAvatar(getContext(), userBean.getAvatar(), imageAvatar);
            textName.setText(userBean.getName());
            // Example: a user id of 42 shows as "ID: 42".
            textId.setText("ID: " + userBean.getId());
            // Whether the VIP mark shows depends only on a VIP title being present, not on its
            // text.
            if (TextUtils.isEmpty(userBean.getVipTitle())) {
                vip.setVisibility(View.GONE);
            } else {
                vip.setVisibility(View.VISIBLE);
            }
        } else {
            layoutLogin.setVisibility(View.VISIBLE);
            layoutUserInfo.setVisibility(View.GONE);
        }
    }

    private void updateMessageIcon(boolean visible) {
        if (visible) {
            rightView.setImageResource(R.drawable.icon_message_new);
        } else {
            rightView.setImageResource(R.drawable.icon_message);
        }
    }

    @Override
    public void onEvent(ActionEvent event) {
        // Event types not listed here are ignored.
        switch (event.getEventType()) {
            // After login the user card, badge and played/favored counts are rebuilt. The
            // installed list does not depend on login and is left alone.
            case LOGIN_NOTICE:
                checkLogin();
                checkNewMessage();
                getPlayAndCollectGameCount();
                break;
            case UPDATE_AVATAR:
                userBean = UserManager.getInstance(getActivity()).getUser();
                ImageLoader.getInstance().loadAvatar(getContext(), userBean.getAvatar(), imageAvatar);
                break;

            case UPDATE_PLAYED_AND_COLLECT_COUNT:
                getPlayAndCollectGameCount();
                break;

            case EDIT_USER_INFO:
                userBean = UserManager.getInstance(getActivity()).getUser();
                textName.setText(userBean.getName());
                break;
            // A package install or removal re-sends the installed-games request, which also posts
            // INSTALL_INFO_UPDATE again.
            case APK_CHANGED:
                getInstallGameList();
                break;
        }
    }

    private void checkNewMessage() {
        spUtil = SharedPreferencesUtil.getInstance(getContext());
        // Stored in seconds, see OnMeMessageActivity. OnMeNoticeFragment sends this same value as
        // its cursor.
        long last_msg_time = spUtil.getLongParam("last_msg_time");
        getNewNotice(String.valueOf(last_msg_time));
    }

    private void getNewNotice(String last_msg_time) {

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("last_msg_time", last_msg_time);
        RequestBody params = builder.build();

        NetWorkHelper.getInstance(getContext()).<NewNoticeBean>getResponse("user/new-notice", params,
                new TypeToken<Result<NewNoticeBean>>() {
                },
                new FragmentNetworkCallback<NewNoticeBean>(PersonalFragment.this) {
                    @Override
                    public void onNetSuccess(NewNoticeBean newNoticeBean) {
                        // When either flag is 1, the badge is shown. The stored time moves only
                        // when the messages are opened (OnMeMessageActivity), so the badge stays
                        // until then.
                        if (newNoticeBean.getNew_comment() == 1 || newNoticeBean.getNew_message() == 1) {
                            rightView.setImageResource(R.drawable.icon_message_new);
                        } else {
                            rightView.setImageResource(R.drawable.icon_message);
                        }
                    }

                    // A failed check leaves the icon as it was.
                    @Override
                    public void onNetFailed(String msg) {

                    }
                });
    }

    private void getGameCount() {
        // The two counts are requested independently and may arrive in either order.
        getInstallGameList();
        getPlayAndCollectGameCount();
    }

    private void getInstallGameList() {
        //获取用户安装的所有游戏
        ArrayList<PackageInfo> packageInfos = InstalledManager.getInstance(getActivity()).getNoSystemPackages();
        // No request is sent with zero packages. installedGameList goes back to null, and a
        // wrapper without games is posted as INSTALL_INFO_UPDATE.
        if (packageInfos.size() == 0) {
            textInstallCount.setText("0");
            installedGameList = null;
            EventBus.getDefault().post(new ActionEvent<GameListWrapper>(ActionType.INSTALL_INFO_UPDATE, new GameListWrapper()));
        } else {
            // Example: packages a.b and c.d give "a.b,c.d,". The list is non-empty in this branch,
            // so there is always one trailing comma for the substring below to drop.
            StringBuilder sb = new StringBuilder();
            for (PackageInfo packageInfo : packageInfos) {
                sb.append(packageInfo.packageName).append(",");
            }
            String packageNames = sb.toString();
            packageNames = packageNames.substring(0, packageNames.length() - 1);
            RequestBody params = new FormBody.Builder()
                    .add("package_names", packageNames)
                    .build();

            NetWorkHelper.getInstance(getActivity()).<GameListWrapper>getResponse("game/installed_games", params,
                    new TypeToken<Result<GameListWrapper>>() {
                    },
                    new FragmentNetworkCallback<GameListWrapper>(PersonalFragment.this) {
                        @Override
                        public void onNetSuccess(GameListWrapper gameListWrapper) {
                            // Each response gets a fresh list, so games from an earlier response
                            // never mix with the new ones. A null game list leaves the list empty
                            // but non-null, so the installed screen treats it as loaded.
                            installedGameList = new ArrayList<>();
                            if (gameListWrapper.getGameList() == null) {
                                textInstallCount.setText("0");
                            } else {
                                textInstallCount.setText(gameListWrapper.getGameList().size() + "");
                                // Games are matched to local package info and put in order before
                                // being stored.
                                List<GameBean> gameBeanList = sort(gameListWrapper.getGameList());
                                installedGameList.addAll(gameBeanList);
                            }
                            // The wrapper is posted as received, even when its game list is null.
                            EventBus.getDefault().post(new ActionEvent<GameListWrapper>(ActionType.INSTALL_INFO_UPDATE, gameListWrapper));
                        }

                        // On failure, installedGameList and the shown count keep their previous
                        // values.
                        @Override
                        public void onNetFailed(String msg) {

                        }
                    });

        }
    }

    private void getPlayAndCollectGameCount() {
        // Logged-in users get both counts from the server. Otherwise only the local play history
        // is counted and the favored count is blanked, since opening favorites needs a login.
        if (UserManager.getInstance(getContext()).isLogin())
            getNetPlayAndCollectGameCount();
        else
            getLocalPlayAndCollectGameCount();
    }

    private void getNetPlayAndCollectGameCount() {
        FormBody.Builder builder = new FormBody.Builder();
        // The stats request carries an empty form body.
        RequestBody params = builder.build();

        NetWorkHelper.getInstance(getContext()).<PlayAndCollectGamesBean>getResponse("user/stats", params,
                new TypeToken<Result<PlayAndCollectGamesBean>>() {
                },
                new FragmentNetworkCallback<PlayAndCollectGamesBean>(PersonalFragment.this) {
                    @Override
                    public void onNetSuccess(PlayAndCollectGamesBean bean) {
                        textPlayCount.setText(bean.getPlayed_count() + "");
                        textCollectCount.setText(bean.getFavored_count() + "");
                    }

                    @Override
                    public void onNetFailed(String msg) {

                    }
                });
    }

    private void getLocalPlayAndCollectGameCount() {
        // The logged-out play count is the size of the locally kept play history.
        textPlayCount.setText(PlayedHistoryHelper.getInstance(getContext()).getPlayedGames().size() + "");
        textCollectCount.setText("");
    }

    @OnClick({R.id.text_login, R.id.left_view, R.id.layout_user_info, R.id.layout_install, R.id.layout_play, R.id.layout_collect, R.id.layout_manager, R.id.right_view})
    public void onViewClicked(View view) {
        // A tap that comes too soon after the previous one is dropped before any screen opens.
        if (DoubleClickDefender.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.text_login:
                startActivity(LoginActivity.getIntent(getContext()));
                break;
            case R.id.left_view:
                startActivity(SettingActivity.getIntent(getContext(), hasNewVersion));
                break;
            case R.id.layout_user_info:
                // A tap on the user card while logged out does nothing.
                if (UserManager.getInstance(getContext()).isLogin())
                    startActivity(UserHomeActivity.getIntent(getContext(), UserManager.getInstance(getActivity()).getUser().getId()));
                break;
            case R.id.layout_install:

                // The flag tells the installed screen whether the list is non-null. It is null
                // before any response and whenever there are no non-system packages.
                startActivity(InstalledActivity.getIntent(getContext(), installedGameList, installedGameList != null));
                break;
            case R.id.layout_play:
                // The played screen gets the same list, which may be null.
                startActivity(PlayedActivity.getIntent(getContext(), installedGameList));
                break;
            case R.id.layout_collect:
                // Favorites need a logged-in user. Without one, a hint is shown and the login
                // screen opens instead.
                if (!UserManager.getInstance(getActivity()).isLogin()) {
                    toast(getString(R.string.login_hint));
                    startActivity(LoginActivity.getIntent(getActivity()));
                } else {
                    startActivity(CollectedActivity.getIntent(getContext()));
                }
                break;
            case R.id.layout_manager:
                startActivity(DownloadListActivity.getIntent(getContext()));
                break;
            case R.id.right_view:
                startActivity(OnMeMessageActivity.getIntent(getContext()));
                break;
        }
    }

    /**
     * Attaches each game's installed PackageInfo by matching package names, then sorts the list in
     * place using GameBean's own ordering and returns that same list. The packages are read once
     * and scanned for each game, so 5 games against 40 packages cost up to 200 name comparisons. A
     * game with no match keeps whatever PackageInfo it already had.
     */
    private List<GameBean> sort(List<GameBean> gameList) {
        ArrayList<PackageInfo> packageInfos = InstalledManager.getInstance(getContext()).getNoSystemPackages();
        for (GameBean game : gameList) {
            for (PackageInfo packageInfo : packageInfos) {
                if (packageInfo.packageName.equals(game.getPackageName())) {
                    game.setPackageInfo(packageInfo);
                    break;
                }
            }
        }
        Collections.sort(gameList);
        return gameList;
    }

    /**
     * Reads only the stored upgrade info and sends no request. Within this class it runs only from
     * onCreateView.
     */
    public void checkUpgrade() {
        Upgrade upgrade = UpgradeUtil.getUpgradeInfo(getActivity());

        // Shows the marked settings icon when the server's version code is above the installed
        // one. No info is stored until a check has run. Nothing here resets the icon or the flag.
        if (upgrade != null && upgrade.getNewVersionCode() > SystemUtil.getVersionCode(getActivity())) {
            leftView.setImageResource(R.drawable.setting_received_icon);
            hasNewVersion = true;
        }
    }
}
