package com.garlero.banma.activity;

import com.garlero.banma.base.network.APIService;
import com.garlero.banma.base.network.NetWorkHelper;

import android.os.Handler;
import android.os.Looper;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/**
 * Makes the replacement server refuse one API of the app: the app's calls to that path go to a
 * path the server doesn't serve, which it answers with an error code and message, so the app's
 * own error handling runs; or makes the app's calls to that path get a given answer instead.
 * {@link #restore()} undoes it (call it in {@code @After}).
 */
public final class ApiFault {

    private static APIService original;

    private ApiFault() {
    }

    public static void fail(String api) {
        replace(api, null);
    }

    /** The app's calls to api get json as the server's answer, on the main thread. */
    public static void answer(String api, String json) {
        replace(api, json);
    }

    private static void replace(final String api, final String json) {
        restore();
        final APIService real = ReflectionHelpers.getField(helper(), "apiService");
        original = real;
        Object failing = Proxy.newProxyInstance(APIService.class.getClassLoader(), new Class<?>[]{APIService.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("request") && api.equals(args[0])) {
                        if (json != null) {
                            return answering(json);
                        }
                        args[0] = "unavailable/" + api;
                    }
                    try {
                        return method.invoke(real, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
        ReflectionHelpers.setField(helper(), "apiService", failing);
    }

    @SuppressWarnings("unchecked")
    private static Object answering(String json) {
        return Proxy.newProxyInstance(Call.class.getClassLoader(), new Class<?>[]{Call.class}, (call, method, args) -> {
            if (method.getName().equals("enqueue")) {
                new Handler(Looper.getMainLooper()).post(() -> ((Callback<ResponseBody>) args[0]).onResponse((Call<ResponseBody>) call,
                        Response.success(ResponseBody.create(MediaType.parse("application/json"), json))));
            }
            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        });
    }

    public static void restore() {
        if (original != null) {
            ReflectionHelpers.setField(helper(), "apiService", original);
            original = null;
        }
    }

    private static NetWorkHelper helper() {
        return NetWorkHelper.getInstance(RuntimeEnvironment.getApplication());
    }
}
