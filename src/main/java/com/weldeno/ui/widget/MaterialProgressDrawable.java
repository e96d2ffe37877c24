package com.weldeno.ui.widget;

import android.content.Context;
import android.support.v4.widget.CircularProgressDrawable;
import android.view.View;

public class MaterialProgressDrawable
extends CircularProgressDrawable {
    private final View parent;
    private int width = -1;
    private int height = -1;

    public MaterialProgressDrawable(Context context, View parent) {
        super(context);
        this.parent = parent;
        this.setArrowEnabled(false);
    }

    public void setSizeParameters(int width, int height, int centerRadius, int strokeWidth) {
        this.width = width;
        this.height = height;
        float maxOuter = (float)Math.min(width, height) / 2.0f;
        float outer = Math.min((float)centerRadius, maxOuter);
        float radius = outer - (float)strokeWidth / 2.0f;
        this.setStrokeWidth(strokeWidth);
        this.setCenterRadius(radius > 0.0f ? radius : 0.0f);
        if (this.parent != null) {
            this.parent.requestLayout();
        }
        this.invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return this.width;
    }

    @Override
    public int getIntrinsicHeight() {
        return this.height;
    }
}
