/*
 * Builds one Retrofit instance over one OkHttpClient and exposes the APIService proxy created from
 * it, which NetWorkHelper uses for both tagged requests and uploads. The client includes an
 * AuthorizationInterceptor built with the application context, so every request through the
 * service passes through it.
 */
package com.garlero.banma.base.network;

import android.content.Context;

import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit管理类
 */

public class RetrofitManager {

    private static RetrofitManager mRetrofitManager;
    private APIService apiService;
    private static Context mContext;
    private static final String TAG = RetrofitManager.class.getSimpleName();

    private RetrofitManager(Context context) {

        mContext = context.getApplicationContext();
        OkHttpClient mOkHttpClient = getCommonOkHttpClient();

        Retrofit retrofit = new Retrofit.Builder()
                .client(mOkHttpClient)
                .baseUrl(UrlCenter.HOST)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build();

        apiService = retrofit.create(APIService.class);
    }


    public static RetrofitManager getInstance(Context context) {

        if (mRetrofitManager == null) {
            synchronized (RetrofitManager.class) {
                // mContext must be set before getCommonOkHttpClient runs, because that method
                // reads it to build the interceptor.
                mContext = context.getApplicationContext();
                if (mRetrofitManager == null) {
                    mRetrofitManager = new RetrofitManager(context);
                }

            }

        }
        return mRetrofitManager;
    }

    public APIService getApiService() {
        return apiService;
    }

    /**
     * 构造默认的 OkHttpClient
     *
     * @return
     */
    public OkHttpClient getCommonOkHttpClient() {
        Dispatcher dispatcher = new Dispatcher();
        // Allows up to ten concurrent requests to one host, instead of OkHttp's default of five.
        dispatcher.setMaxRequestsPerHost(10);

        // A slow server is given up to 20 seconds to connect and 30 seconds for each read or write
        // before the call fails into onFailure.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .dispatcher(dispatcher)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
        builder.addInterceptor(new AuthorizationInterceptor(mContext));

        return builder.build();

    }


}
