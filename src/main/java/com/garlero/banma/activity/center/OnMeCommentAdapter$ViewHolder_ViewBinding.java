package com.garlero.banma.activity.center;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garlero.banma.R;

public class OnMeCommentAdapter$ViewHolder_ViewBinding<T extends OnMeCommentAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public OnMeCommentAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from the row layout or has another view
    // type. The quoted field name appears in that error.
    target.image_author = Utils.findRequiredViewAsType(source, R.id.image_author, "field 'image_author'", ImageView.class);
    target.text_author = Utils.findRequiredViewAsType(source, R.id.text_author, "field 'text_author'", TextView.class);
    target.post_time = Utils.findRequiredViewAsType(source, R.id.post_time, "field 'post_time'", TextView.class);
    target.text_content = Utils.findRequiredViewAsType(source, R.id.text_content, "field 'text_content'", TextView.class);
    target.text_reply_content = Utils.findRequiredViewAsType(source, R.id.text_reply_content, "field 'text_reply_content'", TextView.class);
    target.image_line = Utils.findRequiredViewAsType(source, R.id.image_line, "field 'image_line'", ImageView.class);
    target.image_icon = Utils.findRequiredViewAsType(source, R.id.image_icon, "field 'image_icon'", ImageView.class);
    target.text_review = Utils.findRequiredViewAsType(source, R.id.text_review, "field 'text_review'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind is an error rather than a no-op, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.image_author = null;
    target.text_author = null;
    target.post_time = null;
    target.text_content = null;
    target.text_reply_content = null;
    target.image_line = null;
    target.image_icon = null;
    target.text_review = null;

    // Dropping the target makes any later unbind call fail at the check above.
    this.target = null;
  }
}
