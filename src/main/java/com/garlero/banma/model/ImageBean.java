package com.garlero.banma.model;

import java.io.Serializable;

/**
 * 图片: a remote image (url with its size; id is the upload token) or, before upload, a local file
 * path in url.
 */
public class ImageBean implements Serializable {
    /** the image's upload token */
    private String id;
    /** an http URL, or a local file path */
    private String url;
    private int width;
    private int height;

    public ImageBean() {
    }

    public ImageBean(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
