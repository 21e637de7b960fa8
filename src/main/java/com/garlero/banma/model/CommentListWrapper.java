/*
 * Carries one answer: its comment list and the last_id text, read only through getters and never
 * set here.
 */
package com.garlero.banma.model;

import java.util.List;

/**
 * A page of comments.
 */
public class CommentListWrapper {
    private List<CommentBean> comment_list;
    private String last_id;

    public List<CommentBean> getCommentList() {
        return comment_list;
    }

    public String getLastId() {
        return last_id;
    }
}
