package com.garlero.banma.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import java.io.Serializable;

/**
 * 系统消息: a notice the server keeps for the user. Its id is also stored in the local table
 * "message" once the notice was read.
 */
@Table(name = "message")
public class MessageBean implements Serializable {
    @Column(name = "id", isId = true, autoGen = false)
    private int id;
    @Column(name = "content")
    private String content;
    /** where a tap leads, empty for the notice's own page */
    private String url;
    /** unix seconds */
    private long created_at;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public long getCreated_at() {
        return created_at;
    }
}
