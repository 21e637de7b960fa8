/*
 * Keeps one private preferences file named "appstore" behind a process-wide singleton and offers
 * typed save, read and delete calls by key. The file and its single editor live in static fields.
 * They are opened lazily by getInstance the first time it gets a usable context. Every save goes
 * through that shared editor and commits at once, and reads fall back to fixed defaults when a key
 * is absent.
 */
package com.garlero.banma.base.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    private static final String TAG = "SharedPreferencesUtil";
    public final static String CHECK_UPDATE_TIME = "check_update_time";
    /**
     * Built during class initialization while mContext is still null, so the constructor opens
     * nothing and getInstance opens the file instead.
     */
    private static SharedPreferencesUtil spUtil = new SharedPreferencesUtil();
    private static Context mContext;
    private static SharedPreferences saveInfo;
    private static SharedPreferences.Editor saveEditor;

    public static SharedPreferencesUtil getInstance(Context context) {
        // Only the application context is kept, so the static field does not hold an Activity; it
        // is replaced on every call.
        mContext = context.getApplicationContext();
        if (saveInfo == null && mContext != null) {
            saveInfo = mContext.getSharedPreferences("appstore", Context.MODE_PRIVATE);
            saveEditor = saveInfo.edit();
        }
        return spUtil;
    }

    private SharedPreferencesUtil() {
        if (mContext != null) {
            saveInfo = mContext.getSharedPreferences("appstore", Context.MODE_PRIVATE);
            saveEditor = saveInfo.edit();
        }
    }

    public void saveStringParam(String key, String value) {
        saveEditor.putString(key, value);
        // commit writes synchronously, so the value is stored before the method returns; the other
        // save and delete methods do the same.
        saveEditor.commit();
    }

    public void saveIntParam(String key, int value) {
        saveEditor.putInt(key, value);
        saveEditor.commit();
    }

    public void saveBooleanParam(String key, boolean value) {
        saveEditor.putBoolean(key, value);
        saveEditor.commit();
    }

    public void saveLongParam(String key, long value) {
        saveEditor.putLong(key, value);
        saveEditor.commit();
    }

    public void deleteParam(String key) {
        saveEditor.remove(key);
        saveEditor.commit();
    }

    public String getStringParam(String key) {
        // Missing keys read as "" here, -1 for int and long, and false for booleans, so a caller
        // cannot tell an absent key from one that holds these values.
        return saveInfo.getString(key, "");
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public long getLongParam(String key) {
        return saveInfo.getLong(key, -1L);
    }

    public int getIntParam(String key) {
        return saveInfo.getInt(key, -1);
    }

    public boolean getBoolean(String key, boolean defaule) {
        return saveInfo.getBoolean(key, defaule);
    }
}
