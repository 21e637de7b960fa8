package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

/**
 * Stand-in for the push SDK's message handler (the push SDK is served by no registry). PushAgent
 * hands it each custom message; by default it only logs.
 */
public class UmengMessageHandler {

    public void dealWithCustomMessage(Context context, UMessage msg) {
        Log.d("UmengMessageHandler", "custom message: " + msg.custom);
    }
}
