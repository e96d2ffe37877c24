package com.weldeno.ui.widget;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.weldeno.utils.LogUtil;

/**
 * Runs a callback when the user swipes left across the layout; touches still reach the children
 * as usual.
 */
@Keep
public class LeftSlideLayout extends RelativeLayout {
    private static final String TAG = "LeftSlideLayout";
    private int touchSlop;
    private float downX;
    private float downY;
    private boolean tracking;
    private Runnable slideAction;

    public LeftSlideLayout(Context context) {
        super(context);
        init(context);
    }

    public LeftSlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSlideAction(Runnable action) {
        slideAction = action;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        float fx = ev.getRawX();
        float fy = ev.getRawY();
        boolean slided = false;
        if (action == MotionEvent.ACTION_DOWN) {
            downX = fx;
            downY = fy;
            tracking = true;
        } else if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_CANCEL) {
            // A second finger or a cancel ends the gesture without a swipe.
            tracking = false;
        } else if (action == MotionEvent.ACTION_UP && tracking) {
            tracking = false;
            float xDist = fx - downX;
            float yDist = fy - downY;
            // Leftwards, mainly horizontal, and longer than three times the touch slop.
            slided = xDist < 0.0f && Math.abs(xDist) > Math.abs(yDist) && Math.abs(xDist) > touchSlop * 3;
        }
        // Children get the event first; the slide action runs after they have handled it.
        boolean handled = super.dispatchTouchEvent(ev);
        if (slided) {
            LogUtil.d(TAG, "slideActionToLeft");
            if (slideAction != null) {
                slideAction.run();
            }
        }
        return handled;
    }
}
