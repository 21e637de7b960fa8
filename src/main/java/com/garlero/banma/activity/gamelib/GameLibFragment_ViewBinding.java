package com.garlero.banma.activity.gamelib;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garlero.banma.R;
import com.garlero.banma.view.NoScrollGridView;

/**
 * Binds GameLibFragment's views and click handler. unbind reverses every assignment made here.
 */
public class GameLibFragment_ViewBinding<T extends GameLibFragment> implements Unbinder {
  protected T target;

  private View viewMoreView;

  private View checkMoreView;

  private View newTagViewMoreView;

  @UiThread
  public GameLibFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has another type, so the
    // layout must contain all of these ids.
    target.leftView = Utils.findRequiredViewAsType(source, R.id.left_view, "field 'leftView'", ImageView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'titleView'", TextView.class);
    target.rightView = Utils.findRequiredViewAsType(source, R.id.right_view, "field 'rightView'", ImageView.class);
    target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefresh'", SwipeRefreshLayout.class);
    target.gameGrid = Utils.findRequiredViewAsType(source, R.id.game_grid, "field 'gameGrid'", NoScrollGridView.class);
    target.newGameRecyclerView = Utils.findRequiredViewAsType(source, R.id.new_game_recycler_view, "field 'newGameRecyclerView'", RecyclerView.class);
    target.tagGameLayout = Utils.findRequiredViewAsType(source, R.id.tag_game_layout, "field 'tagGameLayout'", ScrollView.class);
    target.hotGameLayout = Utils.findRequiredViewAsType(source, R.id.hot_game_layout, "field 'hotGameLayout'", ScrollView.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", LinearLayout.class);
    target.tagLayout = Utils.findRequiredViewAsType(source, R.id.tag_layout, "field 'tagLayout'", LinearLayout.class);
    target.tagScrollView = Utils.findRequiredViewAsType(source, R.id.tag_scroll_view, "field 'tagScrollView'", ScrollView.class);
    target.gameLayout = Utils.findRequiredViewAsType(source, R.id.game_layout, "field 'gameLayout'", LinearLayout.class);
    target.hotGameLinearlayout = Utils.findRequiredViewAsType(source, R.id.hot_game_linearlayout, "field 'hotGameLinearlayout'", LinearLayout.class);
    target.weekHotest = Utils.findRequiredViewAsType(source, R.id.week_hotest, "field 'weekHotest'", TextView.class);
    // The three clickable views are kept in fields so that unbind can detach their listeners after
    // the target's fields are cleared.
    View view = Utils.findRequiredView(source, R.id.view_more, "field 'viewMore' and method 'onViewClicked'");
    target.viewMore = Utils.castView(view, R.id.view_more, "field 'viewMore'", TextView.class);
    viewMoreView = view;
    // The debouncing listener ignores clicks that come in quick succession. All three views call
    // the same target method, which must tell them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.check_more, "field 'checkMore' and method 'onViewClicked'");
    target.checkMore = Utils.castView(view, R.id.check_more, "field 'checkMore'", TextView.class);
    checkMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.new_tag_view_more, "field 'newTagViewMore' and method 'onViewClicked'");
    target.newTagViewMore = Utils.castView(view, R.id.new_tag_view_more, "field 'newTagViewMore'", TextView.class);
    newTagViewMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second call to unbind throws, because target is already null after the first call.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.leftView = null;
    target.titleView = null;
    target.rightView = null;
    target.swipeRefresh = null;
    target.gameGrid = null;
    target.newGameRecyclerView = null;
    target.tagGameLayout = null;
    target.hotGameLayout = null;
    target.contentLayout = null;
    target.tagLayout = null;
    target.tagScrollView = null;
    target.gameLayout = null;
    target.hotGameLinearlayout = null;
    target.weekHotest = null;
    target.viewMore = null;
    target.checkMore = null;
    target.newTagViewMore = null;

    // Removing the listeners drops the anonymous classes' references to the target, so the views
    // no longer hold the fragment.
    viewMoreView.setOnClickListener(null);
    viewMoreView = null;
    checkMoreView.setOnClickListener(null);
    checkMoreView = null;
    newTagViewMoreView.setOnClickListener(null);
    newTagViewMoreView = null;
    // This is cleared last. The null check at the top of unbind reads it.
    this.target = null;
  }
}
