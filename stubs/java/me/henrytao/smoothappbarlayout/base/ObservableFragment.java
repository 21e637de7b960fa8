package me.henrytao.smoothappbarlayout.base;

import android.view.View;

import me.henrytao.smoothappbarlayout.SmoothAppBarLayout;

/**
 * Stand-in for the smooth app bar's fragment contract (the library is served by no registry): a
 * fragment of the screen names the view whose scroll the app bar follows, and is told each new
 * offset of the bar so that its own view can follow it.
 */
public interface ObservableFragment {

    View getScrollTarget();

    /**
     * @param target         the scroll target the bar follows now
     * @param verticalOffset the bar's new offset (0 expanded, down to minus its scroll range)
     */
    boolean onOffsetChanged(SmoothAppBarLayout smoothAppBarLayout, View target, int verticalOffset);
}
