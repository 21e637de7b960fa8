package com.androidplus.net;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Stand-in for the androidplus HTTP request, which no registry serves: a GET to a URL, with
 * optional query parameters, for HttpConnection to run.
 */
public class HttpRequest {

    public static final short GET = 0;

    private final String mUrl;
    private final short mMethod;

    private HttpRequest(String url, short method) {
        mUrl = url;
        mMethod = method;
    }

    /**
     * @param method GET (0) is the only method the stand-in runs
     * @param params query parameters added to the url, or null
     */
    public static HttpRequest getRequest(Context context, String url, short method, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(url);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(encode(entry.getKey()))
                        .append('=').append(encode(entry.getValue()));
            }
        }
        return new HttpRequest(sb.toString(), method);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getUrl() {
        return mUrl;
    }

    public short getMethod() {
        return mMethod;
    }
}
