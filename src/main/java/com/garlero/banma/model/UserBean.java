package com.garlero.banma.model;

import java.io.Serializable;

/**
 * 用户: the signed-in user (kept by UserManager) and the author of reviews and comments.
 * The field names are the JSON keys of the server's answers.
 */
public class UserBean implements Serializable {
    /** user id, a numeric string */
    private String id;
    /** app_token sent in the Authorization header; only in the signed-in user's own answers */
    private String token;
    /** nickname */
    private String name;
    /** avatar image URL */
    private String avatar;
    /** self introduction */
    private String intro;
    /** how the user signed in: 1 phone, 2/3/4 a social platform */
    private int platform;
    /** title shown beside the name, empty for none */
    private String vip_title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String getVipTitle() {
        return vip_title;
    }

    public void setVipTitle(String vip_title) {
        this.vip_title = vip_title;
    }
}
