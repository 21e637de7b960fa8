package com.garlero.banma.model;

/**
 * A comment on a review, or a reply to another comment (to_author then names its author).
 */
public class CommentBean {
    private int id;
    /** 1-based place in the review's whole comment list */
    private int index;
    private UserBean author;
    /** null when it is no reply */
    private UserBean to_author;
    private String content;
    /** unix seconds */
    private long post_time;

    public int getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public UserBean getAuthor() {
        return author;
    }

    public UserBean getToAuthor() {
        return to_author;
    }

    public String getContent() {
        return content;
    }

    public long getPostTime() {
        return post_time;
    }
}
