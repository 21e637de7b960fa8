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

/**
 * Binds the PersonalFragment fields to views under source and sends clicks on eight of them to
 * target.onViewClicked. The unbind method undoes all of it.
 */
public class PersonalFragment_ViewBinding<T extends PersonalFragment> implements Unbinder {
  protected T target;

  /**
   * Each view that gets a click listener is kept here so that unbind can remove the listener after
   * the target's fields are nulled.
   */
  private View view2131624680;

  private View view2131624683;

  private View view2131624263;

  private View view2131624697;

  private View view2131624698;

  private View view2131624699;

  private View view2131624700;

  private View view2131624307;

  @UiThread
  public PersonalFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout has no view with this id. The quoted description names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.left_view, "field 'leftView' and method 'onViewClicked'");
    // castView throws if the found view is not an ImageView, so a wrong widget type fails at bind
    // time, not at first use.
    target.leftView = Utils.castView(view, R.id.left_view, "field 'leftView'", ImageView.class);
    view2131624680 = view;
    // All clicks are debounced, so a second tap that comes before the first is handled is ignored.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every clickable view shares this one handler, so the fragment must tell them apart by
        // the view's id.
        target.onViewClicked(p0);
      }
    });
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'titleView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.right_view, "field 'rightView' and method 'onViewClicked'");
    target.rightView = Utils.castView(view, R.id.right_view, "field 'rightView'", ImageView.class);
    view2131624683 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.imageAvatar = Utils.findRequiredViewAsType(source, R.id.image_avatar, "field 'imageAvatar'", ImageView.class);
    target.textName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'textName'", TextView.class);
    target.imageFlag = Utils.findRequiredViewAsType(source, R.id.image_flag, "field 'imageFlag'", ImageView.class);
    target.textId = Utils.findRequiredViewAsType(source, R.id.text_id, "field 'textId'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_user_info, "field 'layoutUserInfo' and method 'onViewClicked'");
    target.layoutUserInfo = Utils.castView(view, R.id.layout_user_info, "field 'layoutUserInfo'", RelativeLayout.class);
    view2131624263 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_install, "field 'layoutInstall' and method 'onViewClicked'");
    target.layoutInstall = Utils.castView(view, R.id.layout_install, "field 'layoutInstall'", RelativeLayout.class);
    view2131624697 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_play, "field 'layoutPlay' and method 'onViewClicked'");
    target.layoutPlay = Utils.castView(view, R.id.layout_play, "field 'layoutPlay'", RelativeLayout.class);
    view2131624698 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_collect, "field 'layoutCollect' and method 'onViewClicked'");
    target.layoutCollect = Utils.castView(view, R.id.layout_collect, "field 'layoutCollect'", RelativeLayout.class);
    view2131624699 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_manager, "field 'layoutManager' and method 'onViewClicked'");
    target.layoutManager = Utils.castView(view, R.id.layout_manager, "field 'layoutManager'", RelativeLayout.class);
    view2131624700 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_login, "field 'textLogin' and method 'onViewClicked'");
    target.textLogin = Utils.castView(view, R.id.text_login, "field 'textLogin'", TextView.class);
    view2131624307 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.layoutLogin = Utils.findRequiredViewAsType(source, R.id.layout_login, "field 'layoutLogin'", RelativeLayout.class);
    target.textInstallCount = Utils.findRequiredViewAsType(source, R.id.text_install_count, "field 'textInstallCount'", TextView.class);
    target.textPlayCount = Utils.findRequiredViewAsType(source, R.id.text_play_count, "field 'textPlayCount'", TextView.class);
    target.textCollectCount = Utils.findRequiredViewAsType(source, R.id.text_collect_count, "field 'textCollectCount'", TextView.class);
    target.vip = Utils.findRequiredViewAsType(source, R.id.vip, "field 'vip'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind may run only once. A second call throws because target was cleared at the end of the
    // first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.leftView = null;
    target.titleView = null;
    target.rightView = null;
    target.imageAvatar = null;
    target.textName = null;
    target.imageFlag = null;
    target.textId = null;
    target.layoutUserInfo = null;
    target.layoutInstall = null;
    target.layoutPlay = null;
    target.layoutCollect = null;
    target.layoutManager = null;
    target.textLogin = null;
    target.layoutLogin = null;
    target.textInstallCount = null;
    target.textPlayCount = null;
    target.textCollectCount = null;
    target.vip = null;

    // Each anonymous listener holds target. Removing it stops a view that lives longer than the
    // fragment from keeping the fragment reachable.
    view2131624680.setOnClickListener(null);
    view2131624680 = null;
    view2131624683.setOnClickListener(null);
    view2131624683 = null;
    view2131624263.setOnClickListener(null);
    view2131624263 = null;
    view2131624697.setOnClickListener(null);
    view2131624697 = null;
    view2131624698.setOnClickListener(null);
    view2131624698 = null;
    view2131624699.setOnClickListener(null);
    view2131624699 = null;
    view2131624700.setOnClickListener(null);
    view2131624700 = null;
    view2131624307.setOnClickListener(null);
    view2131624307 = null;

    // Clearing target marks this binding as spent and arms the check above.
    this.target = null;
  }
}
