/*
 * Stores the search keyword history as a JSON string list under a single SharedPreferences key,
 * through one shared instance. Each save or remove rereads the whole list and rewrites it. The
 * result is most recent first, without duplicates, and at most MAX_COUNT entries long.
 */
package com.garlero.banma.activity.gamelib.search;

import android.content.Context;

import com.garlero.banma.base.storage.SharedPreferencesUtil;
import com.garlero.banma.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class GameSearchHistoryHelper {
    private SharedPreferencesUtil spUtil;
    private final static String KEY = "keyword";
    public static final int MAX_COUNT = 15;
    private static GameSearchHistoryHelper instance;

    private GameSearchHistoryHelper(Context context) {
        spUtil = SharedPreferencesUtil.getInstance(context);
    }

    /**
     * Only the context from the first call is used; later contexts are ignored.
     */
    public static GameSearchHistoryHelper getInstance(Context context) {
        if (instance == null) {
            instance = new GameSearchHistoryHelper(context);
        }
        return instance;
    }

    /**
     * Callers treat a null result as no stored history.
     */
    public List<String> getkeywords() {
        return GsonUtil.getResult(spUtil.getStringParam(KEY),
                new TypeToken<List<String>>() {
                });
    }

    public void saveKeyword(String keyword) {
        List<String> datas = getkeywords();
        if (datas == null) {
            datas = new ArrayList<>();
        }
        for (String data : datas) {
            if (data.equals(keyword)) {
                datas.remove(keyword);
                break;
            }
        }
        // Re-adding at index 0 moves a repeated keyword to the front instead of duplicating it.
        datas.add(0, keyword);
        // One insert per call, so dropping the last entry is enough: 15 plus a new keyword becomes
        // 16, then 15.
        if (datas.size() > MAX_COUNT) {
            datas.remove(datas.size() - 1);
        }

        String jsonString = GsonUtil.toJson(datas, new TypeToken<List<String>>() {
        });
        spUtil.saveStringParam(KEY, jsonString);
    }

    public void removeKeyword(String keyword) {
        List<String> datas = getkeywords();
        if (datas == null) {
            datas = new ArrayList<>();
        }
        // Removes only the first equal entry; an absent keyword rewrites the list unchanged.
        datas.remove(keyword);
        String jsonString = GsonUtil.toJson(datas, new TypeToken<List<String>>() {
        });
        spUtil.saveStringParam(KEY, jsonString);
    }

    public void removeAllKeyword() {
        spUtil.deleteParam(KEY);
    }
}
