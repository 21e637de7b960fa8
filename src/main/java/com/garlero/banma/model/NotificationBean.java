package com.garlero.banma.model;

/**
 * The custom payload of a push message.
 */
public class NotificationBean {
    /** also the notification's id */
    private int id;
    /** a PushConstants type */
    private int type;
    /** where a tap leads */
    private String url;
    private String title;
    private String content;
    private String ticker;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTicker() {
        return ticker;
    }
}
