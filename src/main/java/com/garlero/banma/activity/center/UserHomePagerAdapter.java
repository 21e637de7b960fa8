/*
 * Supplies the two tabs of the profile page: page 0 shows the played fragment and page 1 shows the
 * review fragment. Each is created with the profile's user id as the "userId" argument. Because it
 * extends FragmentStatePagerAdapter, pages are created on demand through getItem(). setPrimaryItem
 * records which fragment is on screen, and getCurrentFragment() hands it out.
 */
package com.garlero.banma.activity.center;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.garlero.banma.R;
import com.garlero.banma.base.BaseFragment;

public class UserHomePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Holds the application context, so the adapter does not keep a reference to the activity.
     */
    private Context mContext;
    /**
     * Fragment currently on screen; null until the pager first calls setPrimaryItem.
     */
    private BaseFragment currentFragment;
    private String userId;

    public UserHomePagerAdapter(FragmentManager fragmentManager, Context context, String userId) {
        super(fragmentManager);
        mContext = context.getApplicationContext();
        this.userId = userId;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        Bundle arg = new Bundle();
        arg.putSerializable("userId", userId);
        switch (position) {
            case 0:
                fragment = Fragment.instantiate(mContext, UserPlayedFragment.class.getName(), arg);
                break;
            // Any position other than 0 yields the review fragment; with getCount() at 2 that is
            // only position 1.
            default:
                fragment = Fragment.instantiate(mContext, UserReviewFragment.class.getName(), arg);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return mContext.getString(R.string.played);
            default:
                return mContext.getString(R.string.review_title);
        }
    }

    /**
     * 记录当前显示的Fragment
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The cast requires every page fragment to extend BaseFragment.
        currentFragment = (BaseFragment) object;
        super.setPrimaryItem(container, position, object);
    }

    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }

}
