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
 * Connects VCodeActivity's annotated fields and click handler to layout views. It assigns the
 * fields directly, so they must not be private.
 */
public class VCodeActivity_ViewBinding<T extends VCodeActivity> implements Unbinder {
  protected T target;

  /**
   * The three clickable views are kept so unbind can detach their listeners.
   */
  private View view2131558638;

  private View view2131558652;

  private View view2131558653;

  @UiThread
  public VCodeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView and findRequiredViewAsType throw when a view is missing or of another type,
    // so the layout must contain all twelve ids.
    view = Utils.findRequiredView(source, R.id.left_view, "field 'leftView' and method 'onViewClicked'");
    target.leftView = Utils.castView(view, R.id.left_view, "field 'leftView'", ImageView.class);
    view2131558638 = view;
    // DebouncingOnClickListener ignores a click that arrives while another debounced click is
    // still pending. All three buttons route to onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'titleView'", TextView.class);
    target.textToast = Utils.findRequiredViewAsType(source, R.id.text_toast, "field 'textToast'", TextView.class);
    target.textPhone = Utils.findRequiredViewAsType(source, R.id.text_phone, "field 'textPhone'", TextView.class);
    target.editVcode1 = Utils.findRequiredViewAsType(source, R.id.edit_vcode1, "field 'editVcode1'", EditText.class);
    target.editVcode2 = Utils.findRequiredViewAsType(source, R.id.edit_vcode2, "field 'editVcode2'", EditText.class);
    target.editVcode3 = Utils.findRequiredViewAsType(source, R.id.edit_vcode3, "field 'editVcode3'", EditText.class);
    target.editVcode4 = Utils.findRequiredViewAsType(source, R.id.edit_vcode4, "field 'editVcode4'", EditText.class);
    target.editVcode5 = Utils.findRequiredViewAsType(source, R.id.edit_vcode5, "field 'editVcode5'", EditText.class);
    target.editVcode6 = Utils.findRequiredViewAsType(source, R.id.edit_vcode6, "field 'editVcode6'", EditText.class);
    view = Utils.findRequiredView(source, R.id.text_vcode, "field 'textVcode' and method 'onViewClicked'");
    target.textVcode = Utils.castView(view, R.id.text_vcode, "field 'textVcode'", TextView.class);
    view2131558652 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_next, "field 'textNext' and method 'onViewClicked'");
    target.textNext = Utils.castView(view, R.id.text_next, "field 'textNext'", TextView.class);
    view2131558653 = view;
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
    // unbind may run only once, and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.leftView = null;
    target.titleView = null;
    target.textToast = null;
    target.textPhone = null;
    target.editVcode1 = null;
    target.editVcode2 = null;
    target.editVcode3 = null;
    target.editVcode4 = null;
    target.editVcode5 = null;
    target.editVcode6 = null;
    target.textVcode = null;
    target.textNext = null;

    // Clearing the listeners drops their hold on target.
    view2131558638.setOnClickListener(null);
    view2131558638 = null;
    view2131558652.setOnClickListener(null);
    view2131558652 = null;
    view2131558653.setOnClickListener(null);
    view2131558653 = null;

    this.target = null;
  }
}
