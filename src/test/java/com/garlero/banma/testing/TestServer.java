package com.garlero.banma.testing;

import android.content.Context;

import com.garlero.banma.base.network.Result;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.model.UserBean;
import com.garlero.banma.utils.EncryptUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * Test harness for the replacement server (stubs/server, a stand-in for the app's backend).
 *
 * <p>The server runs once per JVM, loaded through the system class loader, so every Robolectric
 * sandbox reaches the same instance; its address goes into the system property
 * {@code banma.server}, which UrlCenter and Upgrade read when they are first used. Call
 * {@link #start()} (or any other method here) before the app makes its first server call, e.g. in
 * {@code @Before}, and {@link #reset()} to put the server back to its data file.
 */
public final class TestServer {

    private static final String SERVER = "com.garlero.banma.server.BanmaServer";
    private static final Random RANDOM = new Random();

    private TestServer() {
    }

    /** Starts the server if it isn't running yet; returns its base URL, e.g. "http://127.0.0.1:PORT/". */
    public static String start() {
        return (String) invoke("startShared");
    }

    /**
     * Starts the server if needed and puts it back to the state of its data file (users, tokens,
     * uploads...); the app forgets the screens of earlier tests (AppState.freshScreens).
     */
    public static void reset() {
        start();
        invoke("resetShared");
        AppState.freshScreens();
    }

    /** The verification code the server last sent to a phone for "register" or "setpwd", or null. */
    public static String vcode(String mobile, String usage) {
        start();
        return (String) invoke("vcodeShared", mobile, usage);
    }

    /**
     * Registers a new phone user through the API (auth/vcode, then auth/register with the code) and
     * returns it as the server answered, token included. The password is sent as the app sends it.
     */
    public static UserBean register(String mobile, String password) {
        check(post("auth/vcode", "", "mobile", mobile, "usage", "register"));
        return check(post("auth/register", "", "mobile", mobile, "password", EncryptUtil.passwordEncrypt(password),
                "vcode", vcode(mobile, "register")));
    }

    /**
     * Registers a fresh user with a nickname and a random phone number (password "123456") and signs
     * the app in as that user (UserManager.saveUser). Returns the saved user; getToken() is its token.
     */
    public static UserBean login(Context context) {
        String mobile;
        do {
            mobile = String.format("139%08d", RANDOM.nextInt(100000000));
        } while (!post("auth/vcode", "", "mobile", mobile, "usage", "register").contains("\"code\":1,"));
        UserBean user = check(post("auth/register", "", "mobile", mobile, "password", EncryptUtil.passwordEncrypt("123456"),
                "vcode", vcode(mobile, "register")));
        return signedIn(context, post("user/edit-profile", user.getToken(), "nickname", "测试" + mobile.substring(7)));
    }

    /**
     * Signs the app in as a seed user of the data file (every seed phone user's password is
     * 12345678; 13800000001 is user 1, "小明"). Returns the saved user.
     */
    public static UserBean signIn(Context context, String mobile) {
        return signedIn(context, post("auth/login", "", "mobile", mobile, "password", EncryptUtil.passwordEncrypt("12345678")));
    }

    /** Saves the user of a server answer (a sign-in, say) as the app's signed-in user and returns it. */
    public static UserBean signedIn(Context context, String answer) {
        UserBean user = check(answer);
        UserManager.getInstance(context).saveUser(user);
        return user;
    }

    /**
     * Makes one API call as the app would (form POST to api/&lt;path&gt;, the token in the
     * Authorization header; "" for a guest) and returns the raw JSON answer.
     */
    public static String post(String api, String token, String... keysAndValues) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(keysAndValues[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(start() + "api/" + api).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Authorization", "PWRDAA0.1 app_id=test&app_token=" + token + "&app_sign=&app_expires=0");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            throw new IllegalStateException("server call " + api + " failed", e);
        }
    }

    private static UserBean check(String json) {
        Result<UserBean> result = new Gson().fromJson(json, new TypeToken<Result<UserBean>>() {
        }.getType());
        if (result == null || result.getCode() != 1) {
            throw new IllegalStateException("server answered " + json);
        }
        return result.getResult();
    }

    private static Object invoke(String method, String... args) {
        try {
            Class<?> server;
            try {
                server = Class.forName(SERVER, true, ClassLoader.getSystemClassLoader());
            } catch (ClassNotFoundException e) {
                server = Class.forName(SERVER, true, TestServer.class.getClassLoader());
            }
            Class<?>[] types = new Class<?>[args.length];
            java.util.Arrays.fill(types, String.class);
            Method m = server.getMethod(method, types);
            return m.invoke(null, (Object[]) args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("replacement server: " + method + " failed", e);
        }
    }
}
