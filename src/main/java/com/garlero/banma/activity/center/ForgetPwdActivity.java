/*
 * Last step of a password reset. It takes the mobile number, a password and a verification code
 * from the starting intent and lets the user type a new password. It then posts the mobile number,
 * the typed password in encrypted form and the code to "auth/setpwd". The finish button is enabled
 * only while the field holds at least 8 characters. On success it shows a toast, opens the login
 * screen and closes itself; on failure the server message appears in an animated text view inside
 * the screen.
 */
package com.garlero.banma.activity.center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garlero.banma.R;
import com.garlero.banma.base.BaseActivity;
import com.garlero.banma.base.network.ActivityNetworkCallback;
import com.garlero.banma.base.network.NetWorkHelper;
import com.garlero.banma.base.network.Result;
import com.garlero.banma.model.UserBean;
import com.garlero.banma.utils.AnimatorUtil;
import com.garlero.banma.utils.EncryptUtil;
import com.garlero.banma.utils.ToastUtils;
import com.google.gson.reflect.TypeToken;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class ForgetPwdActivity extends BaseActivity {
    @BindView(R.id.left_view)
    ImageView leftView;
    @BindView(R.id.title_view)
    TextView titleView;
    @BindView(R.id.text_toast)
    TextView textToast;
    @BindView(R.id.edit_pwd)
    EditText editPwd;
    @BindView(R.id.text_finish)
    TextView textFinish;


    private Context mContext;
    private String phone;
    private String password;
    private String vcode;

    /**
     * The extras are stored under "mobile", "password" and "vcode", and initData reads them back
     * with these same keys.
     */
    public static Intent getIntent(Context context, String phone, String pwd, String vcode) {
        Intent intent = new Intent();
        intent.putExtra("mobile", phone);
        intent.putExtra("password", pwd);
        intent.putExtra("vcode", vcode);
        intent.setClass(context, ForgetPwdActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        ButterKnife.bind(this);
        // The activity itself is kept as a context for the toast, the error animation and the
        // login intent inside network callbacks.
        mContext = this;
        initData();
        initView();
    }

    private void initData() {
        phone = getIntent().getStringExtra("mobile");
        password = getIntent().getStringExtra("password");
        vcode = getIntent().getStringExtra("vcode");
        titleView.setText(R.string.set_pwd);
    }

    private void initView() {
        // The button starts disabled, so an empty field cannot be submitted before any text change
        // fires.
        disableFinishButton();

        editPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every edit, deletions included. For example, 7 characters
                // disables the button, 8 enables it, and deleting back to 7 disables it again.
                if (s.length() >= 8) {
                    enableFinishButton();
                } else {
                    disableFinishButton();
                }
            }
        });
    }

    @OnClick({R.id.left_view, R.id.text_finish})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.text_finish:
                postResetPwd(phone, password, vcode);
                break;
            case R.id.left_view:
                finish();
                break;
        }
    }

    private void showToast(String msg) {
        textToast.setText(msg);
        // The animator set comes from AnimatorUtil. While it is running, only the text is
        // replaced, so several errors in a row do not restart the animation.
        if (!AnimatorUtil.getAnimatorSet().isRunning()) {
            AnimatorUtil.toastAnimation(mContext, textToast);
        }
    }

    private void enableFinishButton() {
        // The alpha change (1 here, 0.3 when disabled) shows the enabled state on screen.
        textFinish.setAlpha(1f);
        textFinish.setEnabled(true);
    }

    private void disableFinishButton() {
        textFinish.setAlpha(0.3f);
        textFinish.setEnabled(false);
    }

    private void postResetPwd(String phone, String password, String vCode) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("mobile", phone);
        // The password is read from the field at click time and passed through
        // EncryptUtil.passwordEncrypt before it is sent.
        builder.add("password", EncryptUtil.passwordEncrypt(editPwd.getText().toString()));
        builder.add("vcode", vCode);
        RequestBody params = builder.build();
        NetWorkHelper.getInstance(this).getResponse(
                "auth/setpwd", params, new TypeToken<Result<UserBean>>() {},
                new ActivityNetworkCallback<UserBean>(this) {
                    @Override
                    public void onNetSuccess(UserBean userBean) {
                        ToastUtils.getInstance(mContext).showToast(R.string.success_set_pwd);
                        // The login screen is opened and this activity is finished, so going back
                        // does not return to the reset form.
                        startActivity(LoginActivity.getIntent(mContext));
                        finish();
                    }

                    @Override
                    public void onNetFailed(String msg) {
                        showToast(msg);
                    }
                }
        );
    }


}
