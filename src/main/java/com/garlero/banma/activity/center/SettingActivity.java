/*
 * Settings screen that shows the image cache size and app version, and keeps four notification and
 * cleanup switches in shared preferences under fixed keys. Clearing the cache goes through a
 * confirmation dialog. A background thread then deletes the disk cache and signals the handler,
 * which refreshes the screen on the main thread. The version row hands off to UpgradeHelper, whose
 * force-close callback ends the activity and the application. Logout revokes the third-party
 * authorization, clears the stored user, posts a login event and closes the screen.
 */
package com.garlero.banma.activity.center;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garlero.banma.R;
import com.garlero.banma.base.BanmaApplication;
import com.garlero.banma.base.BaseActivity;
import com.garlero.banma.base.event.ActionEvent;
import com.garlero.banma.base.event.ActionType;
import com.garlero.banma.base.image.ImageLoader;
import com.garlero.banma.base.network.AppParams;
import com.garlero.banma.base.storage.SharedPreferencesUtil;
import com.garlero.banma.constant.UserConstant;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.manager.social.UmengShareManager;
import com.garlero.banma.upgrade.UpgradeHelper;
import com.garlero.banma.utils.DoubleClickDefender;
import com.garlero.banma.utils.ProgressUtils;
import com.garlero.banma.view.CommonCustomDialog;
import com.tools.customview.widget.SlipSwitch;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends BaseActivity {
  @BindView(R.id.left_view)
  ImageView leftView;
  @BindView(R.id.title_view)
  TextView titleView;

  @BindView(R.id.switch_game)
  SlipSwitch switchGame;
  @BindView(R.id.layout_game_msg)
  RelativeLayout layoutGameMsg;
  @BindView(R.id.switch_system)
  SlipSwitch switchSystem;
  @BindView(R.id.layout_system_msg)
  RelativeLayout layoutSystemMsg;
  @BindView(R.id.switch_recommend)
  SlipSwitch switchRecommend;
  @BindView(R.id.layout_recommend)
  RelativeLayout layoutRecommend;

  @BindView(R.id.switch_delete)
  SlipSwitch switchDelete;
  @BindView(R.id.layout_auto_delete)
  RelativeLayout layoutAutoDelete;
  @BindView(R.id.text_cache)
  TextView textCache;
  @BindView(R.id.layout_clear_cache)
  RelativeLayout layoutClearCache;

  @BindView(R.id.text_version)
  TextView textVersion;
  @BindView(R.id.layout_check_version)
  RelativeLayout layoutCheckVersion;
  @BindView(R.id.layout_about_us)
  RelativeLayout layoutAboutUs;

  @BindView(R.id.text_logout)
  TextView textLogout;

  @BindView(R.id.check_version_red_dot)
  View checkVersionRedDot;

  private CommonCustomDialog dialog;
  private Context mContext;
  private SharedPreferencesUtil util;

  private UpgradeHelper mUpgradeHelper;

  /**
   * The has_new_version extra is read back in initView; without it the default is false and the
   * row shows the plain version name.
   */
  public static Intent getIntent(Context context, boolean hasNewVersion){
    Intent intent = new Intent();
    intent.setClass(context, SettingActivity.class);
    intent.putExtra("has_new_version", hasNewVersion);
    return intent;
  }
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_setting);
    // Binding must come before initView, because every init step writes to bound views, which are
    // null until then.
    ButterKnife.bind(this);
    initView(this);

    // The helper is used only from startUpgrade; when it calls onForceClose, this screen finishes
    // and then BanmaApplication.finish runs for the whole app.
    mUpgradeHelper = new UpgradeHelper(this, mOnApkUpgradChecked);
  }

  private UpgradeHelper.OnApkUpgradeChecked mOnApkUpgradChecked = new UpgradeHelper.OnApkUpgradeChecked() {
    @Override
    public void onForceClose() {
      finish();
      BanmaApplication.finish(SettingActivity.this);
    }
  };

  public void startUpgrade(){
    mUpgradeHelper.start(true);
  }

  private void initView(Context context) {
    mContext = context;
    titleView.setText(R.string.setting);
    // The size is read synchronously here and read again in the handler once clearing completes.
    textCache.setText(ImageLoader.getInstance().getCacheSize(context));
    // The logout text is GONE for a logged-out user and so cannot be clicked, which means the
    // logout branch and deleteAuth run only when a user is stored.
    if (UserManager.getInstance(this).isLogin()) {
      textLogout.setVisibility(View.VISIBLE);
    } else {
      textLogout.setVisibility(View.GONE);
    }
    // The version name is set first so that the new-version check below can overwrite it;
    // reversing the order would hide the new-version marker.
    initVersion(context);

    if (getIntent().getBooleanExtra("has_new_version",false)){
      checkVersionRedDot.setVisibility(View.VISIBLE);
      textVersion.setText(R.string.new_version);
    }

    initDialog(context);

    initPushState(context);
  }

  private void initVersion(Context context) {
    textVersion.setText(AppParams.getAppVersionName(context));
  }

  private void initDialog(Context context) {
    // The dialog is built once and reused for each clear-cache tap.
    dialog = new CommonCustomDialog.Builder(context)
            .setTitle(" ")
            .setMessage(R.string.dialog_clear_cache)
            .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Progress is shown on the main thread before the worker starts, and the handler
                // dismisses it when the work is done.
                ProgressUtils.showProgress(mContext, R.string.clearing_cache);
                // Deleting the disk cache runs off the main thread, so views cannot be touched
                // here; the empty message hands the update to the handler, which ignores the
                // message value.
                new Thread(new Runnable() {
                  @Override
                  public void run() {
                    ImageLoader.getInstance().clearDiskCache(mContext);
                    handler.sendEmptyMessage(0);
                  }
                }).start();
              }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            })
            .create();
  }

  private void initPushState(Context context) {
    util = SharedPreferencesUtil.getInstance(context);
    // Every key defaults to true, so with no saved preferences all four switches start on.
    switchGame.setSwitchState(util.getBoolean("push_game_notice", true));
    switchSystem.setSwitchState(util.getBoolean("push_sys_notice", true));
    switchRecommend.setSwitchState(util.getBoolean("push_recommend", true));
    switchDelete.setSwitchState(util.getBoolean("delete_after_install", true));
    // Each listener writes to the same key its switch was read from, so the stored state and the
    // displayed state stay paired.
    switchGame.setOnSwitchListener(new PushSwitchListener("push_game_notice"));
    switchSystem.setOnSwitchListener(new PushSwitchListener("push_sys_notice"));
    switchRecommend.setOnSwitchListener(new PushSwitchListener("push_recommend"));
    switchDelete.setOnSwitchListener(new PushSwitchListener("delete_after_install"));
  }

  /**
   * Uses the outer util field, so instances must be created only after initPushState has assigned
   * it, as they are.
   */
  private class PushSwitchListener implements SlipSwitch.OnSwitchListener {

    private String type;

    public PushSwitchListener(String type) {
      this.type = type;
    }

    @Override
    public void onSwitched(boolean isSwitchOn) {
      util.saveBooleanParam(type, isSwitchOn);
    }
  }

  @OnClick({R.id.left_view, R.id.layout_clear_cache, R.id.layout_check_version, R.id.layout_about_us, R.id.text_logout})
  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.left_view:
        finish();
        break;
      case R.id.layout_clear_cache:
        // A second tap while the dialog is open closes it rather than showing it again.
        if (dialog.isShowing()) {
          dialog.dismiss();
        } else {
          dialog.show();
        }
        break;
      case R.id.layout_check_version:
        // The double-click guard stops rapid taps from starting the upgrade check, or opening the
        // about screen, more than once.
        if (!DoubleClickDefender.isFastDoubleClick()) {
          startUpgrade();
        }
        break;
      case R.id.layout_about_us:
        if (!DoubleClickDefender.isFastDoubleClick()) {
          startActivity(new Intent(this, AboutUsActivity.class));
        }
        break;
      case R.id.text_logout:
        // deleteAuth reads the platform of the stored user, so it must run before clearUser wipes
        // that user.
        deleteAuth();
        UserManager.getInstance(this).clearUser();
        EventBus.getDefault().post(new ActionEvent<>(ActionType.LOGIN_NOTICE));
        finish();
        break;
    }
  }

  private void deleteAuth() {
    // For example, a stored WEIXIN code maps to SHARE_MEDIA.WEIXIN and is revoked; any code other
    // than QQ, WEIBO or WEIXIN gives null and the revocation is skipped.
    SHARE_MEDIA platform = getPlatformType(UserManager.getInstance(this).getUser().getPlatform());
    if (platform != null) {
      UmengShareManager.getInstance().deleteOauth(this, platform, null);
    }
  }

  // Maps the stored login platform code to the Umeng share platform
  private SHARE_MEDIA getPlatformType(int platform) {
    SHARE_MEDIA type = null;
    switch (platform) {
      case UserConstant.PlatformType.QQ:
        type = SHARE_MEDIA.QQ;
        break;
      case UserConstant.PlatformType.WEIBO:
        type = SHARE_MEDIA.SINA;
        break;
      case UserConstant.PlatformType.WEIXIN:
        type = SHARE_MEDIA.WEIXIN;
        break;
    }
    return type;
  }

  /**
   * Created as a field initializer during activity construction, so it is bound to that thread's
   * looper. The cache text, toast and dismissals therefore run there and not on the worker thread.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      textCache.setText(ImageLoader.getInstance().getCacheSize(mContext));
      toast(getString(R.string.clear_success));
      ProgressUtils.dismissProgress();
      dialog.dismiss();
    }
  };
}
