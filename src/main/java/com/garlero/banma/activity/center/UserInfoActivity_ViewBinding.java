package com.garlero.banma.activity.center;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garlero.banma.R;

/**
 * Binds UserInfoActivity's views and click handlers. The clickable views are kept so that unbind()
 * can detach their listeners.
 */
public class UserInfoActivity_ViewBinding<T extends UserInfoActivity> implements Unbinder {
  protected T target;

  private View leftViewItem;

  private View imageCameraItem;

  private View textFinishItem;

  @UiThread
  public UserInfoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing. The description string becomes part of that
    // error message.
    view = Utils.findRequiredView(source, R.id.left_view, "field 'leftView' and method 'onViewClicked'");
    target.leftView = Utils.castView(view, R.id.left_view, "field 'leftView'", ImageView.class);
    leftViewItem = view;
    // ButterKnife's debouncing listener drops a click that arrives before the previous one has
    // finished dispatching, so one tap does not trigger two handlers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'titleView'", TextView.class);
    target.textToast = Utils.findRequiredViewAsType(source, R.id.text_toast, "field 'textToast'", TextView.class);
    view = Utils.findRequiredView(source, R.id.image_camera, "field 'imageCamera' and method 'onViewClicked'");
    target.imageCamera = Utils.castView(view, R.id.image_camera, "field 'imageCamera'", ImageView.class);
    imageCameraItem = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.editNickname = Utils.findRequiredViewAsType(source, R.id.edit_nickname, "field 'editNickname'", EditText.class);
    view = Utils.findRequiredView(source, R.id.text_finish, "field 'textFinish' and method 'onViewClicked'");
    target.textFinish = Utils.castView(view, R.id.text_finish, "field 'textFinish'", TextView.class);
    textFinishItem = view;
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
    T target = this.target;
    // Unbinding is allowed once. A second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so the binding no longer references the activity.
    this.target = null;

    target.leftView = null;
    target.titleView = null;
    target.textToast = null;
    target.imageCamera = null;
    target.editNickname = null;
    target.textFinish = null;

    // Removing the listeners breaks the chain from each view, through its anonymous listener, to
    // the target activity.
    leftViewItem.setOnClickListener(null);
    leftViewItem = null;
    imageCameraItem.setOnClickListener(null);
    imageCameraItem = null;
    textFinishItem.setOnClickListener(null);
    textFinishItem = null;
  }
}
