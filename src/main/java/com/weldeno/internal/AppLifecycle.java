/*
 * Singleton activity callback that keeps a count of started activities and reports changes between
 * zero and nonzero to GameStateManager and OfflineManager. Going from zero to one is treated as
 * coming to the foreground; going back to zero is treated as going to the background. All other
 * callbacks only log.
 */
package com.weldeno.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.weldeno.moduel.game.GameStateManager;
import com.weldeno.moduel.login.OfflineManager;
import com.weldeno.utils.LogUtil;

/**
 * Registered activity callbacks; the first activity start and the last activity stop are reported
 * as foreground and background.
 */
public class AppLifecycle implements Application.ActivityLifecycleCallbacks {
    static AppLifecycle instance;
    private static final String TAG = "AppLifecycle";
    /**
     * Starts minus stops. For example, A starts (1, foreground), B starts (2), A stops (1), and B
     * stops (0, background).
     */
    private int startedCount;

    public static AppLifecycle getInstance() {
        // Lazy creation with no locking; the private constructor makes this the only way to get an
        // instance.
        if (instance == null) {
            instance = new AppLifecycle();
        }
        return instance;
    }

    private AppLifecycle() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        LogUtil.d(TAG, "onActivityCreated", activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        LogUtil.d(TAG, "切换到前台");
        // Counts started activities, so switching between SDK activities does not fire foreground
        // and background events.
        if (++startedCount == 1) {
            GameStateManager.onForeground();
            OfflineManager.getInstance().onForeground();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogUtil.d(TAG, "onActivityResumed", activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LogUtil.d(TAG, "onActivityPaused", activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LogUtil.d(TAG, "切换到后台");
        // Pre-decrement, so the background event fires on the stop that brings the count to zero.
        if (--startedCount == 0) {
            GameStateManager.onBackground();
            OfflineManager.getInstance().onBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        LogUtil.d(TAG, "onActivitySaveInstanceState", activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LogUtil.d(TAG, "onActivityDestroyed", activity);
    }
}
