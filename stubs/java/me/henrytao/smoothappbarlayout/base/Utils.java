package me.henrytao.smoothappbarlayout.base;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import me.henrytao.smoothappbarlayout.SmoothAppBarLayout;

/**
 * Stand-in for the smooth app bar's helpers (the library is served by no registry).
 */
public class Utils {

    /**
     * Scrolls scrollTarget so that it matches the bar's offset, unless it is the target the bar
     * follows or already matches (when the bar is fully collapsed, any scroll past its range
     * matches).
     *
     * @return whether scrollTarget was moved
     */
    public static boolean syncOffset(SmoothAppBarLayout smoothAppBarLayout, View target, int verticalOffset, View scrollTarget) {
        if (scrollTarget == null || scrollTarget == target) {
            return false;
        }
        int wanted = -verticalOffset;
        int current = getScrollY(scrollTarget);
        if (current == wanted || (wanted >= smoothAppBarLayout.getTotalScrollRange() && current >= wanted)) {
            return false;
        }
        scrollTo(scrollTarget, wanted);
        return true;
    }

    /**
     * @return how far the view's content has moved up, or Integer.MAX_VALUE past its first item
     */
    public static int getScrollY(View view) {
        if (view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) view;
            if (recyclerView.getChildCount() == 0 || recyclerView.getLayoutManager() == null) {
                return 0;
            }
            View first = recyclerView.getChildAt(0);
            if (recyclerView.getChildAdapterPosition(first) > 0) {
                return Integer.MAX_VALUE;
            }
            return recyclerView.getPaddingTop() - recyclerView.getLayoutManager().getDecoratedTop(first);
        }
        return view.getScrollY();
    }

    /**
     * Scrolls the view's content to the given scroll (see getScrollY).
     */
    public static void scrollTo(View view, int y) {
        if (view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) view;
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, -y);
            } else {
                int current = getScrollY(recyclerView);
                if (current != Integer.MAX_VALUE) {
                    recyclerView.scrollBy(0, y - current);
                }
            }
        } else {
            view.scrollTo(0, y);
        }
    }
}
