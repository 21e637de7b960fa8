/*
 * Runs the SMS verification-code step of a register or forgot-password flow, chosen by the
 * "source" extra. The phone, password and source come in through the intent, and a 60-second
 * countdown starts as soon as the screen opens, keeping the resend button disabled until it ends
 * or is cancelled in onDestroy. Six single-character boxes are chained by a shared watcher, and
 * clicking next joins them into one code. Register mode posts phone, encrypted password and code
 * to auth/register and stores the returned user. Any other mode posts to auth/check-vcode and
 * forwards everything to ForgetPwdActivity.
 */
package com.garlero.banma.activity.center;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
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
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.model.EmptyBean;
import com.garlero.banma.model.UserBean;
import com.garlero.banma.utils.AnimatorUtil;
import com.garlero.banma.utils.DoubleClickDefender;
import com.garlero.banma.utils.EncryptUtil;
import com.garlero.banma.utils.ProgressUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class VCodeActivity extends BaseActivity {

    @BindView(R.id.left_view)
    ImageView leftView;
    @BindView(R.id.title_view)
    TextView titleView;
    @BindView(R.id.text_toast)
    TextView textToast;
    @BindView(R.id.text_phone)
    TextView textPhone;
    @BindView(R.id.edit_vcode1)
    EditText editVcode1;
    @BindView(R.id.edit_vcode2)
    EditText editVcode2;
    @BindView(R.id.edit_vcode3)
    EditText editVcode3;
    @BindView(R.id.edit_vcode4)
    EditText editVcode4;
    @BindView(R.id.edit_vcode5)
    EditText editVcode5;
    @BindView(R.id.edit_vcode6)
    EditText editVcode6;
    @BindView(R.id.text_vcode)
    TextView textVcode;
    @BindView(R.id.text_next)
    TextView textNext;

    /**
     * Holds the six boxes in screen order; EditTextWatcher uses its own index into this list to
     * move text and focus to the neighbouring box.
     */
    private List<EditText> editViewList;

    private Context mContext;
    private String source;
    private String phone;
    private String password;
    /**
     * Counts down from 60000 ms in 1000 ms steps. Each tick shows whole seconds left, so 59500 ms
     * displays as 59; onFinish re-enables the resend button.
     */
    private CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            textVcode.setText(millisUntilFinished / 1000 + "秒后可重发");
        }

        @Override
        public void onFinish() {
            endCounting();
        }
    };

    /**
     * The extra keys "source", "mobile" and "password" must match the ones read in
     * getDataFromIntent.
     */
    public static Intent getIntent(Context context,String source,String phone,String password){
        Intent intent=new Intent();
        intent.putExtra("source",source);
        intent.putExtra("mobile",phone);
        intent.putExtra("password",password);
        intent.setClass(context,VCodeActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vcode);
        ButterKnife.bind(this);
        initView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from writing to textVcode after the activity is gone.
        timer.cancel();
    }

    private void initView(Context context) {
        mContext = context;
        // Must run first, because setTextPhone and showTitle read phone and source; the list must
        // also exist before setEditListener indexes it.
        getDataFromIntent();
        setTextPhone();
        showTitle();
        starCounting();
        initEditViewList();
        setEditListener();
    }

    private void getDataFromIntent() {
        source=getIntent().getStringExtra("source");
        phone=getIntent().getStringExtra("mobile");
        password=getIntent().getStringExtra("password");
    }

    private void setTextPhone() {
        SpannableString spannableString=new SpannableString(getString(R.string.your_phone_to_verify,phone));
        // The span covers indices 2 to 13 of the formatted string, whatever text falls there.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#F0A911")),2,14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textPhone.setText(spannableString);
    }

    private void initEditViewList() {
        editViewList=new ArrayList<>();
        editViewList.add(editVcode1);
        editViewList.add(editVcode2);
        editViewList.add(editVcode3);
        editViewList.add(editVcode4);
        editViewList.add(editVcode5);
        editViewList.add(editVcode6);
    }

    private void showTitle() {
        // Source must be non-null here; any value other than "register" gets the forgot-password
        // title.
        if(source.equals("register")){
            titleView.setText(R.string.register);
        }else {
            titleView.setText(R.string.forget_pwd);
        }
    }

    private void setEditListener(){
        for(int i=0;i<6;i++){
            editViewList.get(i).addTextChangedListener(new EditTextWatcher(i));
        }
    }

    /**
     * 开始倒计时
     */
    private void starCounting(){
        timer.start();
        // While disabled, textVcode receives no clicks, so a resend can only start after
        // endCounting.
        textVcode.setEnabled(false);
    }

    /**
     * 结束倒计时
     */
    private void endCounting(){
        textVcode.setEnabled(true);
        textVcode.setText(getString(R.string.replay));
    }


    @OnClick({R.id.left_view, R.id.text_vcode, R.id.text_next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.left_view:
                finish();
                break;
            case R.id.text_vcode:
                // Resend sends no request while the countdown keeps textVcode disabled.
                sendVCode(phone);
                break;
            case R.id.text_next:
                // Only the next button is guarded against rapid repeat taps, which would otherwise
                // fire duplicate requests.
                if(!DoubleClickDefender.isFastDoubleClick()){
                    clickNext();
                }
                break;
        }
    }

    private void clickNext() {
        final String vCode=getVcode();
        // Only a fully empty code is rejected; a partly filled code such as three digits is still
        // sent as is.
        if(TextUtils.isEmpty(vCode)){
            toast(R.string.empty_vcode);
        }else {
            if(source.equals("register")){
                postRegister(phone,password,vCode);
            }else {
                checkVCode(phone,vCode);
            }
        }
    }

    /**
     * 从edittext获取验证码
     */
    private String getVcode() {
        // Empty boxes add nothing, so a gap shifts later digits left in the joined string.
        return editVcode1.getText().toString()+editVcode2.getText().toString()
                +editVcode3.getText().toString()+editVcode4.getText().toString()
                +editVcode5.getText().toString()+editVcode6.getText().toString();
    }

    class EditTextWatcher implements TextWatcher {
        private int index;
        /**
         * Index of the last box; text overflowing this box has no next box to go to.
         */
        private final int MAX = 5;

        public EditTextWatcher(int index) {
            this.index = index;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            int len = charSequence.length();
            // Handles a box receiving more than one character, such as a paste. Pasting "123456"
            // into box 0 keeps "1" and writes "23456" into box 1, whose own watcher repeats the
            // split, so the digits cascade until box 5 holds "6". In the last box the surplus is
            // dropped, so "67" becomes "6".
            if (len > 1) {
                String newStr = charSequence.subSequence(0, 1).toString();
                String nextStr = charSequence.subSequence(1, len).toString();
                EditText et = editViewList.get(index);
                // Resetting this box fires its watcher again with length 1, which does nothing, so
                // the recursion ends here for this box.
                et.setText(newStr);
                if (index < MAX) {
                    et = editViewList.get(index + 1);
                    et.setFocusable(true);
                    et.setFocusableInTouchMode(true);
                    et.requestFocus();
                    et.setText(nextStr);
                    // The caret goes to the end of the next box so further typing appends there
                    // and triggers the next split.
                    Selection.setSelection(et.getText(), et.getText().length());
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // When a box becomes empty, as after a backspace, focus moves back to the previous box
            // with the caret at its end. Box 0 has nowhere to go back to.
            if (TextUtils.isEmpty(editable.toString()) && index > 0) {
                EditText et = editViewList.get(index - 1);
                et.setFocusable(true);
                et.setFocusableInTouchMode(true);
                et.requestFocus();
                Selection.setSelection(et.getText(), et.getText().length());
            }
        }
    }

    private void showToast(String msg){
        textToast.setText(msg);
        // While the shared animation is running, only the text is replaced and the animation is
        // not restarted.
        if(!AnimatorUtil.getAnimatorSet().isRunning()){
            AnimatorUtil.toastAnimation(mContext,textToast);
        }
    }

    /**
     * 发送验证码
     * @param phone 手机号
     */
    private void sendVCode(String phone) {
        ProgressUtils.showLoadingProgress(mContext);
        FormBody.Builder builder=new FormBody.Builder();
        builder.add("mobile",phone);
        // The usage field is the same source value that picks the title and the next-step request.
        builder.add("usage",source);
        RequestBody params=builder.build();
        NetWorkHelper.getInstance(this).getResponse("auth/vcode", params, new TypeToken<Result<EmptyBean>>(){}, new ActivityNetworkCallback<EmptyBean>(this) {
            @Override
            public void onNetSuccess(EmptyBean emptyBean) {
                ProgressUtils.dismissProgress();
                // A successful send restarts the 60-second lockout; on failure the button stays
                // enabled so the user can retry.
                starCounting();
            }

            @Override
            public void onNetFailed(String msg) {
                ProgressUtils.dismissProgress();
                showToast(msg);
            }
        });
    }

    /**
     * 注册操作，验证码通过
     * @param phone 手机号
     * @param password 密码
     * @param vCode 验证码
     */
    private void postRegister(String phone, String password, String vCode) {
        ProgressUtils.showLoadingProgress(mContext);
        RequestBody params=new FormBody.Builder()
                .add("mobile",phone)
                .add("password", EncryptUtil.passwordEncrypt(password))
                .add("vcode",vCode)
                .build();
        NetWorkHelper.getInstance(this).getResponse("auth/register", params, new TypeToken<Result<UserBean>>(){}, new ActivityNetworkCallback<UserBean>(this) {
            @Override
            public void onNetSuccess(UserBean userBean) {
                ProgressUtils.dismissProgress();
                // The user is stored before UserInfoActivity starts. Finishing this screen means
                // back does not return to code entry.
                UserManager.getInstance(mContext).saveUser(userBean);
                startActivity(UserInfoActivity.getIntent(mContext));
                finish();
            }

            @Override
            public void onNetFailed(String msg) {
                ProgressUtils.dismissProgress();
                showToast(msg);
            }
        });
    }

    /**
     * 验证码校验，验证码通过
     * @param phone 手机号
     * @param vCode 验证码
     */
    private void checkVCode(String phone, String vCode) {
        ProgressUtils.showLoadingProgress(mContext);
        RequestBody params=new FormBody.Builder()
                .add("mobile",phone)
                .add("vcode",vCode)
                .build();
        NetWorkHelper.getInstance(this).getResponse("auth/check-vcode", params, new TypeToken<Result<UserBean>>(){}, new ActivityNetworkCallback<UserBean>(this) {
            @Override
            public void onNetSuccess(UserBean userBean) {
                ProgressUtils.dismissProgress();
                // Passes the checked code with phone and password so the next screen can use them
                // after this activity finishes.
                startActivity(ForgetPwdActivity.getIntent(mContext,phone,password,vCode));
                finish();
            }

            @Override
            public void onNetFailed(String msg) {
                ProgressUtils.dismissProgress();
                showToast(msg);
            }
        });
    }
}
