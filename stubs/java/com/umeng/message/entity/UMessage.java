package com.umeng.message.entity;

import org.json.JSONObject;

/**
 * Stand-in for the push SDK's message (the push SDK is served by no registry): the raw JSON of a
 * push and, for a custom message, its "custom" text.
 */
public class UMessage {

    public String custom;

    private final JSONObject mRaw;

    public UMessage(JSONObject raw) {
        mRaw = raw;
        custom = raw.optString("custom", null);
    }

    public JSONObject getRaw() {
        return mRaw;
    }
}
