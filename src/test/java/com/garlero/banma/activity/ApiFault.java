package com.garlero.banma.activity;

import com.garlero.banma.base.network.APIService;
import com.garlero.banma.base.network.NetWorkHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/**
 * Makes the replacement server refuse one API of the app: the app's calls to that path go to a
 * path the server doesn't serve, which it answers with an error code and message, so the app's
 * own error handling runs. {@link #restore()} undoes it (call it in {@code @After}).
 */
public final class ApiFault {

    private static APIService original;

    private ApiFault() {
    }

    public static void fail(final String api) {
        restore();
        final APIService real = ReflectionHelpers.getField(helper(), "apiService");
        original = real;
        Object failing = Proxy.newProxyInstance(APIService.class.getClassLoader(), new Class<?>[]{APIService.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("request") && api.equals(args[0])) {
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
