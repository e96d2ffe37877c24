package com.weldeno.ui.widget;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import com.weldeno.ui.widget.LeftSlideLayout;

@Keep
public class LeftSlideLayout2
extends LeftSlideLayout {
    public LeftSlideLayout2(Context context) {
        super(context);
    }

    public LeftSlideLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
