/*
 * Supplies the two pages of the message screen. Position 0 is the review list, built with the
 * current user's id as its "userId" argument. Any other position is the comment list, built
 * without arguments. Titles follow the same split. setPrimaryItem records the fragment the pager
 * is showing, and getCurrentFragment returns it.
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
import com.garlero.banma.manager.UserManager;

public class ByMeMessagePagerAdapter extends FragmentStatePagerAdapter {

    private Context mContext;
    private ByMeCommentFragment byMeCommentFragment;
    private ByMeReviewFragment byMeReviewFragment;
    private BaseFragment currentFragment;

    public ByMeMessagePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        // Only the application context is kept, so the adapter holds no reference to the activity
        // passed in.
        mContext = context.getApplicationContext();

    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        Bundle arg = new Bundle();
        // The id is read each time a page is built, so UserManager must return a logged-in user
        // here; getId() is called on that result directly.
        arg.putSerializable("userId", UserManager.getInstance(mContext).getUser().getId());
        switch (position) {
            case 0:
                fragment = Fragment.instantiate(mContext, ByMeReviewFragment.class.getName(),arg);
                break;
            default:
                fragment = Fragment.instantiate(mContext, ByMeCommentFragment.class.getName());
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // The count is fixed, so the only positions are 0 and 1, matching the two cases in
        // getPageTitle.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String pageTitle;
        switch (position) {
            case 0:
                pageTitle = mContext.getString(R.string.message_review);
                break;
            case 1:
            default:
                pageTitle = mContext.getString(R.string.message_comment);
                break;
        }
        return pageTitle;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The cast assumes every page is a BaseFragment, and getCurrentFragment returns null until
        // the pager first calls this method.
        currentFragment = (BaseFragment) object;
        super.setPrimaryItem(container, position, object);
    }

    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }
}
