/*
 * Drives sign-in by phone and password or by QQ, Weibo or WeChat authorization, and is the entry
 * point to registration and password reset. Taps pass a double-click guard, then local phone and
 * password checks, then form posts through NetWorkHelper. Registration and reset first ask the
 * server for a verification code, then hand usage, phone and password to VCodeActivity. Every
 * successful login, whichever route, saves the user, may open UserInfoActivity, broadcasts
 * LOGIN_NOTICE, syncs played games, registers the push device and closes this screen. Device token
 * and id are read in onCreate so they are in place before registerPush posts them.
 */
package com.garlero.banma.activity.center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garlero.banma.R;
import com.garlero.banma.activity.CommonWebViewActivity;
import com.garlero.banma.activity.center.my.PlayedHistoryHelper;
import com.garlero.banma.base.BaseActivity;
import com.garlero.banma.base.event.ActionEvent;
import com.garlero.banma.base.event.ActionType;
import com.garlero.banma.base.network.ActivityNetworkCallback;
import com.garlero.banma.base.network.NetWorkHelper;
import com.garlero.banma.base.network.NetworkCallback;
import com.garlero.banma.base.network.Result;
import com.garlero.banma.base.storage.SharedPreferencesUtil;
import com.garlero.banma.constant.UserConstant;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.manager.social.ThirdLoginListener;
import com.garlero.banma.manager.social.UmengShareManager;
import com.garlero.banma.model.AuthUser;
import com.garlero.banma.model.EmptyBean;
import com.garlero.banma.model.UserBean;
import com.garlero.banma.utils.AnimatorUtil;
import com.garlero.banma.utils.DeviceUtil;
import com.garlero.banma.utils.DoubleClickDefender;
import com.garlero.banma.utils.EncryptUtil;
import com.garlero.banma.utils.InputRuleUtils;
import com.garlero.banma.utils.ProgressUtils;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements ThirdLoginListener {
    /**
     * Set to this activity in onCreate. Used as the context for progress dialogs, storage, the
     * user manager and the intents started from here.
     */
    private Context mContext;
    @BindView(R.id.left_view)
    ImageView leftView;
    @BindView(R.id.title_view)
    TextView titleView;
    @BindView(R.id.edit_phone)
    EditText editPhone;
    @BindView(R.id.edit_pwd)
    EditText editPwd;
    @BindView(R.id.text_register)
    TextView textRegister;
    @BindView(R.id.text_login)
    TextView textLogin;
    @BindView(R.id.image_sina)
    ImageView imageSina;
    @BindView(R.id.image_weixin)
    ImageView imageWeixin;
    @BindView(R.id.image_qq)
    ImageView imageQq;
    @BindView(R.id.text_protocol)
    TextView textProtocol;
    @BindView(R.id.text_forget_pwd)
    TextView textForgetPwd;
    @BindView(R.id.text_toast)
    TextView textToast;
    /**
     * Read from shared preferences under "device_token" in getDeviceInfo and sent with deviceId to
     * push/register after any successful login.
     */
    private String deviceToken;
    private String deviceId;

    /**
     * Builds an explicit intent with no extras. The screen needs no input to open.
     */
    public static Intent getIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        return intent;
    }

    /**
     * Views are bound before the title, button state and text watchers touch them. The buttons
     * start dimmed because both fields are empty on open.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext = LoginActivity.this;
        ButterKnife.bind(this);
        titleView.setText(R.string.login);
        disableRegisterButton();
        setInputLimit();
        getDeviceInfo();
    }

    /**
     * Handles every bound view. A tap that DoubleClickDefender reports as too soon after the
     * previous one is dropped entirely, so a quick double tap cannot send two requests.
     */
    @OnClick({R.id.left_view, R.id.text_register, R.id.text_login, R.id.text_protocol, R.id.image_sina, R.id.image_weixin, R.id.image_qq, R.id.text_forget_pwd})
    public void onViewClicked(View view) {
        if (!DoubleClickDefender.isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.left_view:
                    finish();
                    break;
                case R.id.text_register:
                    // Registration here only asks the server to send a code with usage "register".
                    // The phone and password travel on to VCodeActivity, where the flow continues.
                    if (checkInputWhenClickButton()) {
                        sendVCode("register", editPhone.getText().toString(), editPwd.getText().toString());
                    }
                    break;
                case R.id.text_login:
                    if (checkInputWhenClickButton()) {
                        postLogin(editPhone.getText().toString(), editPwd.getText().toString());
                    }
                    break;
                case R.id.text_protocol:
                    // Opens the agreement page in the common web view. The base URL comes from the
                    // banma.server system property, and the built-in default is used when that
                    // property is unset.
                    CommonWebViewActivity.start(mContext, System.getProperty("banma.server", "http://www.gameportal.example/") + "agreement", getString(R.string.protocol));
                    break;
                case R.id.image_sina:
                    // Third-party sign-in needs the platform's app installed; otherwise a toast is
                    // shown and no authorization starts. When authorization succeeds, Umeng calls
                    // back onDoLoginToThird on this activity.
                    if (!UmengShareManager.getInstance().isClientInstalled(this, SHARE_MEDIA.SINA)) {
                        toast(R.string.weibo_has_not_installed);
                    } else {
                        UmengShareManager.getInstance().doOauthVerify(this, SHARE_MEDIA.SINA, this);
                    }
                    break;
                case R.id.image_weixin:
                    if (!UmengShareManager.getInstance().isClientInstalled(this, SHARE_MEDIA.WEIXIN)) {
                        toast(R.string.weixin_has_not_installed);
                    } else {
                        UmengShareManager.getInstance().doOauthVerify(this, SHARE_MEDIA.WEIXIN, this);
                    }
                    break;
                case R.id.image_qq:
                    if (!UmengShareManager.getInstance().isClientInstalled(this, SHARE_MEDIA.QQ)) {
                        toast(R.string.qq_has_not_installed);
                    } else {
                        UmengShareManager.getInstance().doOauthVerify(this, SHARE_MEDIA.QQ, this);
                    }
                    break;
                case R.id.text_forget_pwd:
                    // Password reset only needs a valid phone. Whatever is in the password field,
                    // even empty text, is passed along with usage "setpwd".
                    if (InputRuleUtils.isMobile(editPhone.getText().toString())) {
                        sendVCode("setpwd", editPhone.getText().toString(), editPwd.getText().toString());
                    } else {
                        showToast(getString(R.string.toast_input_phone));
                    }
                    break;
            }
        }
    }

    /**
     * 获取设备信息
     */
    private void getDeviceInfo() {
        // The token comes from shared preferences and the id from DeviceUtil. Both are cached in
        // fields for registerPush.
        deviceToken = SharedPreferencesUtil.getInstance(mContext).getStringParam("device_token");
        deviceId = DeviceUtil.getDeviceId(mContext);
        Log.e("LoginActivity", "deviceToken loaded");
    }

    /**
     * 监听手机号、密码输入
     */
    private void setInputLimit() {
        editPhone.addTextChangedListener(textWatcher);
        editPwd.addTextChangedListener(textWatcher);
    }

    /**
     * 手机号、密码可用，使注册、登录按钮可用
     */
    private void enableRegisterButton() {
        // Only the login button's enabled state is toggled. The register button just changes
        // opacity, so it stays tappable and relies on checkInputWhenClickButton when clicked.
        textRegister.setAlpha(1);
        textLogin.setAlpha(1);
        textLogin.setEnabled(true);
    }

    /**
     * 手机号、密码不可用，将注册、登录按钮变暗
     */
    private void disableRegisterButton() {
        // Dims both buttons to 30% opacity and disables only login.
        textLogin.setAlpha(0.3f);
        textRegister.setAlpha(0.3f);
        textLogin.setEnabled(false);
    }

    /**
     * 点击注册、登录按钮时，手机号、密码没有规范就给出提示
     */
    private boolean checkInputWhenClickButton() {
        // Checks the phone first and the password second, so only the first failing rule is shown.
        // Returns true only when both pass.
        boolean isOk = false;
        if (!InputRuleUtils.isMobile(editPhone.getText().toString())) {
            showToast(getString(R.string.toast_input_phone));
        } else if (!InputRuleUtils.isPasswordAvailable(editPwd.getText().toString())) {
            showToast(getString(R.string.title_input_pwd));
        } else {
            isOk = true;
        }
        return isOk;
    }

    /**
     * Posts mobile and usage to auth/vcode behind a loading dialog. The password is not sent here;
     * it is only carried in the intent to VCodeActivity.
     */
    private void sendVCode(String usage, String phone, String password) {
        ProgressUtils.showLoadingProgress(mContext);
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("mobile", phone);
        builder.add("usage", usage);
        RequestBody params = builder.build();
        NetWorkHelper.getInstance(this).getResponse("auth/vcode", params, new TypeToken<Result<EmptyBean>>() {
        }, new ActivityNetworkCallback<EmptyBean>(this) {
            @Override
            public void onNetSuccess(EmptyBean emptyBean) {
                ProgressUtils.dismissProgress();
                // This screen finishes after starting the code screen, so the code screen replaces
                // it rather than stacking on top of it.
                startActivity(VCodeActivity.getIntent(mContext, usage, phone, password));
                finish();
            }

            @Override
            public void onNetFailed(String message) {
                // On failure the dialog is dismissed and the server message is shown in the inline
                // toast, leaving the typed input in place for another try.
                ProgressUtils.dismissProgress();
                showToast(message);
            }
        });
    }

    /**
     * Only the value returned by EncryptUtil.passwordEncrypt is posted, not the typed text.
     * Success and failure follow the same steps as the third-party logins below.
     */
    private void postLogin(String phone, String password) {
        ProgressUtils.showLoadingProgress(mContext);
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("mobile", phone);
        builder.add("password", EncryptUtil.passwordEncrypt(password));
        RequestBody params = builder.build();
        NetWorkHelper.getInstance(this).getResponse("auth/login", params, new TypeToken<Result<UserBean>>() {
        }, new ActivityNetworkCallback<UserBean>(this) {
            @Override
            public void onNetSuccess(UserBean userBean) {
                ProgressUtils.dismissProgress();
                UserManager userManager = UserManager.getInstance(mContext);
                userManager.saveUser(userBean);
                // needFullInfo is read after saveUser, so it judges the freshly stored user.
                // UserInfoActivity is started before finish so that it takes over from this
                // screen.
                if (userManager.needFullInfo()) {
                    startActivity(UserInfoActivity.getIntent(mContext));
                }
                // Tells subscribers on the default EventBus that a login has happened.
                EventBus.getDefault().post(new ActionEvent<String>(ActionType.LOGIN_NOTICE));
                PlayedHistoryHelper.getInstance(mContext).syncAllPlayedGame(mContext);
                // Runs after the user is saved and before this screen closes.
                registerPush();
                finish();
            }

            @Override
            public void onNetFailed(String message) {
                ProgressUtils.dismissProgress();
                showToast(message);
            }
        });
    }

    /**
     * Both callbacks are empty, so push registration neither shows a message nor changes anything
     * on screen, whatever the outcome.
     */
    private void registerPush() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("device_token", deviceToken);
        builder.add("device_id", deviceId);
        RequestBody params = builder.build();
        NetWorkHelper.getInstance(this).getResponse("push/register", params, new TypeToken<Result<EmptyBean>>() {
        }, new ActivityNetworkCallback<EmptyBean>(this) {
            @Override
            public void onNetSuccess(EmptyBean emptyBean) {

            }

            @Override
            public void onNetFailed(String message) {

            }
        });
    }

    /**
     * 监听手机号、密码输入，以确定按钮是否可用
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        // Runs after each edit in either field and re-checks both values together with
        // checkInputRule. The buttons therefore follow the current pair of values, not just the
        // field that changed.
        @Override
        public void afterTextChanged(Editable editable) {
            if (InputRuleUtils.checkInputRule(editPhone.getText().toString(), editPwd.getText().toString())) {
                enableRegisterButton();
            } else {
                disableRegisterButton();
            }
        }
    };

    /**
     * The text is replaced at once, but the animation starts only if the shared animator set is
     * idle. A message that arrives mid-animation shows its new text without restarting the
     * animation.
     */
    private void showToast(String message) {
        textToast.setText(message);
        if (!AnimatorUtil.getAnimatorSet().isRunning()) {
            AnimatorUtil.toastAnimation(mContext, textToast);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to UMShareAPI so the Umeng authorization started from the QQ,
        // Weibo or WeChat icons can finish and reach onDoLoginToThird.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives the authorized third-party profile and posts uid, avatar, gender and nickname to
     * the matching platform's login endpoint. It uses a plain NetworkCallback, unlike the phone
     * login, but its success and failure steps are the same.
     */
    @Override
    public void onDoLoginToThird(AuthUser data) {
        ProgressUtils.showLoadingProgress(mContext);
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("uid", data.getUid());
        builder.add("iconurl", data.getAvatar());
        builder.add("gender", data.getGender());
        // Nicknames longer than 10 characters keep only their first 10. For example, a
        // 14-character name becomes characters 0 to 9, while a name of 10 characters or fewer
        // passes unchanged.
        builder.add("name", data.getNickName().length() > 10 ? data.getNickName().substring(0, 10) : data.getNickName());
        RequestBody params = builder.build();
        // 2: QQ, 3: 微博, 4: 微信
        switch (data.getPlatformType()) {
            case UserConstant.PlatformType.QQ:
                NetWorkHelper.getInstance(this).getResponse("auth/qq/login", params, new TypeToken<Result<UserBean>>() {
                }, new NetworkCallback<UserBean>() {
                    @Override
                    public void onSuccess(UserBean userBean) {
                        ProgressUtils.dismissProgress();
                        UserManager userManager = UserManager.getInstance(mContext);
                        userManager.saveUser(userBean);
                        if (userManager.needFullInfo()) {
                            startActivity(UserInfoActivity.getIntent(mContext));
                        }
                        EventBus.getDefault().post(new ActionEvent<String>(ActionType.LOGIN_NOTICE));
                        PlayedHistoryHelper.getInstance(mContext).syncAllPlayedGame(mContext);
                        registerPush();
                        finish();
                    }

                    @Override
                    public void onFail(String message) {
                        ProgressUtils.dismissProgress();
                        showToast(message);
                    }
                });
                break;
            case UserConstant.PlatformType.WEIBO:
                NetWorkHelper.getInstance(this).getResponse("auth/weibo/login", params, new TypeToken<Result<UserBean>>() {
                }, new NetworkCallback<UserBean>() {
                    @Override
                    public void onSuccess(UserBean userBean) {
                        ProgressUtils.dismissProgress();
                        UserManager userManager = UserManager.getInstance(mContext);
                        userManager.saveUser(userBean);
                        if (userManager.needFullInfo()) {
                            startActivity(UserInfoActivity.getIntent(mContext));
                        }
                        EventBus.getDefault().post(new ActionEvent<String>(ActionType.LOGIN_NOTICE));
                        PlayedHistoryHelper.getInstance(mContext).syncAllPlayedGame(mContext);
                        registerPush();
                        finish();
                    }

                    @Override
                    public void onFail(String message) {
                        ProgressUtils.dismissProgress();
                        showToast(message);
                    }
                });
                break;
            case UserConstant.PlatformType.WEIXIN:
                NetWorkHelper.getInstance(this).getResponse("auth/weixin/login", params, new TypeToken<Result<UserBean>>() {
                }, new NetworkCallback<UserBean>() {
                    @Override
                    public void onSuccess(UserBean userBean) {
                        ProgressUtils.dismissProgress();
                        UserManager userManager = UserManager.getInstance(mContext);
                        userManager.saveUser(userBean);
                        if (userManager.needFullInfo()) {
                            startActivity(UserInfoActivity.getIntent(mContext));
                        }
                        EventBus.getDefault().post(new ActionEvent<String>(ActionType.LOGIN_NOTICE));
                        PlayedHistoryHelper.getInstance(mContext).syncAllPlayedGame(mContext);
                        registerPush();
                        finish();
                    }

                    @Override
                    public void onFail(String message) {
                        ProgressUtils.dismissProgress();
                        showToast(message);
                    }
                });
                break;
            // Any other platform type sends no request.
            default:
                break;
        }
    }
}
