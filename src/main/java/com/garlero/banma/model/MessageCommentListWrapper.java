package com.garlero.banma.model;

import java.util.List;

/**
 * A page of comments on or by the user.
 */
public class MessageCommentListWrapper {
    private List<MessageCommentBean> message_list;
    private String last_id;

    public List<MessageCommentBean> getMessageList() {
        return message_list;
    }

    public String getLastId() {
        return last_id;
    }
}
