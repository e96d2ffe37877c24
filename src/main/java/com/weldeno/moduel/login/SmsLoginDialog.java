/*
 * Runs the SMS-code login dialog. Its button starts a SmsLoginRequest with this dialog as the
 * ILoginUI, and the result comes back through loginSuccess or loginFailed. Success closes the
 * dialog and reports through the base class's callbackSuccess. A failure other than auth-cancel,
 * or a tap on the other-login link, closes the dialog and opens the registration/login dialog.
 * hasShow lets that switch happen at most once, and any running request is marked cancelled when
 * it does.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.weldeno.moduel.auth.AuthCtrl;
import com.weldeno.moduel.bury.LoginBuryHelper;
import com.weldeno.moduel.crash.BuryHelper;
import com.weldeno.moduel.floatview.WebDialogMgr;
import com.weldeno.moduel.login.request.ILoginUI;
import com.weldeno.moduel.login.request.SmsLoginRequest;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHToast;

/**
 * 验证码登录
 */
public class SmsLoginDialog extends BaseLoginDialog implements ILoginUI {

    private View mchSmsLoginBtn;
    private TextView mchOtherLogin;
    private CheckBox mchUserProtocol;
    private TextView mchUserProtocolBtn;

    private boolean clicked;

    private SmsLoginRequest smsLoginRequest;

    public SmsLoginDialog(Activity activity) {
        super(activity, LoginType.SMS);
        // 设置点击外部可以消失
        setCancel(true);

        LoginBuryHelper.newLoginPost(6000, 6001);

    }

    @Override
    protected void initDialog() {
        mchSmsLoginBtn = findViewById(RR.id.ch_sms_login_btn);
        mchOtherLogin = (TextView) findViewById(RR.id.ch_other_login);
        mchUserProtocol = (CheckBox) findViewById(RR.id.ch_user_protocol);
        mchUserProtocolBtn = (TextView) findViewById(RR.id.ch_user_protocol_btn);

        mchSmsLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login starts only when the agreement box is ticked; otherwise a toast asks for
                // consent. Once clicked is set, later taps return early, so only one request is
                // started per dialog.
                if (mchUserProtocol.isChecked()) {
                    if (clicked) {
                        return;
                    }

                    LoginBuryHelper.newLoginPost(6000, 6002);

                    clicked = true;
                    BuryHelper.setNormalRegState("SmsLoginDialog click");
                    smsLoginRequest = new SmsLoginRequest(SmsLoginDialog.this);
                    smsLoginRequest.showProgress();
                    smsLoginRequest.login();
                } else {
                    CHToast.show(activity, "请同意用户协议与隐私政策");
                }
            }
        });

        mchOtherLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first. regDialog then marks any running request as
                // cancelled before opening registration.
                dismiss();
                LoginBuryHelper.newLoginPost(6000, 6003);
                regDialog();
            }
        });

        mchUserProtocolBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebDialogMgr.getInstance().showAgreement(activity);
            }
        });

    }

    @Override
    public int getLayoutId() {
        return RR.layout.ch_dialog_sms_login;
    }

    private void regDialog() {
        // Both the other-login link and loginFailed lead here, and the flag keeps the registration
        // dialog from being created twice.
        if (hasShow) {
            return;
        }
        hasShow = true;
        if (smsLoginRequest != null) {
            smsLoginRequest.setCancel(true);
        }
        LoginHelper.createRegLoginDialog(activity).show();
    }

    boolean hasShow;

    @Override
    public void loginSuccess() {
        // The request is null only if login was never started from this dialog.
        if (smsLoginRequest != null) {
            smsLoginRequest.destroy();
        }
        dismiss();
        callbackSuccess();
    }

    @Override
    public void loginFailed(int code, String msg) {
        // Any non-empty message is shown, including one sent with the auth-cancel code.
        if (!TextUtils.isEmpty(msg)) {
            CHToast.show(activity, msg);
        }
        // The auth-cancel code keeps this dialog and its request open; any other code closes it and
        // switches to registration.
        if (AuthCtrl.ERROR_AUTH_CANCEL != code) {
            if (smsLoginRequest != null) {
                smsLoginRequest.destroy();
            }
            dismiss();
            regDialog();
        }
    }

}
