/*
 * Notification record with its id, owning role, title, content, time and read flag, all set in the
 * constructor. Only title, content and time have getters; NotifyCenterActivity shows these in its
 * rows.
 */
package com.zenvolio.core.database.bean;

/**
 * One notification delivered to a role, as kept by NotifyCenterHandler.
 */
public class DbNotifyBean {
    private long id;
    private long roleId;
    private String title;
    private String content;
    /**
     * Milliseconds since the epoch, as shown by NotifyCenterActivity through new Date(time).
     */
    private long time;
    private boolean read;

    public DbNotifyBean(long id, long roleId, String title, String content, long time, boolean read) {
        this.id = id;
        this.roleId = roleId;
        this.title = title;
        this.content = content;
        this.time = time;
        this.read = read;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }
}
