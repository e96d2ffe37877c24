/*
 * Shows a GiftPushView as a top-centered window added through the activity's WindowManager. show
 * creates and attaches the view unless one is already visible. addView sizes the window by
 * orientation and schedules autoDismiss after five seconds. autoDismiss waits three more seconds
 * while the user is dragging; otherwise it starts the view's slide-out, whose end callback runs
 * the slide action and so calls dismiss. A tap stores the gift's menu tab, opens the SDK window
 * and posts a click statistic.
 */
package com.weldeno.moduel.push.gift;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.weldeno.external.PluginApplication;
import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.UIHandler;
import com.weldeno.moduel.window.WindowMgr;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.NavigationBarUtil;
import com.weldeno.utils.SpUtil;
import com.weldeno.utils.ViewUtil;

public class GiftPushUI {

    private static final String TAG = "GiftPushUI";

    /**
     * Stays set after dismiss, so the click handler can still read menuTabId once the window is
     * gone.
     */
    private GiftPushData pushData;

    private GiftPushView pushView;

    private WindowManager windowManager;

    public void setData(GiftPushData pushData) {
        this.pushData = pushData;
    }

    public void show(Activity activity) {
        LogUtil.d(TAG, "show");
        // The manager is cleared in dismiss, so it is looked up again on the first show after each
        // dismiss.
        if (windowManager == null) {
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        }
        // A second show while the view is visible is ignored, so no second window is added.
        if (isShown()) {
            LogUtil.e(TAG, "isShowing");
            return;
        }
        // createView must run first, because addView attaches the pushView that createView builds.
        createView(activity);
        addView(activity);
    }

    public void dismiss() {
        boolean isShown = isShown();
        LogUtil.d(TAG, "dismiss", isShown);
        if (isShown) {
            removeView();
        }
        // Both fields are cleared even when nothing was shown, so a later show on this object
        // builds a new view.
        pushView = null;
        windowManager = null;
    }

    public boolean isShown() {
        return pushView != null && pushView.getVisibility() == View.VISIBLE;
    }

    private void addView(Context context) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        // 设置图片格式，效果为背景透明
        layoutParams.format = PixelFormat.RGBA_8888;
        // 设置Window flag
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        int orientation = context.getResources().getConfiguration().orientation;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Example: a landscape screen 1920 px wide gives a 1280 px window. In portrait the
            // window spans the full width minus 10dp on each side.
            layoutParams.width = (int) (screenWidth * 2 / 3.0f);
        } else {
            layoutParams.width = screenWidth - ViewUtil.dp2px(context, 10) * 2;
        }
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 设置大小 自动
        int statusBarHeight = NavigationBarUtil.getStatusBarHeight(context);
        // Falls back to 10dp from the top when the status bar height is not positive.
        layoutParams.y = (statusBarHeight > 0) ? statusBarHeight : ViewUtil.dp2px(context, 10);
        try {
            windowManager.addView(pushView, layoutParams);
            // The timer is posted only after addView succeeds. If addView throws, no auto-dismiss
            // is scheduled.
            UIHandler.postDelay(autoDismiss, getDuration());
        } catch (Exception e) {
            LogUtil.e(e, TAG, "addView");
        }
    }

    private long getDuration() {
        //5秒
        return 5 * 1000;
    }

    private void removeView() {
        try {
            // The pending timer is removed first, so it cannot fire after the view has been taken
            // out of the window.
            UIHandler.removeRunnable(autoDismiss);
            windowManager.removeView(pushView);
        } catch (Exception e) {
            LogUtil.e(e, TAG, "removeView");
        }
    }

    private Runnable autoDismiss = new Runnable() {
        @Override
        public void run() {
            // Example: if the user is still dragging at 5 s, the check moves to 8 s, then repeats
            // every 3 s until the drag ends.
            if (pushView != null && pushView.isDragging()) {
                LogUtil.d(TAG, "autoDismiss isDragging, delay dismiss");
                UIHandler.postDelay(autoDismiss, 3000);
            } else {
                //如果不是正在拖动
                pushView.autoSlideOut();
            }
        }
    };

    private void createView(Context context) {
        // pushView is null here after construction or after dismiss, so each show after a dismiss
        // creates a new view.
        if (pushView == null) {
            pushView = new GiftPushView(context);
        }
        // title goes to the first text line and des to the second.
        pushView.setData(pushData.iconUrl, pushData.title, pushData.des);
        pushView.setClickable(true);
        pushView.setOnClickListener(createClickEvent());
        // Runs when a slide-out animation ends or a swipe passes the full-size limit, and removes
        // the window through dismiss.
        pushView.setSlideAction(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "SlideAction run");
                dismiss();
            }
        });
        // Runs when a swipe passes the removal threshold. Here it only logs; the window is removed
        // through the slide action.
        pushView.setManualMoveOutAction(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "ManualMoveOutAction run");
            }
        });
    }

    private View.OnClickListener createClickEvent() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = SdkLifeCycle.getInstance().getGameActivity();
                // The view passes null to onClick, so the activity comes from the lifecycle
                // instead. A finishing activity skips the whole click handling.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // Writes the gift's menu tab id to the window_last_visit_url_type preference
                // before showWindow runs.
                SpUtil.putString(PluginApplication.getContext(), "window_last_visit_url_type", pushData.menuTabId);
                WindowMgr.getInstance().showWindow(activity, null);

                Params params = new Params();
                params.setPassportUrl("stat/clickBall");
                params.setDeviceNo();
                params.setTokenID();
                params.setKV("ct", 6);
                HttpClient.postGetJson(params, null);
            }
        };
    }

}
