package com.garlero.banma.model;

import java.io.Serializable;

/**
 * 下载信息: one download of a game. The url's ending (.apk or .zip) tells the kind of file.
 */
public class DownLoadInfoBean implements Serializable {
    /** label shown for the entry */
    private String name;
    private String url;
    /** in bytes */
    private long size;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }
}
