/*
 * Polls the server after login to learn whether this session was forced offline. Each check waits
 * the configured offline interval, posts a status request and, on a normal answer, schedules the
 * next check; an offline answer stops polling and shows OfflineDialog. Polling pauses in the
 * background, resumes in the foreground and ends on logout. On logout dispose also drops the
 * singleton, so the next getInstance builds a fresh one.
 */
package com.weldeno.moduel.login;

import android.app.Activity;

import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.internal.IDispose;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.UIHandler;
import com.weldeno.utils.LogUtil;

import org.json.JSONObject;

public class OfflineManager implements IDispose {

    private static final String TAG = "OfflineManager";
    boolean onbackground;
    boolean stopped;
    /**
     * True while a delayed check is pending, so repeated start calls do not queue a second one.
     */
    private boolean scheduled;
    private static volatile OfflineManager sInstance;
    boolean logining;

    private OfflineManager() {
        SdkLifeCycle.getInstance().addLogoutDispose(this);
    }

    public static OfflineManager getInstance() {
        if (null == sInstance) {
            synchronized (OfflineManager.class) {
                if (null == sInstance) {
                    sInstance = new OfflineManager();
                }
            }
        }
        return sInstance;
    }

    public void startByLogin() {
        logining = true;
        start();
    }

    private void start() {
        if (!logining) {
            LogUtil.e(TAG, "start 未登录");
            return;
        }
        if (stopped) {
            LogUtil.e(TAG, "start stopped");
            return;
        }
        // Going to the background does not cancel a pending check; that check still posts, and the
        // start call that follows returns here until onForeground.
        if (onbackground) {
            LogUtil.e(TAG, "start 后台");
            return;
        }
        // Interval in seconds; for example 30 gives a 30000 ms delay, and values below 1 leave
        // polling off.
        int second = SdkParams.getInstance().getOfflineSecond();
        if (second < 1) {
            LogUtil.e(TAG, "start 未开启");
            return;
        }
        if (scheduled) {
            return;
        }
        LogUtil.d(TAG, "start");
        scheduled = true;
        UIHandler.postDelay(new Runnable() {
            @Override
            public void run() {
                scheduled = false;
                post();
            }
        }, second * 1000);

    }

    public void onForeground() {
        onbackground = false;
        start();
    }

    public void onBackground() {
        this.onbackground = true;
    }


    private void showOfflineDialog() {
        Activity activity = SdkLifeCycle.getInstance().getGameActivity();
        if (activity == null) {
            LogUtil.e(TAG, "Activity null");
            return;
        }
        OfflineDialog dialog = new OfflineDialog(activity);
        dialog.show();
    }

    private void post() {
        if (stopped) {
            LogUtil.e(TAG, "post stopped");
            return;
        }
        Params params = new Params();
        params.setPassportUrl("stat/offline");
        params.setServerId();
        params.setTokenID();
        params.setDeviceNo();
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                // Missing data or any offline value other than 1 counts as online and schedules
                // the next check.
                if (data != null && data.optInt("offline") == 1) {
                    stopped = true;
                    logining = false;
                    showOfflineDialog();
                } else {
                    start();
                }
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
                // 错误码小于200时继续轮询 否则停止
                if (errorCode < 200) {
                    start();
                } else {
                    stopped = true;
                }

            }
        });
    }

    @Override
    public void dispose() {
        // Also sets stopped, so a check that is already queued returns at the stopped test in
        // post.
        logining = false;
        stopped = true;
        sInstance = null;
    }
}
