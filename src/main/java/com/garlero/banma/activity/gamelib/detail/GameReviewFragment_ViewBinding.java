package com.garlero.banma.activity.gamelib.detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garlero.banma.R;
import com.garlero.banma.view.StarBar;

/**
 * Binds the review summary views to the fragment's fields. Only starbar and goto_review forward
 * clicks, both to onViewClicked.
 */
public class GameReviewFragment_ViewBinding<T extends GameReviewFragment> implements Unbinder {
  protected T target;

  private View view2131558605;

  private View view2131558735;

  @UiThread
  public GameReviewFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.rating = Utils.findRequiredViewAsType(source, R.id.rating, "field 'rating'", TextView.class);
    view = Utils.findRequiredView(source, R.id.starbar, "field 'starbar' and method 'onViewClicked'");
    target.starbar = Utils.castView(view, R.id.starbar, "field 'starbar'", StarBar.class);
    view2131558605 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.starbarFiveStar = Utils.findRequiredViewAsType(source, R.id.starbar_five_star, "field 'starbarFiveStar'", StarBar.class);
    target.starbarFourStar = Utils.findRequiredViewAsType(source, R.id.starbar_four_star, "field 'starbarFourStar'", StarBar.class);
    target.starbarThreeStar = Utils.findRequiredViewAsType(source, R.id.starbar_three_star, "field 'starbarThreeStar'", StarBar.class);
    target.starbarTwoStar = Utils.findRequiredViewAsType(source, R.id.starbar_two_star, "field 'starbarTwoStar'", StarBar.class);
    target.starbarOneStar = Utils.findRequiredViewAsType(source, R.id.starbar_one_star, "field 'starbarOneStar'", StarBar.class);
    target.fiveStarPercent = Utils.findRequiredViewAsType(source, R.id.five_star_percent, "field 'fiveStarPercent'", TextView.class);
    target.fourStarPercent = Utils.findRequiredViewAsType(source, R.id.four_star_percent, "field 'fourStarPercent'", TextView.class);
    target.threeStarPercent = Utils.findRequiredViewAsType(source, R.id.three_star_percent, "field 'threeStarPercent'", TextView.class);
    target.twoStarPercent = Utils.findRequiredViewAsType(source, R.id.two_star_percent, "field 'twoStarPercent'", TextView.class);
    target.oneStarPercent = Utils.findRequiredViewAsType(source, R.id.one_star_percent, "field 'oneStarPercent'", TextView.class);
    target.allReview = Utils.findRequiredViewAsType(source, R.id.all_review, "field 'allReview'", TextView.class);
    target.gotoReviewLayout = Utils.findRequiredViewAsType(source, R.id.goto_review_layout, "field 'gotoReviewLayout'", RelativeLayout.class);
    target.space = Utils.findRequiredView(source, R.id.space, "field 'space'");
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

    target.rating = null;
    target.starbar = null;
    target.starbarFiveStar = null;
    target.starbarFourStar = null;
    target.starbarThreeStar = null;
    target.starbarTwoStar = null;
    target.starbarOneStar = null;
    target.fiveStarPercent = null;
    target.fourStarPercent = null;
    target.threeStarPercent = null;
    target.twoStarPercent = null;
    target.oneStarPercent = null;
    target.allReview = null;
    target.gotoReviewLayout = null;
    target.space = null;

    view2131558605.setOnClickListener(null);
    view2131558605 = null;
    view2131558735.setOnClickListener(null);
    view2131558735 = null;

    this.target = null;
  }
}
