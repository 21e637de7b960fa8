package com.garlero.banma.model;

import java.io.Serializable;

/**
 * A game's video: the file and its cover image.
 */
public class VideoInfoBean implements Serializable {
    /** the video file */
    private String url;
    /** the cover image URL */
    private String image;

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }
}
