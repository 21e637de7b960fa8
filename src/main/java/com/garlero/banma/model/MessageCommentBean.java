package com.garlero.banma.model;

import java.io.Serializable;

/**
 * A comment seen from the messages screens (on me / by me), with the review it belongs to.
 */
public class MessageCommentBean implements Serializable {
    /** comment id, a numeric string */
    private String id;
    private UserBean author;
    /** unix seconds */
    private long post_time;
    private String content;
    /** id of the comment replied to, empty when it is no reply */
    private String reply_to_id;
    private UserBean reply_to_author;
    private String reply_to_content;
    private String review_id;
    private UserBean review_author;
    private String review_content;
    private String game_icon;

    public String getId() {
        return id;
    }

    public UserBean getAuthor() {
        return author;
    }

    public long getPostTime() {
        return post_time;
    }

    public String getContent() {
        return content;
    }

    public String getReply_to_id() {
        return reply_to_id;
    }

    public UserBean getReply_to_author() {
        return reply_to_author;
    }

    public String getReply_to_content() {
        return reply_to_content;
    }

    public String getReview_id() {
        return review_id;
    }

    public UserBean getReview_author() {
        return review_author;
    }

    public String getReview_content() {
        return review_content;
    }

    public String getGame_icon() {
        return game_icon;
    }
}
