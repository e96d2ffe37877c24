/*
 * Handles responses for every login and register request. The HTTP layer calls success or failed;
 * success checks the map, builds a LoginResult, and either shows the identity-auth dialog first or
 * goes straight to handleLoginResult. The pending result is kept in tmpLoginResult across the
 * asynchronous auth step, and auth credentials are staged in GameParams until auth succeeds or
 * fails. Subclasses supply login and the account-storage hook, and may take over the final success
 * callback through doRegisterAction.
 */
package com.weldeno.moduel.login.request;

import android.app.Activity;
import android.text.TextUtils;

import com.weldeno.external.PluginApplication;
import com.weldeno.http.IRequestListener;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.auth.AuthCallback;
import com.weldeno.moduel.auth.AuthDialogUtil;
import com.weldeno.moduel.crash.BuryHelper;
import com.weldeno.moduel.floatview.FloatDataEntry;
import com.weldeno.moduel.init.UserDBHelper;
import com.weldeno.moduel.login.LoginResult;
import com.weldeno.ui.widget.LoadingDialog;

import java.util.Map;

public abstract class BaseLoginRequest implements ILoginRequest, IRequestListener<Map<String, String>>, AuthCallback {
    /**
     * False by default; only showProgress turns it on, so startProgress and stopProgress do
     * nothing for silent requests.
     */
    boolean showLoadingProgress;

    ILoginUI loginUI;
    Activity activity;
    LoginResult tmpLoginResult;

    public BaseLoginRequest(ILoginUI loginUI) {
        BuryHelper.setNormalRegState(getClass().getName() + " create");
        this.loginUI = loginUI;
        // The activity is captured once here and later hosts both the loading spinner and the auth
        // dialog.
        activity = loginUI.getActivity();
    }

    public void showProgress() {
        showLoadingProgress = true;
    }

    protected void startProgress() {
        if (showLoadingProgress)
            LoadingDialog.start(activity);
    }

    protected void stopProgress() {
        if (showLoadingProgress)
            LoadingDialog.stop();
    }

    @Override
    public void success(Map<String, String> data) {
        // A null map and a result without a userId are both reported as the same code-0 failure.
        if (data == null) {
            failed(0, "未知错误,接收参数失败(120)");
            return;
        }
        LoginResult result = new LoginResult(data);
        if (TextUtils.isEmpty(result.userId)) {
            failed(0, "未知错误,接收参数失败(120)");
            return;
        }
        // Kept in a field because authSuccess resumes processing later and has no other access to
        // this result.
        tmpLoginResult = result;
        boolean authInLogin = result.loginAuthData.authInLoginProgress();
        BuryHelper.setNormalRegState(getClass().getName() + "_authInLogin:" + authInLogin);
        if (authInLogin) {
            // The identity URL, id, name and token are staged in GameParams for the auth dialog
            // and cleared again on auth success or failure.
            saveDataForAuth(result);
            AuthDialogUtil.showDialogByLogin(activity, this);
        } else {
            handleLoginResult();
        }
    }

    @Override
    public void failed(int code, String error) {
        BuryHelper.setNormalRegState(getClass().getName() + "_failed:" + code);
        // The spinner is stopped before the UI is told of the failure.
        stopProgress();
        loginUI.loginFailed(code, error);
    }
    //处理登录结果
    protected void handleLoginResult() {
        // The subclass hook runs first so it can patch the result, for example by filling in a
        // missing userName, before the result is saved.
        handleLoginResult(tmpLoginResult);
        // A stored phone-bound flag can only set isBind to true; when the flag is false, the
        // server's value is kept.
        boolean phoneBound =  GameParams.getInstance().getBooleanProperty("is_bound_phone");
        if (phoneBound) {
            tmpLoginResult.isBind = true;
        }
        GameParams.getInstance().saveLoginResult(tmpLoginResult);//保存登录结果
        FloatDataEntry.pareseMenuData(tmpLoginResult.floatConfigure);//解析悬浮窗配置数据
        stopProgress();
        // A subclass that returns true must call onLoginSuccess itself, for example after a
        // follow-up dialog closes.
        boolean isRegAction = doRegisterAction();//注册方式登录时，可能需要其他操作
        if (!isRegAction) {
            onLoginSuccess();
        }
    }

    protected boolean doRegisterAction() {
        return false;
    }

    protected void onLoginSuccess() {
        BuryHelper.setNormalRegState(getClass().getName() + "_onLoginSuccess");
        loginUI.loginSuccess();
    }

    //处理登录结果
    protected abstract void handleLoginResult(LoginResult result);

    @Override
    public void authSuccess() {
        BuryHelper.setNormalRegState(getClass().getName() + "_authSuccess");
        // Staged credentials are cleared before processing resumes with the saved tmpLoginResult.
        clearDataForAuth();
        handleLoginResult();
    }

    protected void saveDataForAuth(LoginResult result) {
        GameParams.getInstance().saveProperty("act_identy_url", result.identyActUrl);
        GameParams.getInstance().saveProperty("userId_auth", result.userId);
        GameParams.getInstance().saveProperty("userName_auth", result.userName);
        GameParams.getInstance().saveProperty("token_auth", result.token);
    }

    protected void clearDataForAuth() {
        // Only the three credential keys are reset; act_identy_url keeps its saved value.
        GameParams.getInstance().saveProperty("userId_auth", null);
        GameParams.getInstance().saveProperty("userName_auth", null);
        GameParams.getInstance().saveProperty("token_auth", null);
    }

    @Override
    public void authFailed(int code, String error) {
        BuryHelper.setNormalRegState(getClass().getName() + "_authFailed:" + error);
        clearDataForAuth();
        // The pending result is discarded, and the UI gets the failure the same way as a network
        // failure.
        tmpLoginResult = null;
        stopProgress();
        loginUI.loginFailed(code, error);
    }

    @Override
    public void authExit() {

    }

    //获得用户信息
    public UserInfo getUserInfo(String userName) {
        // Local user records are looked up by user name through UserDBHelper with the application
        // context.
        return UserDBHelper.getUser(PluginApplication.getContext(), userName);
    }

    //保存用户信息
    public void saveUserInfo(UserInfo info) {
        UserDBHelper.addUser(PluginApplication.getContext(), info);
    }

    //更新用户信息
    public void updateUserInfo(UserInfo info) {
        UserDBHelper.updateUser(PluginApplication.getContext(), info);
    }

}
