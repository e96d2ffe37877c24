/*
 * Base for the login dialogs: it records each dialog's runtime class and login type through
 * BuryHelper on creation, success and dismissal, and forwards success, failure and exit to
 * SdkLifeCycle. A back press opens a LogoutDialog whose confirm action closes this dialog and
 * reports exit.
 */
package com.weldeno.moduel.login;

import android.app.Activity;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.SdkParams;
import com.weldeno.moduel.crash.BuryHelper;
import com.weldeno.moduel.logout.LogoutDialog;

public abstract class BaseLoginDialog extends BaseAlertDialog {

    protected SdkParams sdkParams;
    /**
     * Fixed at construction and passed to SdkLifeCycle on success so the lifecycle knows which
     * login path finished.
     */
    protected LoginType loginType;

    public BaseLoginDialog(Activity activity, LoginType loginType) {
        super(activity);
        // getClass() gives the subclass name, so an AutoLoginDialog records
        // "...AutoLoginDialog_create_loginType:AUTO".
        BuryHelper.setNormalRegState(this.getClass().getName() + "_create_loginType:" + loginType);
        this.loginType = loginType;
        sdkParams = SdkParams.getInstance();
    }

    protected void callbackSuccess() {

        // The user id is read from GameParams at the moment of success, after the login request
        // has stored it.
        BuryHelper.setNormalRegState(this.getClass().getName() + "_callbackSuccess_userId:" + GameParams.getInstance().getUserId());

        SdkLifeCycle.getInstance().onLoginSuccess(activity, loginType);
    }

    protected void callbackFailed(String msg) {
        SdkLifeCycle.getInstance().onLoginFailed(msg);
    }

    protected void callbackExit() {
        SdkLifeCycle.getInstance().onLoginExit();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        BuryHelper.setNormalRegState(this.getClass().getName() + "_dismiss");
    }


    /**
     * 弹出退出登录框
     */
    @Override
    protected void handleBackAction() {
        LogoutDialog logoutDialog = new LogoutDialog(activity, new Runnable() {
            @Override
            public void run() {
                // Runs only when the logout dialog triggers its action, so backing out of the
                // logout dialog leaves this dialog open.
                dismiss();
                callbackExit();
            }
        });
        logoutDialog.show();
    }

    public enum LoginType {
        NORMAL,      //帐号登录
        REGISTER,    //快速注册登录
        PHONE,       //手机登录
        AUTO,        //自动登录
        SMS,
        SHANYAN,     //闪验登录
        GUEST        //游客登录
    }
}
