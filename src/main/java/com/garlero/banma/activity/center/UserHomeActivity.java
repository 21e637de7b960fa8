/*
 * Shows a user's profile page for the user id passed in the launch intent. The page has a header
 * with avatar, name, intro and VIP badge, and two tabs built by UserHomePagerAdapter. onCreate
 * reads the id, builds the views, then requests "user/info". The returned UserBean is kept in
 * userBean and drawn by setData(). The edit button appears only when the id is the logged-in
 * user's own. After an edit or an avatar upload, ActionEvents redraw the header from the user
 * cached in UserManager.
 */
package com.garlero.banma.activity.center;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garlero.banma.R;
import com.garlero.banma.base.BaseActivity;
import com.garlero.banma.base.event.ActionEvent;
import com.garlero.banma.base.image.ImageLoader;
import com.garlero.banma.base.network.ActivityNetworkCallback;
import com.garlero.banma.base.network.NetWorkHelper;
import com.garlero.banma.base.network.Result;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.model.UserBean;
import com.garlero.banma.utils.DoubleClickDefender;
import com.google.gson.reflect.TypeToken;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * @ClassName: UserHomeActivity
 * @Description: 个人中心界面
 */
public class UserHomeActivity extends BaseActivity {
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    @BindView(R.id.right_textview)
    TextView rightTextview;
    @BindView(R.id.avatar)
    ImageView avatar;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.summary)
    TextView summary;
    @BindView(R.id.vip)
    ImageView vip;
    @BindView(R.id.tabs)
    TabLayout tabs;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    /**
     * Id of the profile being shown, read once from the "user_id" extra; every later step uses it.
     */
    String userId;
    private UserHomePagerAdapter userHomePagerAdapter;
    private Dialog dialog;
    /**
     * Null until the first "user/info" request succeeds. An edit or avatar event on the user's own
     * page also replaces it with the cached user.
     */
    private UserBean userBean;

    /**
     * Builds the launch intent. The "user_id" extra key must match the one initIntent() reads.
     */
    public static Intent getIntent(Context context, String userId) {
        Intent intent = new Intent();
        intent.setClass(context, UserHomeActivity.class);
        intent.putExtra("user_id", userId);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_home);
        ButterKnife.bind(this);
        initIntent();
        initView();
        getUserInfo();
    }

    private void initIntent() {
        userId = getIntent().getStringExtra("user_id");
    }

    private void initView() {
        initSwipeRefresh();
        // Calls equals on userId, so the launch intent must carry a non-null "user_id". The edit
        // button is shown only when this page belongs to the logged-in user.
        if (userId.equals(UserManager.getInstance(this).getUser().getId())) {
            rightTextview.setVisibility(View.VISIBLE);
        } else {
            rightTextview.setVisibility(View.GONE);
        }
        // The same userId goes to the adapter, so both tabs load data for the profile being
        // viewed.
        userHomePagerAdapter = new UserHomePagerAdapter(getSupportFragmentManager(), this, userId);
        viewPager.setAdapter(userHomePagerAdapter);
        tabs.setupWithViewPager(viewPager);
        // The adapter has only two pages, so a limit of 2 keeps both tab fragments alive while the
        // user swipes between them.
        viewPager.setOffscreenPageLimit(2);
    }

    private void initSwipeRefresh() {
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.color_refresh_progress_bg);
        swipeRefresh.setColorSchemeResources(R.color.color_loading);
        // Pull-to-refresh is turned off. The layout serves only as the loading spinner, which
        // requestUserInfo() drives through setRefreshing().
        swipeRefresh.setEnabled(false);
    }

    @OnClick({R.id.left_view, R.id.right_textview, R.id.avatar, R.id.vip})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.left_view:
                finish();
                break;
            case R.id.right_textview:
                // The double-click guard stops a fast second tap from opening the edit screen
                // twice.
                if (!DoubleClickDefender.isFastDoubleClick()) {
                    startActivity(UserEditActivity.getIntent(this));
                }
                break;
            case R.id.avatar:
                // user info may not be loaded yet
                if (userBean != null && !DoubleClickDefender.isFastDoubleClick()) {
                    startActivity(UserAvatarActivity.getIntent(this, userBean.getAvatar(), userBean.getId()));
                }
                break;
            case R.id.vip:
                // The dialog is inflated on the first tap and reused afterward, so its title text
                // is set from userBean only that first time.
                if (dialog == null) {
                    View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_vip, null);
                    TextView vipTitle = dialogView.findViewById(R.id.vip_title);
                    vipTitle.setText(userBean.getVipTitle());
                    dialog = new Dialog(this, R.style.CustomDialog);
                    dialog.setContentView(dialogView);
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                }
                dialog.show();
                break;
        }
    }

    /**
     * Public entry point that just runs requestUserInfo(), so code outside this activity can
     * reload the profile.
     */
    public void getUserInfo() {
        requestUserInfo();
    }

    private void requestUserInfo() {
        // Shows the spinner before the request. Both callbacks clear it, so it stops on success
        // and on failure.
        swipeRefresh.setRefreshing(true);

        RequestBody params = new FormBody.Builder()
                .add("user_id", userId)
                .build();

        // Posts user_id as a form field to "user/info". The TypeToken tells the helper to parse
        // the reply as Result<UserBean>, and the callback receives the unwrapped UserBean.
        NetWorkHelper.getInstance(this).getResponse("user/info", params,
                new TypeToken<Result<UserBean>>() {
                }, new ActivityNetworkCallback<UserBean>(this) {
                    @Override
                    public void onNetSuccess(UserBean user) {
                        swipeRefresh.setRefreshing(false);
                        // Stores the user before setData() reads it, and this also makes the
                        // avatar tap usable.
                        userBean = user;
                        setData();
                    }

                    @Override
                    public void onNetFailed(String msg) {
                        swipeRefresh.setRefreshing(false);
                        UserHomeActivity.this.toast(msg);
                    }
                });
    }

    /**
     * Draws the header from userBean, so userBean must be set before this is called.
     */
    private void setData() {
        ImageLoader.getInstance().loadAvatar(this, userBean.getAvatar(), avatar);
        name.setText(userBean.getName());
        summary.setText(userBean.getIntro());
        // The VIP badge, and with it the dialog tap, is shown only when the user has a non-empty
        // VIP title.
        if (!TextUtils.isEmpty(userBean.getVipTitle())) {
            vip.setVisibility(View.VISIBLE);
        } else {
            vip.setVisibility(View.GONE);
        }
    }

    /**
     * On the logged-in user's own page, an edit or avatar update replaces userBean with the user
     * cached in UserManager and redraws without a network request.
     */
    @Override
    public void onEvent(ActionEvent event) {
        switch (event.getEventType()) {
            case EDIT_USER_INFO:
            case UPDATE_AVATAR:
                if (userId.equals(UserManager.getInstance(this).getUser().getId())) {
                    userBean = UserManager.getInstance(this).getUser();
                    setData();
                }
                break;
        }
    }
}
