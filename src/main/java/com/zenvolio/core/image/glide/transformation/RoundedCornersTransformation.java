/*
 * Glide transformation that redraws a bitmap at its own size with rounded corners, either all four
 * or only the top two. The radius and corner choice are fixed per instance and make up its cache
 * key.
 */
package com.zenvolio.core.image.glide.transformation;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornersTransformation extends BitmapTransformation {
    private final int radius;
    private final TransformationUtils.CornerType cornerType;

    public RoundedCornersTransformation(BitmapPool pool, int radius) {
        this(pool, radius, TransformationUtils.CornerType.ALL);
    }

    public RoundedCornersTransformation(BitmapPool pool, int radius, TransformationUtils.CornerType cornerType) {
        super(pool);
        this.radius = radius;
        this.cornerType = cornerType;
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // The result keeps the source's width and height, and a pooled bitmap of that size is
        // reused when available.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(result);
        // The radius is in pixels and is used on both axes of each corner.
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // For TOP, a full-width strip of height radius is drawn over the bottom: in a 200x100
        // bitmap with radius 10 it covers rows 90 to 100, squaring those two corners while the top
        // stays round.
        if (cornerType == TransformationUtils.CornerType.TOP) {
            // square off the bottom corners
            canvas.drawRect(new RectF(0, height - radius, width, height), paint);
        }
        return result;
    }

    @Override
    public String getId() {
        // Different radii or corner types give different keys, so Glide keeps their cached results
        // apart.
        return "RoundedCornersTransformation(radius=" + radius + ", cornerType=" + cornerType + ")";
    }
}
