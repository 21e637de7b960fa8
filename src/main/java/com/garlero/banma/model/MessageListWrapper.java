/*
 * Carries one answer: its notice list and the last_id text, both fields without setters, null
 * unless filled in.
 */
package com.garlero.banma.model;

import java.util.List;

/**
 * A page of notices.
 */
public class MessageListWrapper {
    private List<MessageBean> message_list;
    private String last_id;

    public List<MessageBean> getMessageList() {
        return message_list;
    }

    public String getLastId() {
        return last_id;
    }
}
