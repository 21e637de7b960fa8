/*
 * Hosts three tabs (recommend, game library and personal) as fragments inside one container. The
 * tab buttons are ImageViews whose selected state marks the active tab. Each fragment is created
 * on first use from its class name and tagged with that name; later taps find it by tag and show
 * or hide it in a single transaction, and currentFragment tracks the visible one. On creation the
 * screen also sends users with incomplete profiles to UserInfoActivity and starts an upgrade check
 * that may close the app. Leaving with back takes two presses within two seconds.
 */
package com.garlero.banma.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garlero.banma.R;
import com.garlero.banma.activity.center.PersonalFragment;
import com.garlero.banma.activity.center.UserInfoActivity;
import com.garlero.banma.activity.gamelib.GameLibFragment;
import com.garlero.banma.activity.recommend.RecommendFragment;
import com.garlero.banma.base.BaseActivity;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.upgrade.UpgradeHelper;

public class HomeActivity extends BaseActivity {
    @BindView(R.id.recommend_button)
    ImageView recommendButton;
    @BindView(R.id.gamelib_button)
    ImageView gamelibButton;
    @BindView(R.id.personal_button)
    ImageView personalButton;

    /**
     * Set only by showFragment; onViewClicked calls equals on it, which relies on onCreate having
     * already shown the recommend tab.
     */
    Fragment currentFragment;

    private UpgradeHelper mUpgradeHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);
        recommendButton.setSelected(true);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Tabs restored after a recreation are hidden, so that only the first tab shows.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            ft.hide(fragment);
        }
        // Always opens on the recommend tab, matching the button selected above, even after the
        // activity is recreated.
        showFragment(ft, RecommendFragment.class.getName());
        checkUserInfo();

        startUpgrade();
    }

    private void checkUserInfo() {
        UserManager userManager = UserManager.getInstance(this);
        if (userManager.needFullInfo()) {
            startActivity(UserInfoActivity.getIntent(this));
        }
    }

    public void startUpgrade() {
        // The callback's onForceClose finishes this activity and then kills the app's process.
        mUpgradeHelper = new UpgradeHelper(this, mOnApkUpgradChecked);
        mUpgradeHelper.start(false);
    }


    @OnClick({R.id.recommend_button, R.id.gamelib_button, R.id.personal_button})
    public void onViewClicked(View view) {
        // All three buttons are cleared and the tapped one is selected before the tab check runs.
        recommendButton.setSelected(false);
        gamelibButton.setSelected(false);
        personalButton.setSelected(false);
        view.setSelected(true);
        switch (view.getId()) {
            case R.id.recommend_button:
                // Tapping the recommend tab while it is already showing refreshes it instead of
                // switching. The other two tabs ignore a repeat tap. Fragment.equals is identity,
                // so this checks for the same instance.
                if (currentFragment.equals(getSupportFragmentManager().findFragmentByTag(RecommendFragment.class.getName()))) {
                    RecommendFragment fragment = (RecommendFragment) currentFragment;
                    fragment.refresh();
                } else {
                    onFragmentChange(view);
                }
                break;
            case R.id.gamelib_button:
                if (!currentFragment.equals(getSupportFragmentManager().findFragmentByTag(GameLibFragment.class.getName()))) {
                    onFragmentChange(view);
                }
                break;
            case R.id.personal_button:
                if (!currentFragment.equals(getSupportFragmentManager().findFragmentByTag(PersonalFragment.class.getName()))) {
                    onFragmentChange(view);
                }
                break;
        }
    }

    private UpgradeHelper.OnApkUpgradeChecked mOnApkUpgradChecked = new UpgradeHelper.OnApkUpgradeChecked() {
        @Override
        public void onForceClose() {
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    };

    private void onFragmentChange(View view) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The current tab is hidden in the same transaction that shows the next one, so both
        // changes apply together.
        if (currentFragment != null) {
            ft.hide(currentFragment);
        }
        switch (view.getId()) {
            case R.id.recommend_button:
                showFragment(ft, RecommendFragment.class.getName());
                break;
            case R.id.gamelib_button:
                showFragment(ft, GameLibFragment.class.getName());
                break;
            case R.id.personal_button:
                showFragment(ft, PersonalFragment.class.getName());
                break;
        }
    }

    /**
     * When no fragment has this tag, one is instantiated by class name with no arguments and added
     * under that name, so later lookups find it; otherwise the existing one is shown. The caller's
     * transaction is committed here, so callers must not commit it themselves.
     */
    private void showFragment(FragmentTransaction ft, String fragmentName) {
        Fragment showFragment = getSupportFragmentManager().findFragmentByTag(fragmentName);
        if (showFragment == null) {
            showFragment = Fragment.instantiate(this, fragmentName, null);
            ft.add(R.id.home_container, showFragment, fragmentName);
        } else {
            ft.show(showFragment);
        }
        ft.commit();
        currentFragment = showFragment;
    }

    private final int EXIT_TIME_INTERVAL = 2000;
    private long lastExitTime = 0;

    @Override
    public void onBackPressed() {
        long curTime = System.currentTimeMillis();
        // lastExitTime starts at 0, so the first press always shows the tip. Example: a press at
        // 10,000 ms stores that time; a press at 11,500 ms (1,500 ≤ 2,000) finishes, while one at
        // 12,500 ms shows the tip again and restarts the window.
        if ((curTime - lastExitTime) <= EXIT_TIME_INTERVAL) {
            finish();
        } else {
            lastExitTime = curTime;
            toast(R.string.exit_app_tip);
        }
    }
}
