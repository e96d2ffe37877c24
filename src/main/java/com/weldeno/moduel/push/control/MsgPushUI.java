/*
 * Shows a message push as a window added through WindowManager at the top of the screen, and hides
 * it on its own after a set time. show() builds or reuses the view and binds the push data's icon
 * and text. It then wires the click and slide handlers, adds the window and schedules autoDismiss
 * on UIHandler. dismiss() removes the window, cancels the pending timer and drops the view and
 * WindowManager, so the next show() builds them again. pushData.type picks the reporting: type 2
 * sends stat events and tells PushHelper it closed, and type 1 clears VIP state and posts a click.
 */
package com.weldeno.moduel.push.control;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.weldeno.http.HttpClient;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.UIHandler;
import com.weldeno.moduel.floatball.control.FloatBallHelper;
import com.weldeno.moduel.floatview.Stat;
import com.weldeno.moduel.live.LiveManager;
import com.weldeno.moduel.push.data.Api;
import com.weldeno.moduel.push.data.PushData;
import com.weldeno.moduel.push.view.MsgPushView;
import com.weldeno.moduel.vip.VipHelper;
import com.weldeno.ui.act.WebActivity;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.NavigationBarUtil;
import com.weldeno.utils.ViewUtil;

public class MsgPushUI implements IPushUI {

    private static final String TAG = "MsgPushUI";

    private WindowManager windowManager;

    private MsgPushView pushView;

    private PushData pushData;

    @Override
    public void setData(PushData pushData) {
        this.pushData = pushData;
    }

    @Override
    public void show(Activity ctx) {
        LogUtil.d(TAG, "show");
        // WindowManager is taken from the first Activity passed in and kept until dismiss() clears
        // it.
        if (windowManager == null) {
            windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        }
        // A visible view means a popup is already on screen, so a second show() returns without
        // adding the same view again.
        if (isShown()) {
            LogUtil.e(TAG, "isShowing");
            return;
        }

        // Show statistics are sent only for type 2 pushes, before the view is built.
        if (pushData != null && pushData.type == 2) {
            Stat.pushShowEvent(pushData.logId);
        }

        // createView must run first, because addView hands pushView to WindowManager.
        createView(ctx);
        addView(ctx);
    }

    @Override
    public void dismiss() {
        boolean isShown = isShown();
        LogUtil.d(TAG, "dismiss", isShown);
        if (isShown) {
            removeView();
        }

        pushView = null;
        windowManager = null;
    }

    @Override
    public boolean isShown() {
        // Visibility decides, not attachment: a view that was created but whose addView failed
        // still counts as shown while it is VISIBLE.
        return pushView != null && pushView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setOnDismissListener(OnDismissListener dismissListener) {
        //ignore
    }

    @Override
    public int getType() {
        // Type code 2 marks message pushes, the same code the pushData.type checks below test for.
        return 2;
    }

    private void addView(Context ctx) {
        int height = WindowManager.LayoutParams.WRAP_CONTENT;

        final WindowManager.LayoutParams params =  new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        params.format = PixelFormat.RGBA_8888;
        // NOT_TOUCH_MODAL and NOT_FOCUSABLE let touches outside the popup and key input reach the
        // activity below it.
        params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        int orientation = ctx.getResources().getConfiguration().orientation;
        int screenWidth = ctx.getResources().getDisplayMetrics().widthPixels;
        // Landscape at 1920 px gives width 1920 * 2 / 3 = 1280. Portrait at 1080 px gives 1080
        // minus twice dp2px(10), a 10dp margin on each side.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = (int)(screenWidth * 2 / 3f);
        } else {
            params.width = screenWidth - ViewUtil.dp2px(ctx, 10) * 2;
        }

        params.height = height;

        // The popup sits just below the status bar. If the status bar height reads 0 or less, a
        // 10dp offset from the top is used instead.
        int stateHeight = NavigationBarUtil.getStatusBarHeight(ctx);
        if (stateHeight > 0) {
            params.y = stateHeight;
        } else {
            params.y = ViewUtil.dp2px(ctx, 10);
        }

        try {
            windowManager.addView(pushView, params);
            // The timer starts only after addView succeeds, so a failed add schedules no
            // auto-dismiss.
            UIHandler.postDelay(autoDismiss, getDuration());
        } catch (Exception exp) {
            LogUtil.e(exp, TAG, "addView");
        }
    }

    private long getDuration() {
        // duration is in seconds. A value of 0, or no data, falls back to 10 s; duration 5 gives
        // 5000 ms.
        if (pushData == null || pushData.duration == 0) {
            return 10 * 1000;
        }
        return pushData.duration * 1000;
    }

    private void removeView() {
        try {
            // Cancelling first keeps autoDismiss from firing against a view that has already been
            // removed.
            UIHandler.removeRunnable(autoDismiss);
            windowManager.removeView(pushView);
        } catch (Exception exp) {
            LogUtil.e(exp, TAG, "removeView");
        }
    }

    private void createView(final Context ctx) {
        // The view is reused across show() calls until dismiss() sets it to null.
        if (pushView == null) {
            pushView = new MsgPushView(ctx);
        }

        // setData must have been called with non-null data before show(), because its fields are
        // read here.
        pushView.setData(pushData.iconUrl, pushData.content);

        pushView.setClickable(true);
        // A non-empty linkUrl takes first place. Otherwise playType 1 treats playValue as a link,
        // and playType 2 treats it as an action name, "floatball" or "live". Any other playType
        // leaves no click listener.
        if (!TextUtils.isEmpty(pushData.linkUrl)) {
            String link = pushData.linkUrl;
            pushView.setOnClickListener(createClickEvent(link));
        } else {
            if (pushData.playType == 1) {
                String link = pushData.playValue;
                pushView.setOnClickListener(createClickEvent(link));
            }

            if (pushData.playType == 2) {
                pushView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("floatball".equals(pushData.playValue)) {
                            FloatBallHelper.getInstance().callOnClick();
                        }
                        if ("live".equals(pushData.playValue)) {
                            Activity activity = SdkLifeCycle.getInstance().getGameActivity();
                            if (activity != null) {
                                // Live starts on the game activity held by SdkLifeCycle, not on
                                // the activity passed to show(), and nothing happens if that
                                // activity is null.
                                LiveManager.getInstance().start(activity, 4);
                            }
                        }
                    }
                });
            }
        }

        pushView.setSlideAction(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "SlideAction run");
                // Ending a slide removes the window and clears the view through dismiss().
                dismiss();
            }
        });

        // Handles a swipe-away by the user. Type 1 clears VIP state and posts the push as clicked,
        // and type 2 logs a close and tells PushHelper.
        pushView.setManualMoveOutAction(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "ManualMoveOutAction run");
                if (pushData.type == 1) {
                    VipHelper.clearVip();
                    Api.pushClickPost(pushData);
                } else if (pushData != null && pushData.type == 2) {
                    Stat.reachClose(pushData.logId);
                    PushHelper.getInstance().msgPushClose();
                }
            }
        });
    }

    private View.OnClickListener createClickEvent(final String link) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG, "onClick");
                Activity activity = SdkLifeCycle.getInstance().getGameActivity();
                if (activity != null) {
                    // The link goes through HttpClient.getWebData before WebActivity opens it on
                    // the game activity.
                    String realLink = HttpClient.getWebData(link);
                    WebActivity.lauchByPush(activity, realLink);
                }
                // Click reporting runs even when no game activity is there to open the page.
                if (pushData != null && pushData.type == 2) {
                    Api.pushClick(pushData.id, pushData.type, pushData.logId);
                }
                if (pushData != null && pushData.type == 1) {
                    VipHelper.clearVip();
                    Api.pushClickPost(pushData);
                }
            }
        };
    }

    /**
     * Runs after getDuration(). While the user is dragging the view it retries every 3 s; once the
     * drag ends it reports the close and starts the slide-out.
     */
    private Runnable autoDismiss = new Runnable() {
        @Override
        public void run() {
            if (pushView != null && pushView.isDragging()) {
                LogUtil.d(TAG, "autoDismiss isDragging, delay dismiss");
                UIHandler.postDelay(autoDismiss, 3_000);
            } else {
                if (pushData != null && pushData.type == 2) {
                    Stat.reachClose(pushData.logId);
                    PushHelper.getInstance().msgPushClose();
                }

                // When a type 1 push closes on its own, VIP state is only cleared and no click is
                // posted, unlike a swipe-away.
                if (pushData.type == 1) {
                    VipHelper.clearVip();
                }

                pushView.autoSlideOut();
            }

        }
    };

}
