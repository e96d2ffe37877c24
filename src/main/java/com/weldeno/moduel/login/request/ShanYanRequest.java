/*
 * Logs in through flash/login with a token set by setToken before login, sharing the request and
 * result handling of the guest variant. success rejects a null map or a missing userId, shows a
 * BindUserLoginDialog when bound accounts come back, and otherwise either hands this request to
 * the authorization dialog helper or finishes at once. handleLoginResult then saves or updates the
 * account under the server's userName.
 */
package com.weldeno.moduel.login.request;

import android.text.TextUtils;

import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.auth.AuthDialogUtil;
import com.weldeno.moduel.crash.BuryHelper;
import com.weldeno.moduel.login.BindUserLoginDialog;
import com.weldeno.moduel.login.LoginResult;

import java.util.Map;

/**
 * 闪验登录请求
 */
public class ShanYanRequest extends BaseLoginRequest {

    private String token;

    public ShanYanRequest(ILoginUI loginUI) {
        super(loginUI);
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    protected void handleLoginResult(LoginResult result) {
        // Keyed by result.userName; a new entry takes all three values from the reply.
        UserInfo userInfo = getUserInfo(result.userName);
        if (userInfo == null) {
            userInfo = new UserInfo();
            userInfo.userName = result.userName;
            userInfo.passwd = result.passwd;
            userInfo.autoToken = result.autoToken;
            saveUserInfo(userInfo);
        } else {
            // An empty password keeps the saved one; the token is always replaced.
            if (!TextUtils.isEmpty(result.passwd)) {
                userInfo.passwd = result.passwd;
            }
            userInfo.autoToken = result.autoToken;
            updateUserInfo(userInfo);
        }
    }

    @Override
    public void login() {
        Params params = new Params();
        params.setPassportUrl("flash/login");
        params.setPlatformId();
        params.setDeviceNo();
        params.setLongLatitude();
        params.setLocalId();
        params.setSourceInfo(true, false);
        params.setKV("token", token);
        HttpClient.postGetMap(params, this);
    }

    @Override
    public void success(Map<String, String> params) {
        if (params == null) {
            failed(0, "未知错误,接收参数失败(120)");
        } else {
            LoginResult result = new LoginResult(params);
            if (TextUtils.isEmpty(result.userId)) {
                failed(0, "未知错误,接收参数失败(120)");
            } else {
                // Bound accounts end here without setting tmpLoginResult; unlike the phone flow no
                // dismiss callback runs first.
                if (result.hasBindUser()){
                    BindUserLoginDialog dialog = new BindUserLoginDialog(activity, result.userInfoList);
                    dialog.show();
                    return;
                }
                this.tmpLoginResult = result;

                // Logged with a suffix such as _authInLogin:false so each path can be traced.
                boolean authInLogin = result.loginAuthData.authInLoginProgress();
                BuryHelper.setNormalRegState(getClass().getName() + "_authInLogin:" + authInLogin);

                if(authInLogin) {
                    // Auth data is saved and this request handed to AuthDialogUtil, which then
                    // decides how the login continues.
                    saveDataForAuth(result);
                    AuthDialogUtil.showDialogByLogin(activity, this);
                }
                else {
                    handleLoginResult();
                }
            }
        }

    }
}
