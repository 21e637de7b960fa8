package com.garlero.banma.activity.center;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garlero.banma.R;

public class OnMeNoticeAdapter$ViewHolder_ViewBinding<T extends OnMeNoticeAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public OnMeNoticeAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from item_message or is bound to a different view
    // type.
    target.image_flag = Utils.findRequiredViewAsType(source, R.id.image_flag, "field 'image_flag'", ImageView.class);
    target.text_message_type = Utils.findRequiredViewAsType(source, R.id.text_message_type, "field 'text_message_type'", TextView.class);
    target.post_time = Utils.findRequiredViewAsType(source, R.id.post_time, "field 'post_time'", TextView.class);
    target.text_content = Utils.findRequiredViewAsType(source, R.id.text_content, "field 'text_content'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws, because target is nulled at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.image_flag = null;
    target.text_message_type = null;
    target.post_time = null;
    target.text_content = null;

    this.target = null;
  }
}
