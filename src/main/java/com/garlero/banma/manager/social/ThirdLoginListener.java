package com.garlero.banma.manager.social;

import com.garlero.banma.model.AuthUser;

/**
 * Receives the user of a finished third-party sign-in (UmengShareManager.doOauthVerify).
 */
public interface ThirdLoginListener {

    void onDoLoginToThird(AuthUser data);
}
