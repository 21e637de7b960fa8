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
 * Binds ForgetPwdActivity's views and sends clicks on left_view and text_finish to onViewClicked.
 */
public class ForgetPwdActivity_ViewBinding<T extends ForgetPwdActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the listener from the view bound to left_view.
   */
  private View view2131558638;

  private View view2131558545;

  @UiThread
  public ForgetPwdActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Fails if the layout has no such view. The message names the field and method that needed it.
    view = Utils.findRequiredView(source, R.id.left_view, "field 'leftView' and method 'onViewClicked'");
    target.leftView = Utils.castView(view, R.id.left_view, "field 'leftView'", ImageView.class);
    view2131558638 = view;
    // The debouncing listener drops a click that arrives too soon after another, so one tap
    // submits once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'titleView'", TextView.class);
    target.textToast = Utils.findRequiredViewAsType(source, R.id.text_toast, "field 'textToast'", TextView.class);
    target.editPwd = Utils.findRequiredViewAsType(source, R.id.edit_pwd, "field 'editPwd'", EditText.class);
    view = Utils.findRequiredView(source, R.id.text_finish, "field 'textFinish' and method 'onViewClicked'");
    target.textFinish = Utils.castView(view, R.id.text_finish, "field 'textFinish'", TextView.class);
    view2131558545 = view;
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
    // Unbinding works once only; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.leftView = null;
    target.titleView = null;
    target.textToast = null;
    target.editPwd = null;
    target.textFinish = null;

    // Detaches the listeners before dropping the references, so the views no longer call into the
    // activity.
    view2131558638.setOnClickListener(null);
    view2131558638 = null;
    view2131558545.setOnClickListener(null);
    view2131558545 = null;

    this.target = null;
  }
}
