package com.garlero.banma.model;

import java.io.Serializable;
import java.util.List;

/**
 * 回财记 (review): a user's review of a game.
 */
public class ReviewBean implements Serializable {
    private int id;
    private UserBean author;
    /** 0 to 10 as text, null when the author gave no stars */
    private String rating;
    /** unix seconds */
    private long post_time;
    private String content;
    private List<ImageBean> image_infos;
    /** the device it was posted from, nullable */
    private String client;
    private int like_count;
    /** 1 when the caller liked it */
    private int is_like;
    private int comment_count;
    /** the game reviewed */
    private GameBean game;

    public int getId() {
        return id;
    }

    public UserBean getAuthor() {
        return author;
    }

    public String getRating() {
        return rating;
    }

    public long getPostTime() {
        return post_time;
    }

    public String getContent() {
        return content;
    }

    public List<ImageBean> getImageInfos() {
        return image_infos;
    }

    public String getClient() {
        return client;
    }

    public int getLikeCount() {
        return like_count;
    }

    public void setLikeCount(int like_count) {
        this.like_count = like_count;
    }

    public int getIsLike() {
        return is_like;
    }

    public void setIsLike(int is_like) {
        this.is_like = is_like;
    }

    public int getCommentCount() {
        return comment_count;
    }

    public void setCommentCount(int comment_count) {
        this.comment_count = comment_count;
    }

    public GameBean getGameBean() {
        return game;
    }

    public void setGameBean(GameBean game) {
        this.game = game;
    }
}
