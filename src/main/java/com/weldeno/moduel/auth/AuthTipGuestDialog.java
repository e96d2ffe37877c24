/*
 * Shows the guest-account real-name hint: the left button replaces it with an AuthGuestDialog that
 * asks for real-name details, and the right button only closes it.
 */
package com.weldeno.moduel.auth;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.internal.GameParams;
import com.weldeno.plugin.RR;

/**
 * 访客帐号实名认证提示弹框
 */

public class AuthTipGuestDialog extends BaseAlertDialog {

    public AuthTipGuestDialog(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return RR.layout.get("ch_dialog_auth_tip_guest");
    }

    @Override
    protected void initDialog() {
        Button btnLeft = (Button) findViewById(RR.id.ch_dialog_auth_cancel);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                //弹出填写实名认证信息
                AuthGuestDialog authGuestDialog = new AuthGuestDialog(activity, 21);
                String truePwd = (String) GameParams.getInstance().getProperty("truePwd");
                authGuestDialog.setTruePwd(truePwd);
                authGuestDialog.setAuthCallback(null,null);
                authGuestDialog.show();
            }
        });
        Button btnRight = (Button) findViewById(RR.id.ch_dialog_auth_ok);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
