/*
 * Keeps a single counter of play time in milliseconds, measured from wall-clock timestamps.
 * onEnterGame resets every counter and opens a span. onStop folds the span since the last start
 * into both the per-report counter onlineTime and the running total onlineTimeTotal, and onResume
 * opens a new span. The getters add the still-open span only while not stopped, so reading never
 * closes a span. A separate timestamp, reset on resume and by clearLastSendSuccessDuration,
 * measures time since the last successful send. The constructor hands the instance to
 * SdkLifeCycle.addLogoutDispose, and dispose clears the singleton reference so the next
 * getInstance builds a fresh counter.
 */
package com.weldeno.moduel.game;

import com.weldeno.internal.IDispose;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.utils.LogUtil;

public class PlayTimeCounter  implements IDispose {

    private static final String TAG = "PlayTimeCounter";
    /**
     * 开始玩的时间
     */
    long lastStartPlayTime;
    /**
     * 是否停止过
     */
    boolean onStopped;

    /**
     * 在线时长-一次
     */
    long onlineTime;
    /**
     * 在线时长-累计
     */
    long onlineTimeTotal;

    /**
     * 最近一次成功发送的时间
     */
    long lastSendSuccessTime;

    public void onEnterGame() {
        LogUtil.d(TAG, "onEnterGame");
        onStopped = false;
        onlineTimeTotal = 0;
        onlineTime = 0;
        lastStartPlayTime = System.currentTimeMillis();
        lastSendSuccessTime = System.currentTimeMillis();
        LogUtil.d(TAG, "开始计时", lastStartPlayTime);
    }

    public void onResume() {
        LogUtil.d(TAG, "onResume");
        onStopped = false;
        lastSendSuccessTime = System.currentTimeMillis();
        lastStartPlayTime = System.currentTimeMillis();
        LogUtil.d(TAG, "切换到前台开始计时", lastStartPlayTime);
    }

    public void onStop() {
        LogUtil.d(TAG, "onStop");
        onStopped = true;
        // A second onStop without onResume adds nothing, because lastStartPlayTime was zeroed by
        // the first.
        long tmpOnlineTime = getTmpOlineTime();
        onlineTime += tmpOnlineTime;
        onlineTimeTotal += tmpOnlineTime;
        lastStartPlayTime = 0;
        LogUtil.d(TAG, "累计时间", onlineTimeTotal);
    }

    public void clearOnlineTime() {
        LogUtil.d(TAG, "clearOnlineTime");
        onlineTime = 0;
    }

    private long getTmpOlineTime() {

        if (lastStartPlayTime == 0) {
            LogUtil.e(TAG, "getTmpOlineTime lastPlayTime 0");
            return 0;
        }
        long currentTime = System.currentTimeMillis();
        // Spans of one second or less count as 0. With start 10000, now 10800 gives 0 and now
        // 11500 gives 1500. If the clock went back, the start moves to now so the next span is
        // measured on the new clock.
        if (currentTime - lastStartPlayTime > 1000) {
            return currentTime - lastStartPlayTime;
        } else if (currentTime < lastStartPlayTime) { //特殊情况
            LogUtil.e(TAG, "getTmpOlineTime current < lastPlayTime");
            lastStartPlayTime = currentTime;
        }
        return 0;
    }

    private long getLastSendSuccessDuration() {
        long lastTime = lastSendSuccessTime;
        if (lastTime == 0) {
            LogUtil.e(TAG, "getLastSendSuccessDuration lastSendSuccessTime 0");
            return 0;
        }
        long currentTime = System.currentTimeMillis();
        // Same rules as getTmpOlineTime: gaps up to 1000 ms give 0, and a clock set backwards
        // moves the timestamp to now.
        if (currentTime - lastTime > 1000) {
            return currentTime - lastTime;
        } else if (currentTime < lastTime) {
            LogUtil.e(TAG, "getLastSendSuccessDuration current < lastSendSuccessTime");
            lastSendSuccessTime = currentTime;
        }

        return 0;
    }

    public long getLastSendSuccessDurationS() {
        long time = getLastSendSuccessDuration();
        if (time <= 0) {
            return 0;
        }
        // Integer division truncates, so 2999 ms reports 2 s.
        return time / 1000;
    }

    public void clearLastSendSuccessDuration() {
        LogUtil.d(TAG, "clearLastSendSuccessDuration");
        // Restarts the interval that getLastSendSuccessDurationS measures.
        lastSendSuccessTime = System.currentTimeMillis();
    }

    public long getOnlineTimeTotal() {
        LogUtil.d(TAG, "getOnlineTimeTotal", "onStopped", onStopped, onlineTimeTotal);
        if (onStopped) {
            return onlineTimeTotal;
        }
        // The open span is added without being folded in, so repeated reads do not double count.
        return onlineTimeTotal + getTmpOlineTime();
    }

    public long getOnlineTimeTotalS() {
        long time = getOnlineTimeTotal();
        if (time <= 0) {
            return 0;
        }
        return time / 1000;
    }

    /**
     * Same as getOnlineTimeTotal, but built on the counter that clearOnlineTime resets.
     */
    private long getOnlinTime() {
        if (onStopped) {
            return onlineTime;
        }
        return onlineTime + getTmpOlineTime();
    }

    //不能小于0
    public long getOnlinTimeS() {
        long time = getOnlinTime();
        if (time <= 0) {
            return 0;
        }
        return time / 1000;
    }

    private PlayTimeCounter() {
        SdkLifeCycle.getInstance().addLogoutDispose(this);
    }

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile PlayTimeCounter sInstance;

    public static PlayTimeCounter getInstance() {
        if (null == sInstance) {
            synchronized (PlayTimeCounter.class) {
                if (null == sInstance) {
                    sInstance = new PlayTimeCounter();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void dispose() {
        sInstance = null;
    }
}
