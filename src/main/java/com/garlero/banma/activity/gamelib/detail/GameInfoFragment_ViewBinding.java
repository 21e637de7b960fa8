package com.garlero.banma.activity.gamelib.detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garlero.banma.R;
import com.garlero.banma.view.NoScrollListView;
import com.garlero.banma.view.StarBar;

/**
 * Binds the views of the fragment's layout to its fields and routes clicks to onViewClicked. The
 * matching unbind must run once before the fragment drops its view.
 */
public class GameInfoFragment_ViewBinding<T extends GameInfoFragment> implements Unbinder {
  protected T target;

  private View view2131558730;

  private View view2131558733;

  private View view2131558605;

  private View view2131558659;

  private View view2131558732;

  private View view2131558735;

  @UiThread
  public GameInfoFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.developer = Utils.findRequiredViewAsType(source, R.id.developer, "field 'developer'", TextView.class);
    target.downloadCount = Utils.findRequiredViewAsType(source, R.id.download_count, "field 'downloadCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.run, "field 'run' and method 'onViewClicked'");
    target.run = Utils.castView(view, R.id.run, "field 'run'", TextView.class);
    // Keeps the clickable view so unbind can detach the listener. Otherwise the anonymous listener
    // would keep the fragment reachable from the view.
    view2131558730 = view;
    // Debounced, so rapid repeat taps collapse into a single onViewClicked call. All six clickable
    // views share that one method, which has to tell them apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.downloadList = Utils.findRequiredViewAsType(source, R.id.download_list, "field 'downloadList'", NoScrollListView.class);
    view = Utils.findRequiredView(source, R.id.all_review, "field 'allReview' and method 'onViewClicked'");
    target.allReview = Utils.castView(view, R.id.all_review, "field 'allReview'", TextView.class);
    view2131558733 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.starbar, "field 'starbar' and method 'onViewClicked'");
    target.starbar = Utils.castView(view, R.id.starbar, "field 'starbar'", StarBar.class);
    view2131558605 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mediaRecyclerview = Utils.findRequiredViewAsType(source, R.id.media_recyclerview, "field 'mediaRecyclerview'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.content, "field 'content' and method 'onViewClicked'");
    target.content = Utils.castView(view, R.id.content, "field 'content'", TextView.class);
    view2131558659 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.open_all_content, "field 'openAllContent' and method 'onViewClicked'");
    target.openAllContent = Utils.castView(view, R.id.open_all_content, "field 'openAllContent'", TextView.class);
    view2131558732 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.gotoReviewLayout = Utils.findRequiredViewAsType(source, R.id.goto_review_layout, "field 'gotoReviewLayout'", RelativeLayout.class);
    target.hotReviewTitle = Utils.findRequiredViewAsType(source, R.id.hot_review_title, "field 'hotReviewTitle'", LinearLayout.class);
    target.space = Utils.findRequiredView(source, R.id.space, "field 'space'");
    // goto_review only gets a listener and has no field, so it is reachable only through this
    // stored view.
    view = Utils.findRequiredView(source, R.id.goto_review, "method 'onViewClicked'");
    view2131558735 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.developer = null;
    target.downloadCount = null;
    target.run = null;
    target.downloadList = null;
    target.allReview = null;
    target.starbar = null;
    target.mediaRecyclerview = null;
    target.content = null;
    target.openAllContent = null;
    target.gotoReviewLayout = null;
    target.hotReviewTitle = null;
    target.space = null;

    // The listeners are detached after the fields are nulled. This works because the stored views
    // are separate from the target's fields.
    view2131558730.setOnClickListener(null);
    view2131558730 = null;
    view2131558733.setOnClickListener(null);
    view2131558733 = null;
    view2131558605.setOnClickListener(null);
    view2131558605 = null;
    view2131558659.setOnClickListener(null);
    view2131558659 = null;
    view2131558732.setOnClickListener(null);
    view2131558732 = null;
    view2131558735.setOnClickListener(null);
    view2131558735 = null;

    this.target = null;
  }
}
