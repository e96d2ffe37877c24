/*
 * Singleton that owns at most one FloatBall and routes its clicks, drag-hides and push updates.
 * show creates the ball and keeps it only if it reached a window. Clicks go to an external
 * listener if one is set, or else to callOnClick, which sets the red state to 2 in GameParams and,
 * 10 ms later, opens a window through WindowMgr and posts a click stat. setFloatData updates the
 * shown ball or shows one on the game activity. Logout dispose dismisses the ball and drops the
 * singleton, so the next getInstance builds a new one that registers again.
 */
package com.weldeno.moduel.floatball.control;

import android.app.Activity;
import android.view.View;

import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.IDispose;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.UIHandler;
import com.weldeno.moduel.floatball.view.FloatBallClickListener;
import com.weldeno.moduel.floatball.view.FloatPushData;
import com.weldeno.moduel.window.WindowMgr;
import com.weldeno.utils.LogUtil;

public class FloatBallHelper implements IDispose {
    private static final String TAG = "FloatBallHelper";
    private static FloatBallHelper instance;
    private FloatBall floatView;
    FloatBallClickListener floatBallClickListener;

    private FloatBallHelper() {
        SdkLifeCycle.getInstance().addLogoutDispose(this);
    }

    /**
     * Created on first use; each new instance registers itself for logout dispose in the
     * constructor.
     */
    public static FloatBallHelper getInstance() {
        if (instance == null) {
            instance = new FloatBallHelper();
        }
        return instance;
    }

    public void show(Activity activity, int status, FloatPushData floatPushData) {
        if (floatView != null) {
            LogUtil.e(TAG, "isShown");
            return;
        }
        // Built with notHide false, so the drag-to-hide strip is active.
        floatView = new FloatBall();
        floatView.setOnFloatBacllClickListener(new FloatBallClickListener() {
            @Override
            public void onFloatBallClick(View clickView) {
                // The field is read at click time, so a listener set after show still takes
                // effect.
                if (floatBallClickListener != null) {
                    floatBallClickListener.onFloatBallClick(clickView);
                } else {
                    callOnClick();
                }
            }
        });
        // The FloatBall is assigned before show runs; a show that fails is dropped again, so a
        // later show can try again.
        floatView.show(activity, status, floatPushData);
        if (!floatView.isShown()) {
            floatView = null;
        }
    }

    /**
     * 模拟用户点击球
     */
    public void fakeUserClick() {
        // With a ball present it is woken at 200 ms and clicked at 2000 ms; otherwise one is shown
        // at 200 ms and the click still fires at 2000 ms, since callOnClick does not need the
        // ball.
        if (floatView != null) {
            UIHandler.postDelay(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the ball may be dismissed during the 200 ms delay.
                    if (floatView != null) {
                        floatView.wakeUp();
                    }
                }
            }, 200);
            UIHandler.postDelay(new Runnable() {
                @Override
                public void run() {
                    callOnClick();
                }
            }, 2000);
        } else {
            final Activity activity = SdkLifeCycle.getInstance().getGameActivity();
            if (activity != null) {
                UIHandler.postDelay(new Runnable() {
                    @Override
                    public void run() {
                        FloatBallHelper.getInstance().show(activity, 0, null);
                    }
                }, 200);
                UIHandler.postDelay(new Runnable() {
                    @Override
                    public void run() {
                        callOnClick();
                    }
                }, 2000);
            }
        }
    }

    /**
     * 点击效果
     */
    public void callOnClick() {
        // The red state is set at once, and the click handling runs 10 ms later on the UI handler.
        GameParams.getInstance().setFloatBallRedState(2);
        UIHandler.postDelay(new Runnable() {
            @Override
            public void run() {
                onBallClick();
            }
        }, 10);
    }

    public void setFloatBallClickListener(FloatBallClickListener listener) {
        floatBallClickListener = listener;
    }

    public void afterClickUpdate() {
        if (floatView != null) {
            floatView.afterClickUpdate();
        }
    }

    public boolean isLeft() {
        if (floatView == null) {
            // Defaults to the left side when no ball exists.
            return true;
        }
        return floatView.isLeft();
    }

    public void setFloatViewRed(int v) {
        if (floatView == null) {
            return;
        }
        floatView.setRedState(v);
    }

    /**
     * Reads instance directly, so an update never creates the singleton; when nothing is shown,
     * getInstance creates it for show. statusCommand is unboxed to int, so it must not be null.
     */
    public static void setFloatData(final Integer statusCommand, final FloatPushData data) {
        LogUtil.d(TAG, "setFloatData", statusCommand);
        if (instance != null && instance.floatView != null) {
            instance.changeFloatType(statusCommand, data);
            return;
        }

        final Activity activity = SdkLifeCycle.getInstance().getGameActivity();
        if (activity != null) {
            getInstance().show(activity, statusCommand, data);
        }

    }

    private void changeFloatType(int statusCommand, FloatPushData data) {
        if (floatView != null) {
            floatView.changeType(statusCommand, data);
        } else {
            LogUtil.e(TAG, "changeFloatType floatView null");
        }
    }

    private void onBallClick() {
        Activity activity = SdkLifeCycle.getInstance().getGameActivity();
        // Runs only while the game activity exists and is not finishing; the stat request marks ct
        // as 2 and passes no callback.
        if (activity != null && !activity.isFinishing()) {
            WindowMgr.getInstance().showWindow(activity, null);
            Params params = new Params();
            params.setPassportUrl("stat/clickBall");
            params.setDeviceNo();
            params.setTokenID();
            params.setKV("ct", 2);
            HttpClient.postGetJson(params, null);
        }
    }

    @Override
    public void dispose() {
        // Dismissing comes before clearing instance, so the ball's windows are removed while this
        // helper still holds them.
        dismissFloatView();
        instance = null;
    }

    //隐藏
    public void dismissFloatView() {
        // Also called by FloatBall after a drag-hide; by then that ball has already removed its
        // windows, so dismiss only clears its window manager.
        if (floatView != null) {
            floatView.dismiss();
        }
        floatView = null;
    }

}
