package com.garlero.banma.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the taps on the app's push notifications ("notification_clicked", which opens the
 * target of the "url" extra) and their dismissals ("notification_cancelled", nothing to do).
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("notification_clicked".equals(intent.getAction())) {
            PushRedirect.redirect(context, intent.getStringExtra("url"));
        }
    }
}
