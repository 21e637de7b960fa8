/*
 * A process-wide singleton that checks connectivity, plus a static helper that builds a
 * URL-encoded form body. getInstance creates the instance once under the class lock. Only the
 * application context is kept, so an Activity passed in is not retained.
 */
package com.garlero.banma.utils.other;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络状态与参数编码
 */
public class NetworkUtil {

    private static NetworkUtil sInstance;
    private Context mContext;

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
     * Whether an active network is connected.
     */
    public boolean isNetworkOK() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null here, which counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The params as an encoded form string "k1=v1&amp;k2=v2", each name and value URL-encoded in
     * the given charset; "" for no params.
     */
    public static String getRFC1738Params(Map<String, String> params, String charset) {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The separator goes before every entry except the first, so the result never ends
                // with '&'.
                if (builder.length() > 0) {
                    builder.append('&');
                }
                // A null value is encoded as empty, so {a=null} gives "a="; entries follow the
                // map's iteration order.
                builder.append(URLEncoder.encode(entry.getKey(), charset)).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), charset));
            }
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name surfaces as an unchecked IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
        return builder.toString();
    }
}
