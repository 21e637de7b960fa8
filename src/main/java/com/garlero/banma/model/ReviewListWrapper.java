/*
 * Carries one answer: its review list and the last_id text, without setters, so nothing here
 * changes them.
 */
package com.garlero.banma.model;

import java.util.List;

/**
 * A page of reviews.
 */
public class ReviewListWrapper {
    private List<ReviewBean> review_list;
    private String last_id;

    public List<ReviewBean> getReviewList() {
        return review_list;
    }

    public String getLastId() {
        return last_id;
    }
}
