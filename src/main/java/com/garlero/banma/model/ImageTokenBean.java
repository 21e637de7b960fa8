package com.garlero.banma.model;

/**
 * The answer of image/upload: the token that a review sends for the uploaded image.
 */
public class ImageTokenBean {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
