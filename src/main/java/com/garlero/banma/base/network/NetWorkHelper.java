/*
 * Sends a request to an endpoint through the shared APIService and turns the raw response body
 * into a typed Result that is handed to a NetworkCallback. getResponse first cancels any call
 * still running under the same tag. startNewCall then enqueues the new call and records it in
 * mRequestMap, and EntryCallBack removes that entry when the call completes. On code 1
 * EntryCallBack passes on the parsed result; on NOT_LOGIN it clears the stored user and posts a
 * LOGIN_NOTICE event before reporting failure. The upload methods build their own multipart
 * request with an authorization value and return the Call without sending it.
 */
package com.garlero.banma.base.network;

import android.content.Context;
import android.support.annotation.NonNull;

import com.garlero.banma.R;
import com.garlero.banma.base.BanmaApplication;
import com.garlero.banma.base.event.ActionEvent;
import com.garlero.banma.base.event.ActionType;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.model.ImageTokenBean;
import com.garlero.banma.model.UserBean;
import com.garlero.banma.utils.FileUtil;
import com.garlero.banma.utils.GsonUtil;
import com.garlero.banma.utils.LogUtils;
import com.garlero.banma.utils.other.NetworkUtil;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 网络请求类
 */
public class NetWorkHelper {

    /**
     * Created by the first getInstance call; every later call returns this object and ignores its
     * Context argument.
     */
    private static NetWorkHelper mInstance;
    private static final String TAG = "NetWorkHelper";
    private Context context;
    APIService apiService;
    /**
     * Holds the latest running call for each tag, so a repeat request with the same tag can cancel
     * the earlier one. Entries are removed on completion or by cancel.
     */
    private HashMap<String, Call> mRequestMap = new HashMap();

    private NetWorkHelper(Context context) {
        // Keeping only the application context means this long-lived singleton never holds on to
        // the caller's Activity.
        this.context = context.getApplicationContext();
        apiService = RetrofitManager.getInstance(context).getApiService();
    }

    public static NetWorkHelper getInstance(Context context) {
        if (mInstance == null) {
            synchronized (NetWorkHelper.class) {
                if (mInstance == null) {
                    mInstance = new NetWorkHelper(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * The endpoint string doubles as the tag. Two requests to the same endpoint made through this
     * overload therefore replace each other, and only the later one reports back.
     */
    public <T> void getResponse(String commandExtend, RequestBody requestBody, TypeToken<Result<T>> typeToken, final NetworkCallback<T> networkCallback) {
        getResponse(commandExtend, requestBody, typeToken, networkCallback, commandExtend);
    }

    public <T> void getResponse(String commandExtend, RequestBody requestBody, TypeToken<Result<T>> typeToken, final NetworkCallback<T> networkCallback, String tag) {
        // Cancelling first keeps at most one tracked call per tag. The cancelled call's onFailure
        // sees isCanceled and returns early, so its callback never fires.
        cancel(tag);
        startNewCall(commandExtend, requestBody, typeToken, networkCallback, tag);
    }

    /**
     * 创建新的调用
     * @param commandExtend
     * @param requestBody
     * @param typeToken
     * @param networkCallback
     * @param tag
     * @param <T>
     */
    private <T> void startNewCall(String commandExtend, RequestBody requestBody, TypeToken<Result<T>> typeToken, final NetworkCallback<T> networkCallback, String tag) {
        Call<ResponseBody> call = apiService.request(commandExtend, requestBody);
        call.enqueue(new EntryCallBack<T>(tag, typeToken, networkCallback));
        // Put after enqueue so the map always holds the newest call for this tag, overwriting any
        // earlier entry.
        mRequestMap.put(tag, call);
    }

    /**
     * An inner, non-static class, so it reads the outer context and mRequestMap directly. It
     * unwraps the Result and chooses which callback method to invoke.
     */
    class EntryCallBack<T> implements Callback<ResponseBody> {

        private String tag;
        private TypeToken<Result<T>> typeToken;
        private NetworkCallback<T> networkCallback;

        public EntryCallBack(String tag, TypeToken<Result<T>> typeToken, NetworkCallback<T> networkCallback) {
            this.tag = tag;
            this.typeToken = typeToken;
            this.networkCallback = networkCallback;
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            mRequestMap.remove(tag);
            // For a non-2xx response Retrofit leaves body() null. body.string() then throws inside
            // getResult's try, which returns null and leads to the unknown-error message.
            Result<T> result = getResult(response.body(), typeToken);
            String error;
            if (result == null) {
                networkCallback.onFail(context.getResources().getString(R.string.unknown_error));
            } else if (result.getCode() == 1) {
                networkCallback.onSuccess(result.getResult());
            } else if (ResultCode.NOT_LOGIN == result.getCode()) {
                error = result.getMsg();
                // If the app still thinks it is logged in, the server has rejected a session held
                // locally, so the token-expired text replaces the server message.
                if (UserManager.getInstance(BanmaApplication.getInstance()).isLogin()) {
                    error = BanmaApplication.getInstance().getString(R.string.token_expire);
                }
                // The user is cleared and the event is posted before onFail, so any listeners for
                // the login notice run before the caller sees the error.
                UserManager.getInstance(BanmaApplication.getInstance()).clearUser();
                EventBus.getDefault().post(new ActionEvent(ActionType.LOGIN_NOTICE));
                networkCallback.onFail(error);
            } else {
                networkCallback.onFail(result.getMsg());
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // A call cancelled for a newer one of the same tag reports nothing and leaves the newer one in the map.
            if (call.isCanceled()) {
                return;
            }
            mRequestMap.remove(tag);
            if (t != null) {
                LogUtils.e(TAG, "request fail: " + t.toString());
            } else {
                LogUtils.e(TAG, "request fail: unknown exception");
            }
            String error;
            // The connectivity check only chooses the wording: the disconnect text when the device
            // is offline, otherwise the generic unknown error.
            if (NetworkUtil.getInstance(context).isNetworkOK()) {
                error = context.getResources().getString(R.string.unknown_error);
            } else {
                error = context.getResources().getString(R.string.net_disconnect);
            }
            networkCallback.onFail(error);
        }
    }

    /**
     * Does nothing for a tag with no running call.
     */
    public void cancel(String tag) {
        Call call = mRequestMap.get(tag);
        if (call != null) {
            call.cancel();
            mRequestMap.remove(tag);
        }
    }

    /**
     * 从ResponseBody中解析数据
     *
     * @param body
     * @param typeToken
     * @param <T>
     * @return
     */
    private <T> Result<T> getResult(ResponseBody body, TypeToken<Result<T>> typeToken) {
        String json = null;
        try {
            // string() reads and consumes the whole body, so it can only be called once per
            // response. The raw JSON is logged at error level.
            json = body.string();
            LogUtils.e(TAG, "request response: " + json);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Any null returned here is treated by onResponse the same as a failed read.
        return GsonUtil.getResult(json, typeToken);
    }

    //---------------------------------------单独上传相关-----------------------------------------------------------------------------------------

    public Call<Result<ImageTokenBean>> uploadImage(Map<String, String> paramsMap, @NonNull String filePath) {
        // The RFC 1738-encoded parameters are passed through ApiUtil.sortByAlphabet and combined
        // with the current user's token to produce the authorization value. The upload itself
        // sends each parameter as a separate multipart part.
        String params = NetworkUtil.getRFC1738Params(paramsMap, "utf-8");
        String source = ApiUtil.sortByAlphabet(params);
        String token = UserManager.getInstance(context).getUser().getToken();
        String authorization = ApiUtil.generateAuthorization(source, token, 0, 0);

        Map<String, RequestBody> requestBodyMap = new HashMap<>();

        for (String key : paramsMap.keySet()) {
            RequestBody body = RequestBody.create(
                    MediaType.parse("multipart/form-data"), paramsMap.get(key));
            requestBodyMap.put(key, body);
        }
        File file = new File(filePath);
        RequestBody body2 = RequestBody.create(MediaType.parse(FileUtil.getMIMEType(filePath)), file);
        // Retrofit writes a PartMap key into name="KEY", so this key yields the header
        // name="image"; filename="a.jpg" for the file /sdcard/a.jpg.
        requestBodyMap.put("image\"; filename=\"" + file.getName(), body2);

        // The returned Call is neither enqueued nor stored in mRequestMap. The caller must run it,
        // and cancel(tag) cannot reach it.
        return RetrofitManager.getInstance(context).getApiService().uploadImage(AppParams.getUserAgent(context), authorization, requestBodyMap);
    }

    public Call<Result<UserBean>> uploadAvatar(Map<String, String> paramsMap, @NonNull String filePath) {
        String params = NetworkUtil.getRFC1738Params(paramsMap, "utf-8");
        String source = ApiUtil.sortByAlphabet(params);
        String token = UserManager.getInstance(context).getUser().getToken();
        String authorization = ApiUtil.generateAuthorization(source, token, 0, 0);

        Map<String, RequestBody> requestBodyMap = new HashMap<>();

        for (String key : paramsMap.keySet()) {
            RequestBody body = RequestBody.create(
                    MediaType.parse("multipart/form-data"), paramsMap.get(key));
            requestBodyMap.put(key, body);
        }
        File file = new File(filePath);
        RequestBody body2 = RequestBody.create(MediaType.parse(FileUtil.getMIMEType(filePath)), file);
        // Only the file body and the authorization value go to uploadAvatar. As with uploadImage,
        // the returned Call is left for the caller to run.
        return RetrofitManager.getInstance(context).getApiService().uploadAvatar(AppParams.getUserAgent(context), authorization, body2);
    }
}
