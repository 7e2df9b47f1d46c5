/*
 * A panel that inflates its layout into itself, starts hidden, and sends all five controls to one
 * onClick. show and dismiss change visibility and then tell the listener through onShow and
 * onDismiss. The close control dismisses first and only then reports onCloseClick. Without a
 * listener, visibility still changes but taps report nothing.
 */
package com.zenvolio.app.module.map.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zenvolio.app3075.R;

/**
 * The map's publish choices (图文, 视频, 录制, 直播) with a close control; hidden until show().
 */
public class GlobalMapPublishView extends FrameLayout implements View.OnClickListener {
    private ItemClick itemClick;

    public GlobalMapPublishView(Context context) {
        // Code and layout inflation both end in the two-argument constructor, so both get the same
        // setup.
        this(context, null);
    }

    public GlobalMapPublishView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_global_map_publish, this);
        findViewById(R.id.publishTextTv).setOnClickListener(this);
        findViewById(R.id.publishImageTv).setOnClickListener(this);
        findViewById(R.id.publishVideoTv).setOnClickListener(this);
        findViewById(R.id.publishLiveTv).setOnClickListener(this);
        findViewById(R.id.publishCloseTv).setOnClickListener(this);
        // Starts hidden, so isShow is false until show() is called.
        setVisibility(GONE);
    }

    public void setOnItemClick(ItemClick itemClick) {
        this.itemClick = itemClick;
    }

    /**
     * Reads the view's visibility, so a visibility set from outside is also reflected here.
     */
    public boolean isShow() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        setVisibility(VISIBLE);
        // The listener is optional; visibility changes either way.
        if (itemClick != null) {
            itemClick.onShow();
        }
    }

    public void dismiss() {
        setVisibility(GONE);
        if (itemClick != null) {
            itemClick.onDismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.publishCloseTv) {
            // Dismissed first: the listener reloads the map, which it skips while this shows.
            dismiss();
        }
        // With no listener, the close tap has still dismissed the panel above, and other taps do
        // nothing.
        if (itemClick == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.publishTextTv:
                itemClick.onTextClick();
                break;
            case R.id.publishImageTv:
                itemClick.onImageClick();
                break;
            case R.id.publishVideoTv:
                itemClick.onVideoClick();
                break;
            case R.id.publishLiveTv:
                itemClick.onLiveVideoClick();
                break;
            // A close tap reaches the listener as onDismiss first and onCloseClick second.
            case R.id.publishCloseTv:
                itemClick.onCloseClick();
                break;
        }
    }

    /**
     * Seven callbacks: four for the publish choices, one for close, and two for visibility
     * changes.
     */
    public interface ItemClick {
        void onTextClick();

        void onImageClick();

        void onVideoClick();

        void onLiveVideoClick();

        void onCloseClick();

        void onDismiss();

        void onShow();
    }
}
