/*
 * Saves, reads and clears the signed-in user's profile as separate entries in the shared
 * preferences store, one key per field. Login state comes from the stored user id: a non-empty id
 * means logged in. A logged-in user with an empty name still needs to complete the profile. Every
 * method reaches the store through SharedPreferencesUtil.getInstance with the application context
 * kept here.
 */
package com.garlero.banma.manager;

import android.content.Context;
import android.text.TextUtils;

import com.garlero.banma.base.storage.SharedPreferencesUtil;
import com.garlero.banma.constant.UserConstant;
import com.garlero.banma.model.UserBean;

public class UserManager {

    private Context mContext;

    private static UserManager instance;

    private UserManager(Context context){
        mContext = context;
    }

    /**
     * Keeps the application context, so the singleton holds no Activity.
     */
    public static UserManager getInstance(Context context){
        if (instance == null)
            instance = new UserManager(context.getApplicationContext());
        return instance;
    }

    public void saveUser(UserBean bean){
        SharedPreferencesUtil spUtil = SharedPreferencesUtil.getInstance(mContext);
        // Each field is written and committed separately, so seven writes happen; if one fails
        // partway, the fields before it stay saved.
        spUtil.saveStringParam(UserConstant.USER_ID,bean.getId());
        spUtil.saveStringParam(UserConstant.USER_TOKEN,bean.getToken());
        spUtil.saveStringParam(UserConstant.USER_NAME,bean.getName());
        spUtil.saveStringParam(UserConstant.USER_AVATAR,bean.getAvatar());
        spUtil.saveStringParam(UserConstant.USER_SUMMARY,bean.getIntro());
        spUtil.saveIntParam(UserConstant.USER_PLATFORM,bean.getPlatform());
        spUtil.saveStringParam(UserConstant.USER_VIP_TITLE,bean.getVipTitle());
    }

    public UserBean getUser(){
        SharedPreferencesUtil spUtil = SharedPreferencesUtil.getInstance(mContext);
        // Fields never saved come back as "" for strings and -1 for platform, since those are the
        // store's read defaults.
        UserBean bean = new UserBean();
        bean.setId(spUtil.getStringParam(UserConstant.USER_ID));
        bean.setToken(spUtil.getStringParam(UserConstant.USER_TOKEN));
        bean.setName(spUtil.getStringParam(UserConstant.USER_NAME));
        bean.setAvatar(spUtil.getStringParam(UserConstant.USER_AVATAR));
        bean.setIntro(spUtil.getStringParam(UserConstant.USER_SUMMARY));
        bean.setPlatform(spUtil.getIntParam(UserConstant.USER_PLATFORM));
        bean.setVipTitle(spUtil.getStringParam(UserConstant.USER_VIP_TITLE));
        return bean;
    }

    public void clearUser(){
        SharedPreferencesUtil spUtil = SharedPreferencesUtil.getInstance(mContext);
        // Clears by overwriting with "" and 0 rather than deleting the keys, so getUser then reads
        // platform as 0, whereas a fresh install reads -1.
        spUtil.saveStringParam(UserConstant.USER_ID,"");
        spUtil.saveStringParam(UserConstant.USER_TOKEN,"");
        spUtil.saveStringParam(UserConstant.USER_NAME,"");
        spUtil.saveStringParam(UserConstant.USER_AVATAR,"");
        spUtil.saveStringParam(UserConstant.USER_SUMMARY,"");
        spUtil.saveIntParam(UserConstant.USER_PLATFORM,0);
        spUtil.saveStringParam(UserConstant.USER_VIP_TITLE,"");
    }

    public boolean isLogin(){
        SharedPreferencesUtil spUtil = SharedPreferencesUtil.getInstance(mContext);
        // Login state rests only on the user id; the token is not checked.
        return !TextUtils.isEmpty(spUtil.getStringParam(UserConstant.USER_ID));
    }

    public boolean needFullInfo(){
        SharedPreferencesUtil spUtil = SharedPreferencesUtil.getInstance(mContext);
        // True only for a logged-in user with no name. For example, id "42" with name "" gives
        // true, and an empty id gives false whatever the name.
        return isLogin() && TextUtils.isEmpty(spUtil.getStringParam(UserConstant.USER_NAME));
    }

    public void setNickname(String nickname){
        // Updates only the stored name; the other profile fields stay as they were.
        SharedPreferencesUtil.getInstance(mContext).saveStringParam(UserConstant.USER_NAME,nickname);
    }

}
