/*
 * Holds a video feed's text plus the device paths of the video and its cover; the publish screen
 * fills it, and SendFeedUtils reads both paths back to upload the files.
 */
package com.zenvolio.core.feed.bean;

/**
 * Content of a video feed (type 3), sent as its JSON.
 */
public class FeedContentVideo {
    private String text;
    private String videoUrl;
    private String videoImage;

    public void setText(String text) {
        this.text = text;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoImage() {
        return videoImage;
    }

    public void setVideoImage(String videoImage) {
        this.videoImage = videoImage;
    }
}
