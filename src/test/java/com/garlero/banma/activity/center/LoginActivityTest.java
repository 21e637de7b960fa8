/*
 * Tests the login screen reached from home's mine tab: phone sign-in and its side effects, a wrong
 * password, the input rules, each third-party login and the agreement link. It also provides the
 * package helpers startHome, openLogin, next and type that other center tests import. setUp resets
 * the server, signs out and clears the local played history, so the guest-history upload in the
 * first test starts from a single known entry.
 */
package com.garlero.banma.activity.center;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.garlero.banma.R;
import com.garlero.banma.activity.CommonWebViewActivity;
import com.garlero.banma.activity.HomeActivity;
import com.garlero.banma.activity.center.my.PlayedHistoryHelper;
import com.garlero.banma.base.storage.SharedPreferencesUtil;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.model.GameBean;
import com.garlero.banma.model.UserBean;
import com.garlero.banma.testing.Loop;
import com.garlero.banma.testing.TestServer;
import com.garlero.banma.utils.AnimatorUtil;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.garlero.banma.testing.Loop.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login screen as the "mine" tab opens it: phone login, third-party login, the input rules
 * and the agreement link.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Application app;
    /**
     * The home each test opened login from; its name view is checked after sign-in.
     */
    private HomeActivity home;

    @Before
    public void setUp() {
        TestServer.reset();
        app = RuntimeEnvironment.getApplication();
        UserManager.getInstance(app).clearUser();
        // Clears the locally kept played games, which sign-in uploads to the server.
        PlayedHistoryHelper.getInstance(app).removeAllPlayedGame();
    }

    @Test
    public void phoneLoginSignsInSyncsGuestHistoryAndRegistersPush() throws Exception {
        // Records a played game as a guest, with only id 7, so that sign-in has history to upload.
        PlayedHistoryHelper.getInstance(app).syncPlayedGame(app, new Gson().fromJson("{\"id\":7}", GameBean.class));
        LoginActivity login = openLogin(home = startHome());

        type(login, R.id.edit_phone, "13800000001");
        type(login, R.id.edit_pwd, "12345678");
        click(login, R.id.text_login);
        // Login finishes once the server accepts; by then the user is stored and home's name view
        // is updated.
        Loop.until(login::isFinishing);

        UserBean user = UserManager.getInstance(app).getUser();
        assertEquals("1", user.getId());
        assertEquals("小明", ((TextView) home.findViewById(R.id.text_name)).getText().toString());
        // After the upload the local guest list is emptied, so the test polls until it is.
        Loop.until(() -> PlayedHistoryHelper.getInstance(app).getPlayedGames().isEmpty());
        // The server's played list for user 1 must begin with game 7; (?s) lets .* match across
        // line breaks.
        assertTrue(TestServer.post("game/played-list", "", "user_id", "1").matches("(?s).*?\"game_list\":\\[\\{\"id\":7,.*"));
        // The push token BanmaApplication stored reaches the server with push/register.
        String deviceToken = SharedPreferencesUtil.getInstance(app).getStringParam("device_token");
        assertFalse(deviceToken.isEmpty());
        // Polled because the token is registered with the server after login finishes; the
        // server's copy is read by reflection through serverUserField.
        Loop.until(() -> deviceToken.equals(serverUserField("1", "device_token")));
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndStays() {
        LoginActivity login = openLogin(home = startHome());
        type(login, R.id.edit_phone, "13800000001");
        type(login, R.id.edit_pwd, "wrongpass");
        click(login, R.id.text_login);

        TextView toast = login.findViewById(R.id.text_toast);
        Loop.until(() -> "密码错误".equals(toast.getText().toString()));
        assertFalse(login.isFinishing());
        assertFalse(UserManager.getInstance(app).isLogin());
    }

    @Test
    public void inputRulesGateLoginRegisterAndForgetPassword() {
        LoginActivity login = openLogin(home = startHome());
        TextView toast = login.findViewById(R.id.text_toast);
        TextView loginButton = login.findViewById(R.id.text_login);

        // A phone starting with 2 breaks the phone rule, so login stays disabled and both register
        // and forget-password show the phone prompt instead of calling the server.
        type(login, R.id.edit_phone, "23800000001");
        type(login, R.id.edit_pwd, "12345678");
        assertFalse(loginButton.isEnabled());
        click(login, R.id.text_register);
        assertEquals(login.getString(R.string.toast_input_phone), toast.getText().toString());
        // Lets four seconds pass on the main looper between the two taps, so the first message has
        // run its timed course before the second appears.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        click(login, R.id.text_forget_pwd);
        assertEquals(login.getString(R.string.toast_input_phone), toast.getText().toString());
        assertEquals(3, AnimatorUtil.getAnimatorSet().getChildAnimations().size());

        type(login, R.id.edit_phone, "13800000001");
        // A seven-character password keeps login disabled and register shows the password prompt;
        // the eight characters below enable login.
        type(login, R.id.edit_pwd, "1234567");
        assertFalse(loginButton.isEnabled());
        click(login, R.id.text_register);
        assertEquals(login.getString(R.string.title_input_pwd), toast.getText().toString());

        type(login, R.id.edit_pwd, "12345678");
        assertTrue(loginButton.isEnabled());
        click(login, R.id.text_register);
        // A valid phone and password reach the server, which refuses to register a number it
        // already has, so the screen stays open.
        Loop.until(() -> "该手机号已注册".equals(toast.getText().toString()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void eachThirdPartyButtonSignsInOnItsPlatform() {
        int[] buttons = {R.id.image_qq, R.id.image_sina, R.id.image_weixin};
        String[] names = {"qq", "sina", "weixin"};
        // Each pass signs out and opens a fresh home and login, so one platform's user never
        // carries into the next.
        for (int i = 0; i < buttons.length; i++) {
            UserManager.getInstance(app).clearUser();
            LoginActivity login = openLogin(home = startHome());
            click(login, buttons[i]);
            Loop.until(login::isFinishing);

            UserBean user = UserManager.getInstance(app).getUser();
            // Platforms are numbered from 2 in button order: qq 2, sina 3, weixin 4.
            assertEquals(i + 2, user.getPlatform());
            // The sign-in stand-in names users "<platform>_<4 chars>"; the app sends at most 10.
            assertTrue(user.getName().startsWith(names[i] + "_"));
            // Worked lengths: "qq_" plus 4 is 7 and "sina_" plus 4 is 9, while "weixin_" plus 4
            // would be 11 and is capped at 10.
            assertEquals(Math.min(10, names[i].length() + 5), user.getName().length());
            assertEquals(user.getName(), ((TextView) home.findViewById(R.id.text_name)).getText().toString());
        }
    }

    @Test
    public void protocolLinkOpensTheAgreementPage() throws Exception {
        LoginActivity login = openLogin(home = startHome());
        click(login, R.id.text_protocol);
        Intent next = next(login, CommonWebViewActivity.class);
        CommonWebViewActivity web = Robolectric.buildActivity(CommonWebViewActivity.class, next).setup().get();
        assertEquals(login.getString(R.string.protocol), ((TextView) web.findViewById(R.id.title_view)).getText().toString());
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        // The agreement URL is the test server's base address plus "agreement".
        assertEquals(TestServer.start() + "agreement", url);
        // Fetches the page over real HTTP to confirm the server answers 200 with the agreement
        // text.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = page.getInputStream()) {
            assertEquals(200, page.getResponseCode());
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("用户协议"));
        }
    }

    /**
     * Builds a home as a guest, or as whichever user is already stored.
     */
    static HomeActivity startHome() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The "mine" tab of home, its login entry: the login screen that opens. */
    static LoginActivity openLogin(HomeActivity home) {
        click(home, R.id.personal_button);
        // On the mine tab text_login is the sign-in entry; the login screen is built from the
        // intent home then started.
        click(home, R.id.text_login);
        return Robolectric.buildActivity(LoginActivity.class, next(home, LoginActivity.class)).setup().get();
    }

    /** The next activity that {@code from} started of class {@code type} (others are skipped). */
    static Intent next(Activity from, Class<?> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Discards started activities of other classes; since each call consumes an intent, a
        // later call cannot see the ones skipped here.
        while (next != null && !type.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull(type.getSimpleName() + " not started", next);
        return next;
    }

    /**
     * setText fires the field's text watchers, which is how the screens enable or disable their
     * buttons.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A field of a user as the replacement server keeps it (what the app sent, e.g. the push token). */
    private static Object serverUserField(String userId, String name) throws Exception {
        // The server class is loaded through the system class loader, not the test's own, so the
        // lookup reaches the instance the running server uses.
        Class<?> server = Class.forName("com.garlero.banma.server.BanmaServer", true, ClassLoader.getSystemClassLoader());
        Object store = server.getMethod("getStore").invoke(ReflectionHelpers.getStaticField(server, "shared"));
        // Walks the store's users list for the entry whose id matches; null is returned when none
        // does.
        for (Object user : ReflectionHelpers.<List<?>>getField(ReflectionHelpers.getField(store, "data"), "users")) {
            if (userId.equals(ReflectionHelpers.getField(user, "id"))) {
                return ReflectionHelpers.getField(user, name);
            }
        }
        return null;
    }
}
