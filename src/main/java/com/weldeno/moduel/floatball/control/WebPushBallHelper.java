/*
 * Manages a single floating ball for a web push as a lazy singleton. show() refuses to run without
 * a game activity or while a ball is already up. Tapping the ball's icon records stat "1.2" and
 * opens a WebPushDialog, while tapping any other part records "1.3"; either way the ball is then
 * dismissed. The constructor registers the instance for logout disposal, which removes the ball
 * and clears the singleton so the next getInstance() builds a fresh one.
 */
package com.weldeno.moduel.floatball.control;

import android.app.Activity;
import android.view.View;

import com.weldeno.internal.IDispose;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.moduel.floatball.view.FloatBallClickListener;
import com.weldeno.moduel.floatball.view.FloatPushData;
import com.weldeno.moduel.floatview.Stat;
import com.weldeno.moduel.push.control.WebPushDialog;
import com.weldeno.plugin.RR;
import com.weldeno.utils.LogUtil;

public class WebPushBallHelper implements IDispose {
    private static final String TAG = "WebPushBallHelper";
    private static WebPushBallHelper instance;
    private FloatBall floatView;
    private FloatPushData webPushData;

    /**
     * Registering here means each new instance, including one rebuilt after dispose, is torn down
     * again on the next logout.
     */
    private WebPushBallHelper() {
        SdkLifeCycle.getInstance().addLogoutDispose(this);
    }

    /**
     * Creates the instance on the first call or after dispose() has cleared it. There is no
     * locking, so callers are expected to stay on one thread.
     */
    public static WebPushBallHelper getInstance() {
        if (instance == null) {
            instance = new WebPushBallHelper();
        }
        return instance;
    }

    public void show(int stat, FloatPushData floatPushData) {
        Activity gameActivity = SdkLifeCycle.getInstance().getGameActivity();
        if (gameActivity == null) {
            LogUtil.e(TAG, "activity null");
            return;
        }
        // Only one ball at a time: a second show() while a ball exists is logged and ignored, and
        // the new data is discarded.
        if (floatView != null) {
            LogUtil.e(TAG, "isShown");
            return;
        }
        // Kept in a field so the click listener reports and opens the data this ball was shown
        // with.
        webPushData = floatPushData;
        floatView = new FloatBall(true);
        floatView.setOnFloatBacllClickListener(new FloatBallClickListener() {
            @Override
            public void onFloatBallClick(View view) {
                if (view.getId() == RR.id.get("img_icon")) {
                    Stat.pushStatEvent(webPushData.logId, "1.2");
                    Activity gameActivity = SdkLifeCycle.getInstance().getGameActivity();
                    if (gameActivity != null) {
                        WebPushDialog webPushDialog = new WebPushDialog(gameActivity, webPushData);
                        webPushDialog.show();
                    }
                } else {
                    Stat.pushStatEvent(webPushData.logId, "1.3");
                }
                dismissFloatView();
            }
        });
        floatView.show(gameActivity, stat, floatPushData);
        // If FloatBall.show did not actually display the ball, the reference is dropped so a later
        // show() can try again.
        if (!floatView.isShown()) {
            floatView = null;
        }
    }

    /**
     * With no ball showing, left is reported as the default side.
     */
    public boolean isLeft() {
        if (floatView == null) {
            return true;
        }
        return floatView.isLeft();
    }

    @Override
    public void dispose() {
        dismissFloatView();
        // Clearing the static reference makes this instance unreachable through getInstance(),
        // which will construct a replacement.
        instance = null;
    }

    public void dismissFloatView() {
        if (floatView != null) {
            floatView.dismiss();
        }
        // Reset even when already null, so the helper is always ready for another show().
        floatView = null;
    }
}
