package com.androidplus.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for the androidplus network helper, which no registry serves: it reads the type of
 * the active connection.
 */
public class NetworkUtil {

    private static NetworkUtil sInstance;

    private final Context mContext;

    private NetworkUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized NetworkUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetworkUtil(context);
        }
        return sInstance;
    }

    /**
     * @return the ConnectivityManager.TYPE_* of the active connection, or -1 when offline
     */
    public int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }
}
