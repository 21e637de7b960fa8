package com.garlero.banma.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.garlero.banma.base.storage.SharedPreferencesUtil;

import java.util.UUID;

/**
 * 设备信息
 */
public class DeviceUtil {
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * 获取设备ID，不会返回null
     * Uses the system's ANDROID_ID. Where the system has none, an id is made once and kept in
     * SharedPreferences, so the same device always sends the same id.
     */
    public static String getDeviceId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId)) {
            SharedPreferencesUtil preferences = SharedPreferencesUtil.getInstance(context);
            deviceId = preferences.getStringParam(KEY_DEVICE_ID);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
                preferences.saveStringParam(KEY_DEVICE_ID, deviceId);
            }
        }
        return deviceId;
    }
}
