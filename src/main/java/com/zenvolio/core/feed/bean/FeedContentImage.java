package com.zenvolio.core.feed.bean;

/**
 * Content of a picture feed (type 2), sent as its JSON.
 */
public class FeedContentImage {
    private String text;
    private String[] images;

    public void setText(String text) {
        this.text = text;
    }

    public String[] getImages() {
        return images;
    }

    public void setImages(String[] images) {
        this.images = images;
    }
}
