/*
 * Contract for controlling the floating ball: show it on an activity, switch its type with push
 * data, wake it, dismiss it and receive clicks.
 */
package com.weldeno.moduel.floatball.view;

import android.app.Activity;

public interface IFloatView {
    public void show(Activity activity, int extra, FloatPushData pushData);

    public void dismiss();

    public void changeType(int extra, FloatPushData pushData);

    /**
     * 唤醒
     */
    public void wakeUp();

    /**
     * 设置点击事件
     */
    public void setOnFloatBacllClickListener(FloatBallClickListener listener);

}
