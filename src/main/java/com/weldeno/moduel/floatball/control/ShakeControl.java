/*
 * Singleton that arms a shake (roll-swing) gesture that brings the float ball back. registerShake
 * replaces any earlier ShakeEvent and checks the sensors. Unless a per-user ignore flag is stored,
 * it shows a tip dialog first; otherwise it starts listening at once. A detected gesture, or the
 * dialog's second action, calls showByShake, which stops listening and shows the ball through
 * FloatBallHelper. Stat.setFloatBallState records 1 when listening starts and 2 when a gesture
 * fires.
 */
package com.weldeno.moduel.floatball.control;

import android.app.Activity;

import com.weldeno.external.PluginApplication;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.IDispose;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.moduel.floatview.Stat;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.SpUtil;

public class ShakeControl implements IDispose {
    private static final String TAG = "ShakeControl";
    private static ShakeControl instance;

    private ShakeControl() {
        SdkLifeCycle.getInstance().addLogoutDispose(this);
    }

    public static ShakeControl getInstance() {
        if (instance == null) {
            instance = new ShakeControl();
        }
        return instance;
    }

    private ShakeEvent shakeEvent;

    public void registerShake(final Activity activity) {
        // The earlier ShakeEvent is released first so only one set of sensor listeners stays
        // active.
        unRegisterShake();
        shakeEvent = new ShakeEvent(activity);
        boolean supported = false;
        // isSupport also registers the sensor listeners; an exception counts as unsupported.
        try {
            supported = shakeEvent.isSupport();
        } catch (Exception e) {
            LogUtil.e(e, TAG, "registerShake");
        }
        if (supported) {
            final ShakeEvent.OnShakeListener shakeListener = new ShakeEvent.OnShakeListener() {
                @Override
                public void onShake() {
                    Stat.setFloatBallState(2);
                    showByShake();
                }
            };
            // The key ends with the user id, so the flag is per user; the default of false means
            // the dialog is shown.
            boolean ignore = SpUtil.getBoolean(PluginApplication.getContext(), "ch_shake_tip_ignore" + GameParams.getInstance().getUserId(), false);
            if (!ignore) {
                ShakeTipDialog dialog = new ShakeTipDialog(activity);
                dialog.setRunnable(new Runnable() {
                    @Override
                    public void run() {
                        Stat.setFloatBallState(1);
                        // shakeEvent may be cleared while the dialog is open, in which case
                        // nothing is armed.
                        if (shakeEvent != null) {
                            shakeEvent.registerShake(shakeListener);
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        showByShake();
                    }
                });
                dialog.show();
            } else {
                Stat.setFloatBallState(1);
                shakeEvent.registerShake(shakeListener);
            }

        } else {
            // Releases whatever isSupport managed to register before it failed.
            unRegisterShake();
        }
    }

    public void showByShake() {
        // Listening stops before the ball is shown, so one gesture cannot trigger twice;
        // FloatBallHelper.show ignores the call if a ball already exists.
        unRegisterShake();
        Activity activity = SdkLifeCycle.getInstance().getGameActivity();
        if (activity != null) {
            FloatBallHelper.getInstance().show(activity, 0, null);
        }
    }

    public void unRegisterShake() {
        if (shakeEvent != null) {
            shakeEvent.unRegisterShake();
        }
        shakeEvent = null;
    }


    @Override
    public void dispose() {
        unRegisterShake();
        instance = null;
    }
}
