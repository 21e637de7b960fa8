/*
 * Builds the signed Authorization header value and the canonical request text it signs, and reads
 * server time from responses. The interceptor calls getRequestStringBody to turn a form body into
 * key-sorted text. It then calls generateAuthorization, which gets the expiry from getAppExpire
 * and the MD5 signature from generateAppSign. Response Date headers feed getServerTime and
 * adjustTimeOffset.
 */
package com.garlero.banma.base.network;

import android.support.annotation.NonNull;

import com.garlero.banma.utils.EncryptUtil;
import com.garlero.banma.utils.TimeUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

/**
 * 网络请求构建工具。
 */
public class ApiUtil {

    /** 默认请求过期时间：180秒（与过期时间一样以秒计）。 */
    private static final long DEFAULT_REQUEST_EXPIRE = 180;

    /**
     * 生成authorization<br>
     * 
     * @param requestBody 请求body
     * @return 返回authorization
     */
    public static String generateAuthorization(String requestBody, String apiKey, 
                              long expire, long requestExpire) {
        // The result has the form PWRDAA0.1 app_id=ID&app_token=TOKEN&app_sign=SIGN&app_expires=E,
        // with a space after the scheme and & between pairs.
        StringBuilder authorization = new StringBuilder();
        authorization.append(AppParams.APP_API_SPECIFIC).append(AppParams.Mark.SPACE);

        // app id
        authorization.append(AppParams.Key.APP_ID)
                .append(AppParams.Mark.EQUAL).append(AppParams.APP_ID)
                .append(AppParams.Mark.AND);

        // app token
        authorization.append(AppParams.Key.APP_TOKEN)
                .append(AppParams.Mark.EQUAL).append(apiKey).append(AppParams.Mark.AND);

        // app sign
        expire = getAppExpire(expire, requestExpire);
        // By now expire is an absolute deadline from getAppExpire, and the same value is both
        // signed and sent, so the server can recompute the hash.
        String appSign = generateAppSign(requestBody, apiKey, AppParams.APP_KEY, expire);
        authorization.append(AppParams.Key.APP_SIGN)
                .append(AppParams.Mark.EQUAL).append(appSign).append(AppParams.Mark.AND);

        // app expires
        authorization.append(AppParams.Key.APP_EXPIRES)
                .append(AppParams.Mark.EQUAL).append(expire);

        return authorization.toString();
    }

    /**
     * 生成请求签名<br>
     * 1. 签名方式为MD5，所有参与的字段值拼接在一起，再通过MD5算法的到一个摘要串<br>
     * 2. 签名字段只有这4个：<br>
     * 　　2.1 请求的body<br>
     * 　　2.2 APIKey<br>
     * 　　2.3 AppKey<br>
     * 　　2.4 Expires<br>
     * 3. 拼装规则如下：<br>
     * 　H = MD5(B+Ak+Appk+E)<br>
     * 　　H　=　最终的签名<br>
     * 　　B =　请求的body<br>
     * 　　Ak =　Api key<br>
     * 　　Appk =  该App的Key<br>
     * 　　E =  签名过期时间的字符串形式<br>
     * @param body 请求body
     * @param apiKey APIKey
     * @param appKey appKey。
     * @param expires 过期时间。
     * @return 返回签名
     */
    public static String generateAppSign(@NonNull String body, String apiKey, String appKey, long expires) {
        // Plain concatenation with no separators; body must be the same sorted text the server
        // rebuilds, or the MD5 will not match.
        StringBuilder executor = new StringBuilder(body);
        executor.append(apiKey);
        executor.append(appKey);
        executor.append(expires);
        return EncryptUtil.md5(executor.toString());
    }
    
    /**
     * 计算签名的过期时间
     * @param currentCorrectTime 服务器矫正后的GMT时间（UTC+0）
     * @param requestExpire 有效签名的过期时间
     * @return 返回过期时间
     */
    private static long getAppExpire(long currentCorrectTime, long requestExpire) {
        // Non-positive inputs fall back to defaults: with currentCorrectTime 0 and a corrected
        // clock of 1,000,000,000 ms, the result is 1,000,000 + 180 = 1,000,180 seconds.
        return ((currentCorrectTime <= 0 ? TimeUtil.getCorrectTimestamp(System.currentTimeMillis()) / 1000
                : currentCorrectTime) + (requestExpire <= 0 ? DEFAULT_REQUEST_EXPIRE : requestExpire));
    }
    
    /**
     * 获取请求参数的字符串表现形式。
     *
     * @param originalRequest 当前的
     * @return originalRequest的请求表现
     * @throws IOException IO错误
     */
    @NonNull
    public static String getRequestStringBody(Request originalRequest) throws IOException {
        Buffer requestBuffer;
        requestBuffer = new Buffer();
        // Requires a non-null body; writing it into an okio Buffer gives the exact encoded bytes
        // to be sent, which are read back as UTF-8.
        originalRequest.body().writeTo(requestBuffer);
        return sortByAlphabet(requestBuffer.readUtf8());
    }
    
    /**
     * 将Param按照字典排序<br>
     * 
     * @param rawBody 请求参数body
     * @return 返回sortAlphabetBody
     */
    public static String sortByAlphabet(String rawBody) {
        // An empty body splits into one empty string, so the loop is skipped and an empty string
        // comes back.
        String[] raws = rawBody.split(AppParams.Mark.AND);
        String temp;
        int j;
        for (int i = 1; i < raws.length; i++) {
            temp = raws[i];
            // Insertion sort by key only. compareParams is true only when the earlier key is
            // strictly greater, so pairs with equal keys keep their order, e.g. b=2&a=1&b=0
            // becomes a=1&b=2&b=0.
            for (j = i - 1; j >= 0 && compareParams(raws[j], temp); j--) {
                raws[j + 1] = raws[j];
            }
            raws[j + 1] = temp;
        }
        StringBuilder builder = new StringBuilder();
        Iterator<String> iterator = new SpaceUrlEncodeArrayIterator(raws);
        if (iterator.hasNext()) {
            builder.append(iterator.next());
        }
        while (iterator.hasNext()) {
            builder.append(AppParams.Mark.AND);
            builder.append(iterator.next());
        }

        return builder.toString();
    }
    
    private static boolean compareParams(String before, String afterSet) {

        // Every pair must contain '='; without one, indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException.
        int index = before.indexOf('=');
        String beforeKey = before.substring(0, index);

        index = afterSet.indexOf('=');
        String afterSetKey = afterSet.substring(0, index);

        // compareTo returns an int, so >= 1 means the same as > 0.
        return beforeKey.compareTo(afterSetKey) >= 1;
    }

    /**
     * 通过网络地址获取标签
     *
     * @param url 网络地址
     *
     * @return url
     */
    public static String getUrlTag(String url) {
        return url;
    }

    public static void adjustTimeOffset(@NonNull okhttp3.Response response) {
        long serverTime = getServerTime(response);
        TimeUtil.adjustTimestamp(serverTime);
    }

    public static long getServerTime(@NonNull okhttp3.Response response) {
        String dateString = response.header("Date");
        // Device time is used when the Date header is missing or cannot be parsed.
        long serverTime = System.currentTimeMillis();

        if (dateString != null) {
            // The pattern matches the RFC 1123 form of the HTTP Date header; the English locale
            // keeps day and month names parseable whatever the device language.
            DateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
            try {
                Date date = format.parse(dateString);
                serverTime = date.getTime();
            } catch (ParseException e) {
                serverTime = System.currentTimeMillis();
            }
        }
        return serverTime;
    }

    static class SpaceUrlEncodeArrayIterator implements Iterator<String> {

        private int cur = 0;
        private String[] strings;
        private int len;

        public SpaceUrlEncodeArrayIterator(String[] str) {
            strings = str;
            len = str.length;
        }

        @Override
        public boolean hasNext() {
            return cur < len;
        }

        @Override
        public String next() {
            // Each %20 becomes +, so spaces are signed in the + form.
            return strings[cur++].replaceAll("%20", "+");
        }

        /**
         * Removal does nothing; the iterator is only read forward.
         */
        @Override
        public void remove() {

        }
    }
}
