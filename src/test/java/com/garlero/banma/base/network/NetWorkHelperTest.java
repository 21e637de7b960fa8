/*
 * Checks NetWorkHelper and AuthorizationInterceptor against the test server. The call helper
 * builds a form from key/value pairs and sends it through NetWorkHelper.getResponse. It then spins
 * the main looper with Loop.until until the callback fills a one-slot array, so each test reads a
 * single result string. The signing test sends through a bare OkHttpClient with a capturing
 * interceptor placed after AuthorizationInterceptor, then recomputes the MD5 signature itself. The
 * events list collects event types from the default EventBus and, in the last test, callback
 * results.
 */
package com.garlero.banma.base.network;

import android.app.Application;

import com.garlero.banma.base.event.ActionEvent;
import com.garlero.banma.base.event.ActionType;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.model.PlayAndCollectGamesBean;
import com.garlero.banma.model.UserBean;
import com.garlero.banma.testing.Loop;
import com.garlero.banma.testing.TestServer;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules every server call rests on: the signed Authorization header, and how NetWorkHelper
 * turns an answer's code into success, an expired login or an error message.
 */
@RunWith(RobolectricTestRunner.class)
public class NetWorkHelperTest {

    private Application app;
    /**
     * A new test instance per test keeps it empty at start. It holds event types from onEvent, or
     * "ok" and failure messages in the duplicate-call test.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() {
        TestServer.reset();
        app = RuntimeEnvironment.getApplication();
        UserManager.getInstance(app).clearUser();
    }

    @Subscribe
    public void onEvent(ActionEvent event) {
        // Receives ActionEvents only while this instance is registered on the default bus.
        events.add(event.getEventType());
    }

    /** Calls api through NetWorkHelper and returns "ok:" + result or "fail:" + message. */
    private <T> String call(String api, TypeToken<Result<T>> type, String... keysAndValues) {
        // keysAndValues must come in key, value pairs. An odd count would run past the array end
        // on the last key.
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.add(keysAndValues[i], keysAndValues[i + 1]);
        }
        // A one-element array lets the anonymous callback store the answer. Null means no callback
        // yet, which Loop.until polls for up to 15 s.
        String[] answer = new String[1];
        NetWorkHelper.getInstance(app).getResponse(api, form.build(), type, new NetworkCallback<T>() {
            @Override
            public void onSuccess(T result) {
                answer[0] = "ok:" + result;
            }

            @Override
            public void onFail(String errorMsg) {
                answer[0] = "fail:" + errorMsg;
            }
        });
        Loop.until(() -> answer[0] != null);
        return answer[0];
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        // BigInteger drops leading zeros, so %032x pads back to 32 hex digits. Signum 1 keeps the
        // digest positive.
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void authorizationSignsSortedFormWithUserToken() throws Exception {
        UserBean user = TestServer.login(app);
        Request[] sent = new Request[1];
        // Interceptors run in the order added. The second one sees the request after
        // AuthorizationInterceptor added its headers, keeps it in sent[0] and passes it on.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new AuthorizationInterceptor(app))
                .addInterceptor(chain -> chain.proceed(sent[0] = chain.request())).build();
        // Fields are added page first, and keyword holds a space and non-ASCII text. The expected
        // sign therefore proves both key sorting and URL encoding.
        FormBody form = new FormBody.Builder().add("page", "2").add("keyword", "星 海").build();
        client.newCall(new Request.Builder().url(TestServer.start() + "api/game/search").post(form).build()).execute().close();

        // [^&]* lets app_token be empty, while app_sign must be exactly 32 lowercase hex digits.
        Matcher auth = Pattern.compile("PWRDAA0\\.1 app_id=([^&]+)&app_token=([^&]*)&app_sign=([0-9a-f]{32})&app_expires=(\\d+)")
                .matcher(sent[0].header("Authorization"));
        assertTrue(auth.matches());
        assertEquals(AppParams.APP_ID, auth.group(1));
        assertEquals(user.getToken(), auth.group(2));
        // Worked example: keyword sorts before page, so the signed text is keyword=<encoded
        // value>&page=2. The sign is md5(that text + token + APP_KEY + app_expires).
        String sortedBody = "keyword=" + URLEncoder.encode("星 海", "UTF-8") + "&page=2";
        assertEquals(md5(sortedBody + user.getToken() + AppParams.APP_KEY + auth.group(4)), auth.group(3));
        // app_expires is in seconds and may be at most 181 s ahead of now.
        assertTrue(Long.parseLong(auth.group(4)) <= System.currentTimeMillis() / 1000 + 181);
        assertTrue(sent[0].header("User-Agent").contains("1.0.0("));

        // The token lets the server know the caller.
        assertTrue(call("user/stats", new TypeToken<Result<PlayAndCollectGamesBean>>() {
        }).startsWith("ok:"));
    }

    @Test
    public void notLoggedInSignsOutAndTellsTheScreens() {
        // Unregistering in finally keeps the default bus from holding on to this test after it
        // ends.
        EventBus.getDefault().register(this);
        try {
            // With no saved user, the call fails with the login prompt.
            assertEquals("fail:请先登录", call("user/stats", new TypeToken<Result<PlayAndCollectGamesBean>>() {
            }));

            // A saved user with the token "expired" makes the answer mean an expired login.
            UserBean stale = new UserBean();
            stale.setId("1");
            stale.setToken("expired");
            UserManager.getInstance(app).saveUser(stale);
            // Cleared so only events caused by the expired-token call count.
            events.clear();
            assertEquals("fail:登录已过期，请重新登录", call("user/stats", new TypeToken<Result<PlayAndCollectGamesBean>>() {
            }));
            // On that answer, NetWorkHelper signs the user out and posts LOGIN_NOTICE for the
            // screens.
            assertFalse(UserManager.getInstance(app).isLogin());
            assertTrue(events.contains(ActionType.LOGIN_NOTICE));
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void otherCodeGivesServerMessageAndUnreadableAnswerAnUnknownError() {
        // A wrong password gives a failure code, and the server's own message is passed on.
        assertEquals("fail:密码错误", call("auth/login", new TypeToken<Result<UserBean>>() {
        }, "mobile", "13800000001", "password", "wrong"));
        // "../agreement" leaves the api path, so the answer cannot be read as a Result and the
        // generic unknown-error text is used.
        assertEquals("fail:未知错误，请稍后重试", call("../agreement", new TypeToken<Result<UserBean>>() {
        }));
    }

    @Test
    public void sameCallAgainCancelsTheFirstWithoutAnError() {
        // Two identical calls are sent back to back through the same helper.
        for (int i = 0; i < 2; i++) {
            NetWorkHelper.getInstance(app).getResponse("tag/list", new FormBody.Builder().build(), new TypeToken<Result<Object>>() {
            }, new NetworkCallback<Object>() {
                @Override
                public void onSuccess(Object result) {
                    events.add("ok");
                }

                @Override
                public void onFail(String errorMsg) {
                    events.add(errorMsg);
                }
            });
        }
        // Waits for the one success, then settle runs the looper another half second, so a late
        // error or a second success would still show up.
        Loop.until(() -> events.contains("ok"));
        Loop.settle();
        // Exactly one entry: the first call is cancelled without reaching onFail, and the second
        // succeeds once.
        assertEquals(Arrays.asList("ok"), events);
    }
}
