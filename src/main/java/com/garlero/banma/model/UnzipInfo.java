package com.garlero.banma.model;

/**
 * 解压进度: the download entry (by its url) whose zip package is being unpacked, and how far the
 * unpacking has got, 0 to 100. It is the message of ActionType.UNZIPING.
 */
public class UnzipInfo {
    private String url;
    private int progress;

    public UnzipInfo(String url, int progress) {
        this.url = url;
        this.progress = progress;
    }

    public String getUrl() {
        return url;
    }

    public int getProgress() {
        return progress;
    }
}
