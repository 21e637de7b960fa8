package com.garlero.banma.model;

/**
 * 第三方登录结果: the user that a social platform hands back after authorization. It is built by the
 * social login code, not parsed from the server.
 */
public class AuthUser {
    /** the user's id on that platform */
    private String uid;
    /** avatar URL on that platform */
    private String avatar;
    private String gender;
    private String nickName;
    /** 2, 3 or 4, as UserBean.getPlatform */
    private int platformType;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getPlatformType() {
        return platformType;
    }

    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }
}
