package com.weldeno.ui.widget;

import android.content.Context;
import android.support.v4.widget.CircularProgressDrawable;
import android.view.View;

/**
 * Circular spinner for the loading dialog, with a fixed intrinsic size set through
 * {@link #setSizeParameters}.
 */
public class MaterialProgressDrawable extends CircularProgressDrawable {
    private final View parent;
    private int width = -1;
    private int height = -1;

    public MaterialProgressDrawable(Context context, View parent) {
        super(context);
        this.parent = parent;
        setArrowEnabled(false);
    }

    public void setSizeParameters(int width, int height, int centerRadius, int strokeWidth) {
        this.width = width;
        this.height = height;
        // Keep the whole stroke inside the bounds: the ring radius is measured to the stroke centre.
        float maxOuter = Math.min(width, height) / 2.0f;
        float outer = Math.min(centerRadius, maxOuter);
        float radius = outer - strokeWidth / 2.0f;
        setStrokeWidth(strokeWidth);
        setCenterRadius(radius > 0.0f ? radius : 0.0f);
        if (parent != null) {
            parent.requestLayout();
        }
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }
}
