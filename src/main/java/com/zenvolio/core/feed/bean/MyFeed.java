/*
 * Data holder for a feed that Gson writes and reads. FeedHandler stores it as JSON,
 * FeedPublishActivity returns it as JSON, and SendFeedUtils turns its fields into request
 * parameters. Type, content and location are kept as plain values and strings, so the server gets
 * the content JSON unchanged.
 */
package com.zenvolio.core.feed.bean;

/**
 * A feed of a role. Until the server gives it an id it is a local feed whose id is its feed time.
 * feedType: 1 text, 2 pictures, 3 video; feedContent: the JSON of the matching content class;
 * location: the JSON of com.zenvolio.core.bean.Location (GCJ-02).
 */
public class MyFeed {
    /**
     * For a local feed this equals feedTime; together with roleId and the list type it keys the
     * FeedHandler row.
     */
    private long feedId;
    private long feedTime;
    private boolean localFeed;
    /**
     * Set by FeedHandler.saveFailureFeed, and copied by FeedHandler into the failure column that
     * the failed-feed query filters on.
     */
    private boolean sendingFailure;
    private int feedType;
    private String feedContent;
    private String location;
    private String address;
    private long roleId;
    /**
     * The iid bound to the publishing screen, sent as the iid request parameter.
     */
    private long iid;
    /**
     * These three are transient, so Gson leaves them out when writing the feed and they are null
     * after reading it back; nothing here fills them from feedContent.
     */
    private transient FeedContentText feedContentText;
    private transient FeedContentImage feedContentImage;
    private transient FeedContentVideo feedContentVideo;

    public long getFeedId() {
        return feedId;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public long getFeedTime() {
        return feedTime;
    }

    public void setFeedTime(long feedTime) {
        this.feedTime = feedTime;
    }

    public boolean isLocalFeed() {
        return localFeed;
    }

    public void setLocalFeed(boolean localFeed) {
        this.localFeed = localFeed;
    }

    public boolean isSendingFailure() {
        return sendingFailure;
    }

    public void setSendingFailure(boolean sendingFailure) {
        this.sendingFailure = sendingFailure;
    }

    public int getFeedType() {
        return feedType;
    }

    public void setFeedType(int feedType) {
        this.feedType = feedType;
    }

    public String getFeedContent() {
        return feedContent;
    }

    public void setFeedContent(String feedContent) {
        this.feedContent = feedContent;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getRoleId() {
        return roleId;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public long getIid() {
        return iid;
    }

    public void setIid(long iid) {
        this.iid = iid;
    }

    public void setFeedContentText(FeedContentText feedContentText) {
        this.feedContentText = feedContentText;
    }

    public void setFeedContentImage(FeedContentImage feedContentImage) {
        this.feedContentImage = feedContentImage;
    }

    public void setFeedContentVideo(FeedContentVideo feedContentVideo) {
        this.feedContentVideo = feedContentVideo;
    }
}
