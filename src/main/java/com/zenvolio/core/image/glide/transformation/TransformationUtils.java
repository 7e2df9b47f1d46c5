/*
 * Holds the corner choice for RoundedCornersTransformation: ALL or TOP.
 */
package com.zenvolio.core.image.glide.transformation;

public class TransformationUtils {

    public enum CornerType {
        ALL, TOP
    }
}
