package com.weldeno.ui.widget;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.AttributeSet;

/**
 * Same as {@link LeftSlideLayout}; a separate name used as the root of the landscape window
 * layouts.
 */
@Keep
public class LeftSlideLayout2 extends LeftSlideLayout {
    public LeftSlideLayout2(Context context) {
        super(context);
    }

    public LeftSlideLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
