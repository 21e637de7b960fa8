package com.garlero.banma.base.network;

import com.garlero.banma.model.ImageTokenBean;
import com.garlero.banma.model.UserBean;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

public interface APIService {

    /**
     * post request
     */
    @POST
    Call<ResponseBody> request(
            @Url String url, @Body RequestBody body);

    /**
     * get request
     */
    @GET
    Call<ResponseBody> requestGet(
            @Url String url);

    /**
     * 上传头像。
     *
     * @param userAgent 用户代理
     * @param authorization 认证, 格式参见:{@link AppParams.Key#AUTHORIZATION}
     * @param file 头像文件
     * 
     * @return 返回实体{@link UserBean}
     */
    @Multipart
    @POST("user/edit-profile")
    Call<Result<UserBean>> uploadAvatar(
        @Header(AppParams.Key.USER_AGENT) String userAgent,
        @Header(AppParams.Key.AUTHORIZATION) String authorization,
        @Part("avatar\";filename=\"avatar.jpg") RequestBody file
    );
    /**
     * 上传图片
     *
     * @param userAgent 用户代理
     * @param authorization 认证, 格式参见:{@link AppParams.Key#AUTHORIZATION}
     * @param file image
     *
     * @return 返回实体 {@link ImageTokenBean}
     */
    @Multipart
    @POST("image/upload")
    Call<Result<ImageTokenBean>> uploadImage(
        @Header(AppParams.Key.USER_AGENT) String userAgent,
        @Header(AppParams.Key.AUTHORIZATION) String authorization,
        @PartMap Map<String, RequestBody> file
    );

}
