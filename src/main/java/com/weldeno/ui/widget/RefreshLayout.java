/*
 * A pull-to-refresh container that passes the gesture to SwipeRefreshLayout only for vertical
 * drags that start near the top. onInterceptTouchEvent records the down point and marks the
 * gesture horizontal once sideways movement passes touchSlop and dominates. After that it refuses
 * to intercept, so a horizontally scrolling child keeps the gesture. create wraps an existing view
 * and runs a callback on each refresh.
 */
package com.weldeno.ui.widget;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.weldeno.plugin.RR;

@Keep
public class RefreshLayout  extends SwipeRefreshLayout{
    public RefreshLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors set touchSlop, so small sideways jitter does not count as a
        // horizontal move.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean canChildScrollUp() {
        return super.canChildScrollUp();
    }

    /**
     * This gesture state is shared across one touch sequence and is reset on each ACTION_DOWN.
     */
    int touchSlop;
    float downX;
    float downY;
    boolean horizontalScroll;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN){
            horizontalScroll = false;
            downX = ev.getX();
            downY = ev.getY();
        }else if(action == MotionEvent.ACTION_MOVE){
            float xDist = ev.getX() - downX;
            float yDist = ev.getY() - downY;
            // Example with touchSlop at 24: a move of 30 px across and 10 px down sets the flag. A
            // move of 20 px across does not, since it is within the slop.
            if (Math.abs(xDist) >= Math.abs(yDist) && touchSlop < Math.abs(xDist)){
                horizontalScroll = true;
            }
        }
        // Once set, the flag holds for the rest of the gesture. downY is in this view's pixels, so
        // only drags starting above 240 px can trigger a refresh.
        return !horizontalScroll && downY < 240 && super.onInterceptTouchEvent(ev);
    }

    public static RefreshLayout create(View view, Runnable action){
        Context context = view.getContext();
        RefreshLayout swipeRefreshLayout = new RefreshLayout(context);
        swipeRefreshLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(context, RR.color.ch_login_new_blue_font));
        swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(action != null) action.run();
                // The action runs synchronously, and the spinner is cleared on a later pass of the
                // message queue. Any work that the action posts to run later is not awaited.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });
        return swipeRefreshLayout;
    }
}
