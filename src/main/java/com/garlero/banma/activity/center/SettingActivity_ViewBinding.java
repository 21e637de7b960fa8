package com.garlero.banma.activity.center;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garlero.banma.R;
import com.tools.customview.widget.SlipSwitch;

/**
 * Binds the SettingActivity fields and sends clicks on five views to target.onViewClicked. unbind
 * undoes all of it.
 */
public class SettingActivity_ViewBinding<T extends SettingActivity> implements Unbinder {
  protected T target;

  /**
   * These hold the click-bound views so that unbind can remove their listeners.
   */
  private View view2131624307;

  private View view2131624320;

  private View view2131624326;

  private View view2131624330;

  private View view2131624335;

  @UiThread
  public SettingActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A missing left_view throws here with the quoted description. A non-ImageView fails in
    // castView below.
    view = Utils.findRequiredView(source, R.id.left_view, "field 'leftView' and method 'onViewClicked'");
    target.leftView = Utils.castView(view, R.id.left_view, "field 'leftView'", ImageView.class);
    view2131624307 = view;
    // Clicks are debounced, so a repeat tap before the first is handled is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'titleView'", TextView.class);
    // The switches get no click listener here. Their changes reach the activity through
    // PushSwitchListener.
    target.switchGame = Utils.findRequiredViewAsType(source, R.id.switch_game, "field 'switchGame'", SlipSwitch.class);
    target.layoutGameMsg = Utils.findRequiredViewAsType(source, R.id.layout_game_msg, "field 'layoutGameMsg'", RelativeLayout.class);
    target.switchSystem = Utils.findRequiredViewAsType(source, R.id.switch_system, "field 'switchSystem'", SlipSwitch.class);
    target.layoutSystemMsg = Utils.findRequiredViewAsType(source, R.id.layout_system_msg, "field 'layoutSystemMsg'", RelativeLayout.class);
    target.switchRecommend = Utils.findRequiredViewAsType(source, R.id.switch_recommend, "field 'switchRecommend'", SlipSwitch.class);
    target.layoutRecommend = Utils.findRequiredViewAsType(source, R.id.layout_recommend, "field 'layoutRecommend'", RelativeLayout.class);
    target.switchDelete = Utils.findRequiredViewAsType(source, R.id.switch_delete, "field 'switchDelete'", SlipSwitch.class);
    target.layoutAutoDelete = Utils.findRequiredViewAsType(source, R.id.layout_auto_delete, "field 'layoutAutoDelete'", RelativeLayout.class);
    target.textCache = Utils.findRequiredViewAsType(source, R.id.text_cache, "field 'textCache'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_clear_cache, "field 'layoutClearCache' and method 'onViewClicked'");
    target.layoutClearCache = Utils.castView(view, R.id.layout_clear_cache, "field 'layoutClearCache'", RelativeLayout.class);
    view2131624320 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.textVersion = Utils.findRequiredViewAsType(source, R.id.text_version, "field 'textVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_check_version, "field 'layoutCheckVersion' and method 'onViewClicked'");
    target.layoutCheckVersion = Utils.castView(view, R.id.layout_check_version, "field 'layoutCheckVersion'", RelativeLayout.class);
    view2131624326 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_about_us, "field 'layoutAboutUs' and method 'onViewClicked'");
    target.layoutAboutUs = Utils.castView(view, R.id.layout_about_us, "field 'layoutAboutUs'", RelativeLayout.class);
    view2131624330 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_logout, "field 'textLogout' and method 'onViewClicked'");
    target.textLogout = Utils.castView(view, R.id.text_logout, "field 'textLogout'", TextView.class);
    view2131624335 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Bound as a plain View with no cast, so any widget type at this id is accepted.
    target.checkVersionRedDot = Utils.findRequiredView(source, R.id.check_version_red_dot, "field 'checkVersionRedDot'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind may run only once. target is null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.leftView = null;
    target.titleView = null;
    target.switchGame = null;
    target.layoutGameMsg = null;
    target.switchSystem = null;
    target.layoutSystemMsg = null;
    target.switchRecommend = null;
    target.layoutRecommend = null;
    target.switchDelete = null;
    target.layoutAutoDelete = null;
    target.textCache = null;
    target.layoutClearCache = null;
    target.textVersion = null;
    target.layoutCheckVersion = null;
    target.layoutAboutUs = null;
    target.textLogout = null;
    target.checkVersionRedDot = null;

    // The listeners hold target. Removing them lets the activity be released even if the views are
    // still referenced.
    view2131624307.setOnClickListener(null);
    view2131624307 = null;
    view2131624320.setOnClickListener(null);
    view2131624320 = null;
    view2131624326.setOnClickListener(null);
    view2131624326 = null;
    view2131624330.setOnClickListener(null);
    view2131624330 = null;
    view2131624335.setOnClickListener(null);
    view2131624335 = null;

    // Marks the binding as cleared so the check above catches a repeat call.
    this.target = null;
  }
}
