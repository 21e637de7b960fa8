/*
 * Wraps Gson conversion to and from JSON. The TypeToken reader prints and swallows parse errors
 * and returns null, while the Class reader lets Gson's exceptions reach the caller. Each call
 * builds a new Gson.
 */
package com.garlero.banma.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class GsonUtil {

    public static <T> T getResult(String json, TypeToken<T> typeToken) {
        T t = null;
        Gson gson = new Gson();
        try {
            t = gson.fromJson(json, typeToken.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    public static <T> T getResult(String json, Class<T> classOfT) {
        Gson gson = new Gson();
        return gson.fromJson(json, classOfT);
    }

    public static <T> String toJson(T t, TypeToken<T> typeToken) {
        Gson gson = new Gson();
        return gson.toJson(t, typeToken.getType());
    }
}
