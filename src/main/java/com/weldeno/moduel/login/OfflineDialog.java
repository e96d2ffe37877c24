/*
 * A non-cancelable notice shown when the session has been taken offline; its only button closes
 * the dialog, then shuts down the SDK lifecycle and stops its progress.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.view.View;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.plugin.RR;
import com.weldeno.utils.DuplicateClickListener;

public class OfflineDialog extends BaseAlertDialog {

    private View btnReset;

    public OfflineDialog(Activity activity) {
        super(activity);
        // Back presses and outside touches are disabled, so the button is the only way out.
        setCancel(false);
        setOutsideCancel(false);
    }

    @Override
    public int getLayoutId() {
        return RR.layout.get("ch_dialog_offline");
    }

    @Override
    protected void initDialog() {
        btnReset = findViewById(RR.id.get("btn_reset"));
        btnReset.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                dismiss();
                SdkLifeCycle.getInstance().onDestroy();
                SdkLifeCycle.stopProgress();
            }
        });
    }


}
