package com.umeng.message;

/**
 * Stand-in for the push SDK's registration callback (the push SDK is served by no registry).
 */
public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String errorCode, String errorMessage);
}
