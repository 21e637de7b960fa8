/*
 * Walks the forgotten-password flow across three screens: the login screen requests a code,
 * VCodeActivity checks it, ForgetPwdActivity sets the new password, and login then uses it. Each
 * step waits for the current screen to finish and builds the next one from the intent it started,
 * using helpers imported from LoginActivityTest. The other two tests cover refusals: an
 * unregistered phone gets no code, and a wrong code is not accepted.
 */
package com.garlero.banma.activity.center;

import android.widget.TextView;

import com.garlero.banma.R;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.testing.Loop;
import com.garlero.banma.testing.TestServer;
import com.garlero.banma.utils.EncryptUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.garlero.banma.activity.center.LoginActivityTest.next;
import static com.garlero.banma.activity.center.LoginActivityTest.openLogin;
import static com.garlero.banma.activity.center.LoginActivityTest.startHome;
import static com.garlero.banma.activity.center.LoginActivityTest.type;
import static com.garlero.banma.testing.Loop.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Forgotten password: a code for "setpwd" from the login screen, checked on the code screen, then
 * the new password set here and used to sign in.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgetPwdActivityTest {

    /**
     * A phone already registered on the test server; signing in with it later yields user id "2".
     */
    private static final String PHONE = "13800000002";

    @Before
    public void setUp() {
        TestServer.reset();
        UserManager.getInstance(RuntimeEnvironment.getApplication()).clearUser();
    }

    @Test
    public void resetPasswordWithTheTextedCodeThenLogInWithIt() {
        LoginActivity login = openLogin(startHome());
        type(login, R.id.edit_phone, PHONE);
        click(login, R.id.text_forget_pwd);
        // The forget-password tap requests a code, and the screen finishes only after the request
        // succeeds, so the test waits on that.
        Loop.until(login::isFinishing);

        VCodeActivity vcode = Robolectric.buildActivity(VCodeActivity.class, next(login, VCodeActivity.class)).setup().get();
        assertEquals(vcode.getString(R.string.forget_pwd), ((TextView) vcode.findViewById(R.id.title_view)).getText().toString());
        // TestServer.vcode reads the code the server issued for this phone and usage, as the text
        // message would deliver it.
        type(vcode, R.id.edit_vcode1, TestServer.vcode(PHONE, "setpwd"));
        click(vcode, R.id.text_next);
        Loop.until(vcode::isFinishing);

        ForgetPwdActivity reset = Robolectric.buildActivity(ForgetPwdActivity.class, next(vcode, ForgetPwdActivity.class)).setup().get();
        TextView finish = reset.findViewById(R.id.text_finish);
        assertFalse(finish.isEnabled());
        type(reset, R.id.edit_pwd, "1234567");
        // Seven characters leave the finish button disabled while the nine below enable it.
        assertFalse(finish.isEnabled());
        type(reset, R.id.edit_pwd, "newpass99");
        assertTrue(finish.isEnabled());
        click(reset, R.id.text_finish);
        Loop.until(reset::isFinishing);
        assertEquals(reset.getString(R.string.success_set_pwd), ShadowToast.getTextOfLatestToast());
        // The server now rejects the old password 12345678, which shows the new one was stored
        // there.
        assertTrue(TestServer.post("auth/login", "", "mobile", PHONE, "password", EncryptUtil.passwordEncrypt("12345678"))
                .contains("密码错误"));

        // Finishing the reset leads back to login, which is built from the intent it started.
        login = Robolectric.buildActivity(LoginActivity.class, next(reset, LoginActivity.class)).setup().get();
        type(login, R.id.edit_phone, PHONE);
        type(login, R.id.edit_pwd, "newpass99");
        click(login, R.id.text_login);
        Loop.until(login::isFinishing);
        // Signing in with the new password gives the same user, id "2".
        assertEquals("2", UserManager.getInstance(login).getUser().getId());
    }

    @Test
    public void unregisteredPhoneGetsNoCode() {
        LoginActivity login = openLogin(startHome());
        type(login, R.id.edit_phone, "13999999999");
        click(login, R.id.text_forget_pwd);
        TextView toast = login.findViewById(R.id.text_toast);
        // The refusal appears in the screen's own text_toast view, not in a system toast, and the
        // login screen stays open.
        Loop.until(() -> "该手机号未注册".equals(toast.getText().toString()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void wrongCodeIsRefusedBeforeTheNewPassword() {
        // Requests a code directly so the server holds one for this phone, then opens the code
        // screen without going through login.
        TestServer.post("auth/vcode", "", "mobile", PHONE, "usage", "setpwd");
        String code = TestServer.vcode(PHONE, "setpwd");
        VCodeActivity vcode = Robolectric.buildActivity(VCodeActivity.class,
                VCodeActivity.getIntent(RuntimeEnvironment.getApplication(), "setpwd", PHONE, "")).setup().get();
        // Types a six-digit code that always differs from the issued one: "111111" when the real
        // code is "000000", otherwise "000000".
        type(vcode, R.id.edit_vcode1, code.equals("000000") ? "111111" : "000000");
        click(vcode, R.id.text_next);
        TextView toast = vcode.findViewById(R.id.text_toast);
        Loop.until(() -> "验证码错误".equals(toast.getText().toString()));
        assertFalse(vcode.isFinishing());
    }
}
