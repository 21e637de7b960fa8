package me.henrytao.smoothappbarlayout;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

import me.henrytao.smoothappbarlayout.base.ObservableFragment;
import me.henrytao.smoothappbarlayout.base.Utils;

/**
 * Stand-in for the smooth app bar, which no registry serves: a design AppBarLayout that lies over
 * the fragments' scrolling views and moves with them instead of taking nested scrolls. Before each
 * frame it reads the scroll of the visible ObservableFragment's target, moves up by as much (at
 * most its total scroll range, set by its children's scroll flags) and, when that changes, tells
 * every ObservableFragment of the screen the new offset. The targets' content starts with a space
 * as tall as the part of the bar that scrolls away.
 */
public class SmoothAppBarLayout extends AppBarLayout implements CoordinatorLayout.AttachedBehavior {

    private int mOffset;

    private final ViewTreeObserver.OnPreDrawListener mPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            followTarget();
            return true;
        }
    };

    public SmoothAppBarLayout(Context context) {
        super(context);
    }

    public SmoothAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(mPreDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(mPreDrawListener);
        super.onDetachedFromWindow();
    }

    /**
     * Expanding scrolls the visible target to its top; collapsing scrolls it by the bar's range.
     */
    @Override
    public void setExpanded(boolean expanded, boolean animate) {
        int scroll = expanded ? 0 : getTotalScrollRange();
        ObservableFragment current = getCurrentFragment();
        View target = current != null ? current.getScrollTarget() : null;
        if (target != null) {
            Utils.scrollTo(target, scroll);
        } else {
            mOffset = -scroll;
            setTranslationY(mOffset);
        }
    }

    /**
     * A behaviour that only lays the bar out, so that nested scrolls don't move it.
     */
    @NonNull
    @Override
    public CoordinatorLayout.Behavior getBehavior() {
        return new CoordinatorLayout.Behavior<SmoothAppBarLayout>() {
        };
    }

    private void followTarget() {
        ObservableFragment current = getCurrentFragment();
        View target = current != null ? current.getScrollTarget() : null;
        if (target == null) {
            return;
        }
        int offset = -Math.min(Utils.getScrollY(target), getTotalScrollRange());
        if (offset == mOffset) {
            return;
        }
        mOffset = offset;
        setTranslationY(offset);
        for (ObservableFragment fragment : getFragments()) {
            fragment.onOffsetChanged(this, target, offset);
        }
    }

    /**
     * The fragment the user sees (a pager marks it with the user-visible hint).
     */
    private ObservableFragment getCurrentFragment() {
        for (ObservableFragment fragment : getFragments()) {
            Fragment f = (Fragment) fragment;
            if (f.isVisible() && f.getUserVisibleHint()) {
                return fragment;
            }
        }
        return null;
    }

    private List<ObservableFragment> getFragments() {
        List<ObservableFragment> result = new ArrayList<>();
        Context context = getContext();
        while (!(context instanceof FragmentActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) context).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ObservableFragment && fragment.getView() != null) {
                    result.add((ObservableFragment) fragment);
                }
            }
        }
        return result;
    }
}
