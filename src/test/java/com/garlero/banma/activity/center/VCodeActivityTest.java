/*
 * Drives registration against the test server. The first test goes the way a user does: from the
 * login screen's register button to the code screen, through the resend countdown and a pasted
 * code, to profile completion. The second test requests a code on the server itself, builds the
 * code screen directly from VCodeActivity.getIntent, and checks that empty and wrong codes keep
 * the user there. Codes are read back from the server with TestServer.vcode.
 */
package com.garlero.banma.activity.center;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.garlero.banma.R;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.model.UserBean;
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

import java.time.Duration;

import static com.garlero.banma.activity.center.LoginActivityTest.next;
import static com.garlero.banma.activity.center.LoginActivityTest.openLogin;
import static com.garlero.banma.activity.center.LoginActivityTest.startHome;
import static com.garlero.banma.activity.center.LoginActivityTest.type;
import static com.garlero.banma.testing.Loop.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registration: the code requested from the login screen, entered (and resent) on the code
 * screen, the account made and the profile completion that follows.
 */
@RunWith(RobolectricTestRunner.class)
public class VCodeActivityTest {

    private static final String PHONE = "13912345678";

    @Before
    public void setUp() {
        TestServer.reset();
        // The saved user is cleared, so the app starts as a guest and login state shows whether
        // registration succeeded.
        UserManager.getInstance(RuntimeEnvironment.getApplication()).clearUser();
    }

    @Test
    public void registerWithTheTextedCodeSignsInAndOpensProfileCompletion() {
        LoginActivity login = openLogin(startHome());
        type(login, R.id.edit_phone, PHONE);
        type(login, R.id.edit_pwd, "newpass88");
        click(login, R.id.text_register);
        // The login screen closes once the code request is done, which is why the test waits for
        // it.
        Loop.until(login::isFinishing);

        VCodeActivity vcode = Robolectric.buildActivity(VCodeActivity.class, next(login, VCodeActivity.class)).setup().get();
        assertEquals(vcode.getString(R.string.register), ((TextView) vcode.findViewById(R.id.title_view)).getText().toString());
        TextView resend = vcode.findViewById(R.id.text_vcode);
        // After 30 seconds of looper time the countdown is still running; after 61 seconds it is
        // over, so the countdown lasts more than 30 and at most 61 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(resend.isEnabled());
        assertTrue(resend.getText().toString().endsWith("秒后可重发"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(resend.isEnabled());
        assertEquals(vcode.getString(R.string.replay), resend.getText().toString());
        click(vcode, R.id.text_vcode);
        // Resending asks the server for a new code and starts the countdown again, so the code
        // read below is the latest one.
        Loop.until(() -> !resend.isEnabled());

        // A pasted code is spread over the six boxes.
        String code = TestServer.vcode(PHONE, "register");
        type(vcode, R.id.edit_vcode1, code);
        // substring(5) is the sixth digit, which lands in the sixth box.
        assertEquals(code.substring(5), ((EditText) vcode.findViewById(R.id.edit_vcode6)).getText().toString());
        click(vcode, R.id.text_next);
        Loop.until(vcode::isFinishing);

        // next fails unless the code screen started profile completion.
        next(vcode, UserInfoActivity.class);
        UserBean user = UserManager.getInstance(vcode).getUser();
        assertFalse(user.getToken().isEmpty());
        assertTrue(UserManager.getInstance(vcode).needFullInfo());
        // Signing in on the server with the new password, encrypted as the app does it, answers
        // with "code":1.
        assertTrue(TestServer.post("auth/login", "", "mobile", PHONE, "password", EncryptUtil.passwordEncrypt("newpass88"))
                .contains("\"code\":1,"));
    }

    @Test
    public void wrongOrEmptyCodeKeepsTheUserOnTheCodeScreen() {
        TestServer.post("auth/vcode", "", "mobile", PHONE, "usage", "register");
        String code = TestServer.vcode(PHONE, "register");
        VCodeActivity vcode = Robolectric.buildActivity(VCodeActivity.class,
                VCodeActivity.getIntent(RuntimeEnvironment.getApplication(), "register", PHONE, "newpass88")).setup().get();

        click(vcode, R.id.text_next);
        assertEquals(vcode.getString(R.string.empty_vcode), ShadowToast.getTextOfLatestToast());

        // This is always wrong: the code is whichever of 000000 and 111111 differs from the real
        // one.
        type(vcode, R.id.edit_vcode1, code.equals("000000") ? "111111" : "000000");
        click(vcode, R.id.text_next);
        TextView toast = vcode.findViewById(R.id.text_toast);
        // The error shows in the screen's own text_toast view and only after the server answers,
        // so the test waits for it.
        Loop.until(() -> "验证码错误".equals(toast.getText().toString()));
        assertFalse(vcode.isFinishing());
        assertFalse(UserManager.getInstance(vcode).isLogin());
    }
}
