package com.garlero.banma.activity.gamelib.detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garlero.banma.R;
import com.garlero.banma.view.NoScrollGridView;
import com.garlero.banma.view.StarBar;

/**
 * Binds the fifteen row views of item_hot_review_list to the ViewHolder's fields. No click
 * listeners are set here; the ViewHolder constructor adds them after binding.
 */
public class HotReviewListAdapter$ViewHolder_ViewBinding<T extends HotReviewListAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public HotReviewListAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.authorName = Utils.findRequiredViewAsType(source, R.id.author_name, "field 'authorName'", TextView.class);
    target.rating = Utils.findRequiredViewAsType(source, R.id.rating, "field 'rating'", TextView.class);
    target.star = Utils.findRequiredViewAsType(source, R.id.star, "field 'star'", StarBar.class);
    target.postTime = Utils.findRequiredViewAsType(source, R.id.post_time, "field 'postTime'", TextView.class);
    target.postContent = Utils.findRequiredViewAsType(source, R.id.post_content, "field 'postContent'", TextView.class);
    target.openAllContent = Utils.findRequiredViewAsType(source, R.id.open_all_content, "field 'openAllContent'", TextView.class);
    target.imageGrid = Utils.findRequiredViewAsType(source, R.id.image_grid, "field 'imageGrid'", NoScrollGridView.class);
    target.client = Utils.findRequiredViewAsType(source, R.id.client, "field 'client'", TextView.class);
    target.commentCount = Utils.findRequiredViewAsType(source, R.id.comment_count, "field 'commentCount'", TextView.class);
    target.likeCount = Utils.findRequiredViewAsType(source, R.id.like_count, "field 'likeCount'", TextView.class);
    target.vip = Utils.findRequiredViewAsType(source, R.id.vip, "field 'vip'", ImageView.class);
    target.delete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'delete'", TextView.class);
    target.editReview = Utils.findRequiredViewAsType(source, R.id.edit_review, "field 'editReview'", TextView.class);
    target.hotReviewTitle = Utils.findRequiredViewAsType(source, R.id.hot_review_title, "field 'hotReviewTitle'", LinearLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.avatar = null;
    target.authorName = null;
    target.rating = null;
    target.star = null;
    target.postTime = null;
    target.postContent = null;
    target.openAllContent = null;
    target.imageGrid = null;
    target.client = null;
    target.commentCount = null;
    target.likeCount = null;
    target.vip = null;
    target.delete = null;
    target.editReview = null;
    target.hotReviewTitle = null;

    this.target = null;
  }
}
