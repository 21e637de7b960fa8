/*
 * Hosts the user's message screen: a title bar plus a TabLayout linked to a ViewPager whose pages
 * come from OnMeMessagePagerAdapter. Opening the screen stores the current time in seconds under
 * last_msg_time and posts a LOGIN_NOTICE ActionEvent on EventBus. A boolean extra decides whether
 * leaving, by the left title view or the back key, also starts HomeActivity. The right title text
 * opens ByMeMessageActivity for logged-in users and LoginActivity for everyone else.
 */
package com.garlero.banma.activity.center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garlero.banma.R;
import com.garlero.banma.activity.HomeActivity;
import com.garlero.banma.base.BaseActivity;
import com.garlero.banma.base.event.ActionEvent;
import com.garlero.banma.base.event.ActionType;
import com.garlero.banma.base.storage.SharedPreferencesUtil;
import com.garlero.banma.manager.UserManager;

import org.greenrobot.eventbus.EventBus;

/**
 * 我的消息
 */

public class OnMeMessageActivity extends BaseActivity {
    @BindView(R.id.left_view)
    ImageView leftView;
    @BindView(R.id.title_view)
    TextView titleView;
    @BindView(R.id.right_textview)
    TextView rightTextview;
    @BindView(R.id.right_second_view)
    ImageView rightSecondView;
    @BindView(R.id.right_view)
    ImageView rightView;
    @BindView(R.id.tabs_layout)
    LinearLayout tabsLayout;
    @BindView(R.id.tabs)
    TabLayout tabs;
    @BindView(R.id.view_pager)
    ViewPager viewPager;

    private Context mContext;
    private OnMeMessagePagerAdapter onMeMessagePagerAdapter;
    /**
     * Set in initView from the "isBackToHome" extra; it stays false when the extra is absent, as
     * with the one-argument getIntent.
     */
    private boolean isBackToHome = false;

    /**
     * Builds an intent without the extra, so leaving the screen only finishes it.
     */
    public static Intent getIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, OnMeMessageActivity.class);
        return intent;
    }


    public static Intent getIntent(Context context, boolean isBackToHome) {
        Intent intent = new Intent();
        intent.setClass(context, OnMeMessageActivity.class);
        intent.putExtra("isBackToHome", isBackToHome);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_on_me);
        ButterKnife.bind(this);
        initTitle();
        initView(this);

        // The messages are seen now, so the next check asks only about newer items; the time is
        // stored in seconds (e.g. 1500000000999 ms gives 1500000000).
        SharedPreferencesUtil.getInstance(this).saveLongParam("last_msg_time", System.currentTimeMillis() / 1000);
        EventBus.getDefault().post(new ActionEvent<String>(ActionType.LOGIN_NOTICE));

    }

    private void initTitle() {
        titleView.setText(R.string.message);
        rightTextview.setText(R.string.message_by_me);
        rightTextview.setVisibility(View.VISIBLE);
        rightSecondView.setVisibility(View.GONE);
        rightView.setVisibility(View.GONE);

    }

    private void initView(Context context) {
        mContext = context;
        isBackToHome = getIntent().getBooleanExtra("isBackToHome", false);

        onMeMessagePagerAdapter = new OnMeMessagePagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(onMeMessagePagerAdapter);
        tabs.setupWithViewPager(viewPager);
        // Keeps up to two pages on each side of the current one alive, so switching tabs does not
        // recreate their fragments.
        viewPager.setOffscreenPageLimit(2);

        // Without a login, the pager opens on its second page (index 1) instead of the first.
        if (!UserManager.getInstance(this).isLogin()) {
            viewPager.setCurrentItem(1);
        }
    }


    @OnClick({R.id.left_view, R.id.right_textview})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.left_view: {
                checkBack();
            }
            break;

            case R.id.right_textview: {
                // Only logged-in users reach the by-me screen; others get a hint toast and the
                // login screen, while this screen stays open.
                if (UserManager.getInstance(this).isLogin()) {
                    startActivity(ByMeMessageActivity.getIntent(mContext));
                } else {
                    toast(getString(R.string.login_hint));
                    startActivity(LoginActivity.getIntent(this));
                }
            }
            break;
        }
    }


    private void checkBack() {
        if (isBackToHome) {
            // HomeActivity is started before finish, so it is what appears next instead of
            // whatever screen was below this one.
            startActivity(new Intent(OnMeMessageActivity.this, HomeActivity.class));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; checkBack finishes the screen, so the back key
        // follows the same home rule as the left title view.
        checkBack();
    }
}
