/*
 * Delays a fragment's first data load until its view is ready and it is visible, for fragments
 * created before they are shown, such as pages of a ViewPager. Both setUserVisibleHint and
 * onActivityCreated call doLazyRequest. That method runs loadData once, when isInit and isVisble
 * are true and isDataLoaded is still false; with isLazy false it loads on every call instead.
 */
package com.garlero.banma.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * Fragment 懒加载基类,即使加载了Viewpager,但只有当fragment创建了,并且显示时,懒加载才会执行
 */
public abstract class LazyFragment extends BaseFragment {
    protected boolean isVisble;
    protected boolean isLazy = true;
    protected boolean isInit = false;

    /**
     * 判断是否是第一次加载，
     */
    protected boolean isDataLoaded = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isInit = true;
        // Covers the case where the visibility hint arrived before the view existed: that earlier
        // call found isInit false and did nothing, so the load happens here.
        doLazyRequest();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // With isLazy false, visibility is not tracked, and onVisible is never called from here.
        if (isLazy) {
            if (this.getUserVisibleHint()) {
                isVisble = true;
                onVisible();
            } else {
                isVisble = false;
                onInVisible();
            }
        }
    }

    protected void onInVisible() {

    }

    protected void onVisible() {
        doLazyRequest();
    }

    protected void doLazyRequest() {
        if (!isLazy) {
            // Non-lazy fragments load on each call, with no once-only guard.
            loadData();
        } else {
            if (isInit && isVisble && !isDataLoaded) {
                loadData();
                isDataLoaded = true;
            }
        }
    }

    /**
     * 加载数据
     */
    protected abstract void loadData();

}
