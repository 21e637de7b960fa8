package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

/**
 * Stand-in for the push SDK's agent, which no registry serves. Registering answers, later on the
 * main thread, with a device token made once and kept for the install. No push service is
 * reached: deliverMessage hands a message to the handler set, as a push would arrive.
 */
public class PushAgent {

    private static final String PREFS = "push_agent";
    private static final String KEY_TOKEN = "device_token";

    private static PushAgent sInstance;

    private final Context mContext;
    private UmengMessageHandler mMessageHandler;

    private PushAgent(Context context) {
        mContext = context.getApplicationContext();
    }

    /** One agent per application (a test's new application gets its own). */
    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new PushAgent(context);
        }
        return sInstance;
    }

    public void register(final IUmengRegisterCallback callback) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        final String deviceToken = token;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(deviceToken);
            }
        });
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    public void setDebugMode(boolean debug) {
        Log.d("PushAgent", "debug mode: " + debug);
    }

    /**
     * Hands a custom message to the handler set, as if it had been pushed.
     */
    public void deliverMessage(UMessage message) {
        if (mMessageHandler != null) {
            mMessageHandler.dealWithCustomMessage(mContext, message);
        }
    }
}
