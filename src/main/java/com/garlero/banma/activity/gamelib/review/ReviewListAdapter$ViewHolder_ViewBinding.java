package com.garlero.banma.activity.gamelib.review;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garlero.banma.R;
import com.garlero.banma.view.NoScrollGridView;
import com.garlero.banma.view.StarBar;

/**
 * Looks up each of the row's views by id and stores it in the holder's field. Every view must
 * exist and have the stated type, or construction fails.
 */
public class ReviewListAdapter$ViewHolder_ViewBinding<T extends ReviewListAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ReviewListAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted field name is used only in the error raised when a view is missing or has the
    // wrong type.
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
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind may run only once. target is cleared at the end, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing every field drops the holder's references to the row's views.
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

    this.target = null;
  }
}
