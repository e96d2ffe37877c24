/*
 * Runnable that records the user id when built. When run, it calls exe only if the current user id
 * is non-empty and equal to that id, so delayed work for a user who logged out or switched is
 * dropped.
 */
package com.weldeno.moduel.push.control;

import android.text.TextUtils;

import com.weldeno.internal.GameParams;
import com.weldeno.utils.LogUtil;

/**
 * 延时任务执行时用户已变化则不执行
 */

public abstract class UserDelayTask implements Runnable {
    private static final String TAG = "UserDelayTask";
    private String userId;

    public UserDelayTask() {
        userId = GameParams.getInstance().getUserId();
    }

    @Override
    public void run() {
        String currentUserId = GameParams.getInstance().getUserId();
        if (TextUtils.isEmpty(currentUserId)) {
            LogUtil.e(TAG, "tmp null");
            return;
        }
        if (!currentUserId.equals(userId)) {
            LogUtil.e(TAG, "tmp !equals");
            return;
        }
        exe();
    }

    public abstract void exe();
}
