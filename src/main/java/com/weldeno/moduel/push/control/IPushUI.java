/*
 * Contract for a push popup: callers set its data, show it over an Activity, check or dismiss it,
 * and read a type code naming its kind.
 */
package com.weldeno.moduel.push.control;

import android.app.Activity;

import com.weldeno.moduel.push.data.PushData;

public interface IPushUI {

    void show(Activity ctx);

    boolean isShown();

    void dismiss();

    void setData(PushData data);

    void setOnDismissListener(OnDismissListener dismissListener);

    int getType();

    interface OnDismissListener {
        void onDismiss(IPushUI pushManager, int type);
    }

}
