/*
 * Moves its child views across itself as one row. A self-reposting tick shifts the children every
 * 16 ms while scrolling. offset holds the row's left edge; onLayout places the children from it,
 * and the tick moves the children directly and keeps offset in step. When the row leaves the view,
 * offset jumps to the start side and a new layout puts the children there.
 */
package com.zenvolio.app.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Scrolls its queued child views across itself in a row, margin apart, speed px every frame (16 ms).
 * Direction 2 moves them right to left, any other left to right; the row comes back in from the
 * start side once it has left the view.
 */
public class MarqueeView extends ViewGroup {
    private int margin;
    private int speed = 1;
    private int direction = 2;
    /**
     * Left edge of the first child; 0 at first, so the row starts flush left.
     */
    private int offset;
    private boolean scrolling;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            int step = direction == 2 ? -speed : speed;
            offset += step;
            // The reset values sit exactly on these limits, so the next step moves back inward.
            // Example: width 300, row 200, direction 2, speed 1: offset falls from 300 and resets
            // to 300 once it reaches -201.
            if (offset < -rowWidth() || offset > getWidth()) {
                offset = direction == 2 ? getWidth() : -rowWidth();
                // Layout is needed here because children jump to the new offset instead of being
                // shifted by step.
                requestLayout();
            } else {
                for (int i = 0; i < getChildCount(); i++) {
                    // Moves children without a layout pass, matching the change in offset.
                    getChildAt(i).offsetLeftAndRight(step);
                }
                invalidate();
            }
            // Reposts itself until stopScroll removes it.
            postDelayed(this, 16);
        }
    };

    public MarqueeView(Context context) {
        super(context);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addViewInQueue(View view) {
        addView(view);
    }

    public void removeViewInQueue(View view) {
        removeView(view);
    }

    /**
     * The number of queued views.
     */
    public int getChildView() {
        return getChildCount();
    }

    public void setViewMargin(int margin) {
        this.margin = margin;
    }

    public void setScrollSpeed(int speed) {
        this.speed = speed;
    }

    public void setScrollDirection(int direction) {
        this.direction = direction;
    }

    public void startScroll() {
        // The flag stops a second start from posting a second tick, which would double the speed.
        if (!scrolling) {
            scrolling = true;
            postDelayed(tick, 16);
        }
    }

    public void stopScroll() {
        scrolling = false;
        removeCallbacks(tick);
    }

    public void reStartScroll() {
        stopScroll();
        startScroll();
    }

    private int rowWidth() {
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            // Adds a margin only between children. Example: widths 80 and 100 with margin 20 give
            // 200.
            width += getChildAt(i).getMeasuredWidth() + (i > 0 ? margin : 0);
        }
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Unspecified width lets each child take its natural width, so long text is not
            // squeezed.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        // Width comes from the parent's spec; height is the tallest child, limited by the spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = offset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child is centred vertically.
            int top = (getHeight() - child.getMeasuredHeight()) / 2;
            child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + margin;
        }
    }
}
