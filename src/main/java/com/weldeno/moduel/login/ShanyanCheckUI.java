/*
 * Shows a short-lived banner (ShanyanCheckView) as a separate application window over the
 * activity, then removes it. show() gets the WindowManager when it has none, returns early if the
 * banner is already visible, and then builds the view and adds it. Adding the view also schedules
 * autoDismiss after totalTime milliseconds. The banner leaves either through autoDismiss starting
 * its slide-out or through a swipe. Both paths end in the view's slide action calling dismiss(),
 * which removes the window, cancels the pending timer, and clears pushView and windowManager so
 * the next show() starts fresh.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.weldeno.internal.UIHandler;
import com.weldeno.moduel.push.control.IPushUI;
import com.weldeno.moduel.push.data.PushData;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.NavigationBarUtil;

public class ShanyanCheckUI implements IPushUI {

    private static final String TAG = "ShanyanCheckUI";
    private ShanyanCheckView pushView;
    private WindowManager windowManager;
    /**
     * Milliseconds used both for the first auto dismissal and for each retry while the user is
     * still dragging.
     */
    private int totalTime = 1000;

    @Override
    public void setData(PushData data) {
    }

    private Runnable autoDismiss = new Runnable() {
        @Override
        public void run() {
            // A finger held on the banner pushes the slide-out back by another totalTime each
            // check. For example, a 2.5 s hold is checked at 1 s and 2 s, and the banner slides
            // out at 3 s.
            if (pushView != null && pushView.isDragging()) {
                LogUtil.d(TAG, "autoDismiss isDragging, delay dismiss");
                /**
                 * 延迟关闭
                 */
                UIHandler.postDelay(autoDismiss, totalTime);
            } else {
                pushView.autoSlideOut();
            }
        }
    };

    @Override
    public void show(Activity activity) {
        LogUtil.d(TAG, "show");
        if (windowManager == null) {
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        }
        if (isShown()) {
            LogUtil.e(TAG, "isShowing");
            return;
        }
        createView(activity);
        addView(activity);
    }

    @Override
    public void dismiss() {
        boolean isShown = isShown();
        LogUtil.d(TAG, "dismiss", isShown);
        if (isShown) {
            removeView();
        }
        // Clearing both fields makes the next show() fetch a WindowManager from its own activity
        // and build a new view.
        pushView = null;
        windowManager = null;
    }

    @Override
    public boolean isShown() {
        return pushView != null && pushView.getVisibility() == View.VISIBLE ? true : false;
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
    }

    @Override
    public int getType() {
        return 2;
    }

    private void addView(Context context) {
        // The default constructor gives full width, and the height wraps the content below.
        // Not-focusable plus not-touch-modal lets keys and touches outside the banner reach the
        // activity underneath.
        WindowManager.LayoutParams pm = new WindowManager.LayoutParams();
        pm.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        pm.format = PixelFormat.RGBA_8888;

        pm.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        pm.gravity = Gravity.CENTER;
        int ori = context.getResources().getConfiguration().orientation;
        int deWidth = context.getResources().getDisplayMetrics().widthPixels;
        pm.height = WindowManager.LayoutParams.WRAP_CONTENT;
        int statusHeight = NavigationBarUtil.getStatusBarHeight(context);
        try {
            // If addView throws, for example because the activity's window is gone, the timer is
            // not posted, since that call comes after the add.
            windowManager.addView(pushView, pm);
            UIHandler.postDelay(autoDismiss, getDuration());
        } catch (Exception e) {
            LogUtil.e(e, TAG, "addView");
        }
    }

    private long getDuration() {
        return totalTime;
    }

    private void removeView() {
        try {
            // The timer is dropped first, so autoDismiss cannot fire against a view that has been
            // detached.
            UIHandler.removeRunnable(autoDismiss);
            windowManager.removeView(pushView);
        } catch (Exception e) {
            LogUtil.e(e, TAG, "removeView");
        }
    }

    private void createView(final Context context) {
        if (pushView == null) {
            pushView = new ShanyanCheckView(context);
        }
        pushView.setClickable(true);
        pushView.setOnClickListener(createClickEvent());
        pushView.setSlideAction(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "SlideAction run");
                dismiss();
            }
        });
        pushView.setManualMoveOutAction(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    private View.OnClickListener createClickEvent() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG, "onClick");
            }
        };
    }

}
