/*
 * Passes a one-key login token into a login request and reacts to the outcome. show() builds a
 * guest or a regular request, depending on the SDK's guest-mode switch, and hands it the token and
 * this object as its ILoginUI before starting it. The request later calls back loginSuccess or
 * loginFailed here.
 */
package com.weldeno.moduel.login;

import android.app.Activity;

import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.SdkParams;
import com.weldeno.moduel.auth.AuthCtrl;
import com.weldeno.moduel.login.request.ILoginUI;
import com.weldeno.moduel.login.request.ShanYanGuestRequest;
import com.weldeno.moduel.login.request.ShanYanRequest;

public class ShanYanUI implements ILoginUI {

    String token;
    Activity activity;
    boolean fromShanReg;

    public ShanYanUI(Activity activity, String token, boolean fromShanReg) {
        this.token = token;
        this.activity = activity;
        this.fromShanReg = fromShanReg;
    }

    @Override
    public void loginSuccess() {
        // Success is reported to the SDK lifecycle, tagged with the SHANYAN login type and using
        // the stored activity as context.
        SdkLifeCycle.getInstance().onLoginSuccess(activity, BaseLoginDialog.LoginType.SHANYAN);
    }

    @Override
    public void loginFailed(int code, String msg) {
        // The auth-cancel code reopens the one-key login flow with request code 1003 instead of
        // falling back to the registration dialog.
        if (AuthCtrl.ERROR_AUTH_CANCEL == code) {
            // 重新调取一键登录
            ShanYanHelper.openLoginAuth(activity, 1003);
        } else {
            // Any other failure code drops the one-key flow and opens the registration/login
            // dialog.
            LoginHelper.showRegLoginDialog();
        }
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    /**
     * Both branches follow the same order: the token is set before showProgress and login, so the
     * request already holds it when it starts.
     */
    public void show() {
        if (SdkParams.getInstance().isGusetModeOpened()) {
            ShanYanGuestRequest smsLoginRequest = new ShanYanGuestRequest(this);
            smsLoginRequest.setToken(token);
            smsLoginRequest.showProgress();
            smsLoginRequest.login();
        } else {
            ShanYanRequest smsLoginRequest = new ShanYanRequest(this);
            smsLoginRequest.setToken(token);
            smsLoginRequest.showProgress();
            smsLoginRequest.login();
        }
    }

}
