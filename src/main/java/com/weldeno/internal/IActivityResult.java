/*
 * Lets an implementer receive an activity's onActivityResult data, request code and result code,
 * returning a boolean.
 */
package com.weldeno.internal;

import android.app.Activity;
import android.content.Intent;

public interface IActivityResult {
    /**
     * 拦截onActivityResult事件
     * @param activity 触发onActivityResult的activity
     */
    boolean activityResult(Activity activity, Intent data, int requestCode, int resultCode);
}
