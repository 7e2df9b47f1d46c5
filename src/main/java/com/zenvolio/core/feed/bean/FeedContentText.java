package com.zenvolio.core.feed.bean;

/**
 * Content of a text feed (type 1), sent as its JSON.
 */
public class FeedContentText {
    private String text;

    public void setText(String text) {
        this.text = text;
    }
}
