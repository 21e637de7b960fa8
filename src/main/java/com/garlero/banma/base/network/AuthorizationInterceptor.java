/*
 * Signs outgoing form requests and records server time from every response. intercept rebuilds a
 * non-multipart body as a POST form and signs its key-sorted text with the current user's token
 * through ApiUtil. It then adds the User-Agent and Authorization headers and logs the request
 * without Authorization. Requests with no body, no content type or multipart content go out
 * unchanged.
 */
package com.garlero.banma.base.network;

import android.content.Context;
import android.text.TextUtils;

import com.garlero.banma.manager.UserManager;
import com.garlero.banma.utils.LogUtils;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Function: Authorization  interceptor
 */
public class AuthorizationInterceptor implements Interceptor {

    private static final String TAG = AuthorizationInterceptor.class.getSimpleName();

    private Context mContext;

    public AuthorizationInterceptor(Context context) {
        mContext = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        // Only bodies that have a content type and are not multipart get signed, and the cast
        // below assumes such a body is a FormBody.
        if (request.body() != null && request.body().contentType() != null
                && !request.body().contentType().toString().contains("multipart/form-data")) {
            request = addFormBodyAuthorizationHeader(request);
        }

        // The time offset is adjusted from each response after proceed, whether or not the request
        // was signed.
        Response response = chain.proceed(request);

        // 校验服务器的时间
        ApiUtil.adjustTimeOffset(response);

        return response;
    }

    private Request addFormBodyAuthorizationHeader(Request originalRequest) {

        try {
            FormBody formBody = (FormBody) originalRequest.body();
            FormBody.Builder newFormBody = new FormBody.Builder();

            if (formBody != null) {
                for (int i = 0; i < formBody.size(); i++) {
                    // Copies the already encoded names and values so nothing is encoded twice; the
                    // post call then forces the method to POST.
                    newFormBody.addEncoded(formBody.encodedName(i), formBody.encodedValue(i));
                }
            }

            originalRequest = originalRequest.newBuilder()
                    .post(newFormBody.build())
                    .build();

            //获取authorization信息
            String requestBody = ApiUtil.getRequestStringBody(originalRequest);

            // An empty token is signed when no user is loaded or the user has no token.
            String appToken = "";

            if (UserManager.getInstance(mContext).getUser() != null && !TextUtils.isEmpty(UserManager.getInstance(mContext).getUser().getToken())) {
                appToken = UserManager.getInstance(mContext).getUser().getToken();
            }

            String authorization = ApiUtil.generateAuthorization(requestBody, appToken, 0, 0);

            Request.Builder requestBuilder = originalRequest.newBuilder()
                    .header(AppParams.Key.USER_AGENT, AppParams.getUserAgent(mContext))
                    .header(AppParams.Key.AUTHORIZATION, authorization)
                    .method(originalRequest.method(), originalRequest.body());

            originalRequest = requestBuilder.build();

            // 日志中不输出认证信息
            LogUtils.i(TAG + "_net[" + originalRequest.url() + "]",
                    String.format("Sending request %s on %n%s[%s]",
                            originalRequest.url(),
                            originalRequest.headers().newBuilder().removeAll(AppParams.Key.AUTHORIZATION).build(),
                            requestBody));
        } catch (IOException e) {
            // If reading the body throws, the request is returned as far as it was rebuilt, which
            // may be without the added headers.
            e.printStackTrace();
        }

        return originalRequest;
    }
}
