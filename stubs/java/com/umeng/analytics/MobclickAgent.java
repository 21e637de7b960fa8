/*
 * Each call writes one debug line and returns, with no session, page or event state kept between
 * calls.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics SDK, which no registry serves: it sends nothing and only logs.
 */
public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void openActivityDurationTrack(boolean enable) {
        Log.d(TAG, "activity duration track: " + enable);
    }

    /**
     * The app key is stored but never read.
     */
    public static void startWithConfigure(UMAnalyticsConfig config) {
        Log.d(TAG, "start, channel " + config.channel);
    }

    public static void setDebugMode(boolean debug) {
        Log.d(TAG, "debug mode: " + debug);
    }

    public static void reportError(Context context, String error) {
        Log.d(TAG, "error: " + error);
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        Log.d(TAG, "event " + eventId + " " + attributes);
    }

    /**
     * The analytics settings: app key and channel.
     */
    public static class UMAnalyticsConfig {

        final String appKey;
        final String channel;

        public UMAnalyticsConfig(Context context, String appKey, String channel) {
            this.appKey = appKey;
            this.channel = channel;
        }
    }
}
