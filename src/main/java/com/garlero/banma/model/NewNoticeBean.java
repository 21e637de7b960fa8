package com.garlero.banma.model;

/**
 * Whether there are unread comments or notices: 1 yes, 0 no.
 */
public class NewNoticeBean {
    private int new_comment;
    private int new_message;

    public int getNew_comment() {
        return new_comment;
    }

    public int getNew_message() {
        return new_message;
    }
}
