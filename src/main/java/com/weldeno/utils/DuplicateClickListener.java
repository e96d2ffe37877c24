/*
 * Throttles clicks so that onClick forwards to duplicateClick only when more than getDuration()
 * milliseconds have passed since the last forwarded click. create wraps an ordinary listener in
 * this behaviour, and each instance keeps its own lastClickTime.
 */
package com.weldeno.utils;

import android.view.View;

/**
 * 点击事件防重复点击
 *
 */
public abstract class DuplicateClickListener implements View.OnClickListener {

    /**
     * 上次点击的时间
     */
    private long lastClickTime = 0;

    /**
     * 默认延时800毫秒，可以根据业务修改
     *
     * @return
     */
    protected int getDuration() {
        return 800;
    }

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // A clock reading at or before the last accepted click, for example after the clock moved
        // back, resets the timestamp but still drops this click.
        if (currentTime <= lastClickTime) {
            lastClickTime = currentTime;
            LogUtil.e("duplicateClick1");
        } else {
            if (currentTime - lastClickTime > getDuration()) {
                lastClickTime = currentTime;
                duplicateClick(v);
            }else{
                LogUtil.e("duplicateClick");
            }
        }
    }

    /**
     * 不重复点击事件
     *
     * @param v
     */
    public abstract void duplicateClick(View v);


    public static View.OnClickListener create(final View.OnClickListener listener) {
        return new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };
    }
}
