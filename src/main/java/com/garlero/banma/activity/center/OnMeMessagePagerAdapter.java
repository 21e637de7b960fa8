package com.garlero.banma.activity.center;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garlero.banma.R;

/**
 * Supplies the two pages of the messages screen. Index 0 is the comments on the user, which need a
 * login; index 1 is the notices, where a user who is not logged in starts.
 */
public class OnMeMessagePagerAdapter extends FragmentStatePagerAdapter {

    private Context mContext;

    public OnMeMessagePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context.getApplicationContext();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = Fragment.instantiate(mContext, OnMeCommentFragment.class.getName());
                break;
            default:
                fragment = Fragment.instantiate(mContext, OnMeNoticeFragment.class.getName());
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
                return mContext.getString(R.string.message_comment);
            default:
                return mContext.getString(R.string.message_notice);
        }
    }
}
