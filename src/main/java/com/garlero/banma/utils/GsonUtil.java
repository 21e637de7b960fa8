package com.garlero.banma.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class GsonUtil {

    public static <T> T getResult(String Json, TypeToken<T> typeToken) {
        T t = null;
        Gson gson = new Gson();
        try {
            t = gson.fromJson(Json, typeToken.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    public static <T> T getResult(String Json, Class<T> classOfT) {
        T t = null;
        Gson gson = new Gson();
        t = gson.fromJson(Json, classOfT);

        return t;
    }

    public static <T> String toJson(T t, TypeToken<T> typeToken) {
        Gson gson = new Gson();
        String result = gson.toJson(t, typeToken.getType());
        return result;
    }
}
