package com.weldeno.ui.widget;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import com.weldeno.utils.LogUtil;

@Keep
public class LeftSlideLayout
extends RelativeLayout {
    private static final String TAG = "LeftSlideLayout";
    private int touchSlop;
    private float downX;
    private float downY;
    private boolean tracking;
    private Runnable slideAction;

    public LeftSlideLayout(Context context) {
        super(context);
        this.init(context);
    }

    public LeftSlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    private void init(Context context) {
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSlideAction(Runnable action) {
        this.slideAction = action;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        float fx = ev.getRawX();
        float fy = ev.getRawY();
        boolean slided = false;
        if (action == 0) {
            this.downX = fx;
            this.downY = fy;
            this.tracking = true;
        } else if (action == 5 || action == 3) {
            this.tracking = false;
        } else if (action == 1 && this.tracking) {
            this.tracking = false;
            float xDist = fx - this.downX;
            float yDist = fy - this.downY;
            slided = xDist < 0.0f && Math.abs(xDist) > Math.abs(yDist) && Math.abs(xDist) > (float)(this.touchSlop * 3);
        }
        boolean handled = super.dispatchTouchEvent(ev);
        if (slided) {
            LogUtil.d(TAG, "slideActionToLeft");
            if (this.slideAction != null) {
                this.slideAction.run();
            }
        }
        return handled;
    }
}
