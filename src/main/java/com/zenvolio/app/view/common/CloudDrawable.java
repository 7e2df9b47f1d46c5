/*
 * Draws a blue cloud of three circles over a rounded base, with the unread text in white on top.
 * draw moves to the bounds, scales by scale about the bounds' centre, then stretches the 64 x 44
 * grid to the bounds, so the text and shapes all scale together. setUnRead and setScale redraw at
 * once.
 */
package com.zenvolio.app.view.common;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.zenvolio.core.util.DeviceUtils;

/**
 * A cloud with the unread count on it, scaled about its centre (the map's pop-in/out animation).
 * The shape is laid out on a 64 x 44 grid stretched to the bounds.
 */
public class CloudDrawable extends Drawable {
    private static final float W = 64f;
    private static final float H = 44f;

    private final Paint cloudPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The cloud's flat base in grid units: x 8 to 56, y 24 to 42.
     */
    private final RectF base = new RectF(8, 24, 56, 42);
    private String unRead = "";
    private float scale = 1f;

    public CloudDrawable() {
        cloudPaint.setColor(0xFF4FC3F7);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(14);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public void setUnRead(String unRead) {
        this.unRead = unRead;
        invalidateSelf();
    }

    public void setScale(float scale) {
        this.scale = scale;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // save and restore keep the translate and scales from leaking into the caller's canvas.
        canvas.save();
        canvas.translate(b.left, b.top);
        // The pivot is the bounds' centre because the canvas is already translated to the bounds'
        // top-left corner.
        canvas.scale(scale, scale, b.width() / 2f, b.height() / 2f);
        // With bounds 128 x 88 both factors are 2, so the circle at (34,18) radius 16 lands at
        // (68,36) radius 32.
        canvas.scale(b.width() / W, b.height() / H);
        canvas.drawCircle(20, 26, 14, cloudPaint);
        canvas.drawCircle(34, 18, 16, cloudPaint);
        canvas.drawCircle(46, 27, 13, cloudPaint);
        canvas.drawRoundRect(base, 9, 9, cloudPaint);
        // Centred on x 32 with baseline at y 35; text size 14 is in grid units and scales with the
        // cloud.
        canvas.drawText(unRead, W / 2, 35, textPaint);
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        // Natural size is 64 x 44 passed through dip2px, so the grid maps one unit to one dip
        // unless bounds differ.
        return DeviceUtils.dip2px(W);
    }

    @Override
    public int getIntrinsicHeight() {
        return DeviceUtils.dip2px(H);
    }

    @Override
    public void setAlpha(int alpha) {
        cloudPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the cloud takes the filter; the text keeps its own colour.
        cloudPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
