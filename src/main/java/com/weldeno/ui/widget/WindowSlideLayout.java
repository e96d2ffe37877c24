/*
 * Watches vertical swipes across its children without taking any events from them, and runs one of
 * two callbacks when a swipe ends. It compares the raw screen coordinates from ACTION_DOWN with
 * those at ACTION_UP or ACTION_CANCEL, and both callbacks are set through setSlideAction.
 */
package com.weldeno.ui.widget;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.weldeno.utils.LogUtil;

@Keep
public class WindowSlideLayout extends RelativeLayout {
    private final static String TAG = "WindowSlideLayout";
    int touchSlop;

    public WindowSlideLayout(Context context) {
        super(context);
    }

    public WindowSlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlideAction(Runnable top, Runnable bottom){
        slideActionToTop = top;
        slideActionToBottom = bottom;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // touchSlop is set only on inflation from XML, so an instance built in code keeps 0 as its
        // threshold.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    float downX;float downY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        float fx = ev.getRawX();
        float fy = ev.getRawY();
        if (action == MotionEvent.ACTION_DOWN){
            downY = fy;
            downX = fx;
        }else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
            float xDist = fx - downX;
            float yDist = fy - downY;
            // A swipe counts when it is more vertical than horizontal and longer than three times
            // touchSlop. With a slop of 24, a 100 px drop with 20 px sideways passes the 72 px
            // limit, and because yDist is positive, slideActionToTop runs.
            if (Math.abs(xDist) < Math.abs(yDist) && touchSlop * 3 < Math.abs(yDist)){
                if (yDist > 0){
                    LogUtil.d(TAG, "slideActionToTop");
                    slideActionToTop.run();
                }else{
                    LogUtil.d(TAG, "slideActionToBottom");
                    slideActionToBottom.run();
                }
            }
        }
        // Always false, so the children keep every event.
        return false;
    }

    Runnable slideActionToTop;
    Runnable slideActionToBottom;
}
