/*
 * Logs a guest in through flash/login using a token set with setToken before login. The reply goes
 * to success, which rejects a null map or a missing userId, keeps the result, and for a new user
 * shows an AuthGuestDialog. Its accept branch finishes with this result; its decline branch drops
 * the result and starts a GuestLoginRequest instead. handleLoginResult stores the credentials
 * under the userName returned by the server.
 */
package com.weldeno.moduel.login.request;

import android.text.TextUtils;

import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.auth.AuthGuestDialog;
import com.weldeno.moduel.login.LoginResult;

import java.util.Map;

/**
 * 闪验游客登录请求
 */
public class ShanYanGuestRequest extends BaseLoginRequest {

    /**
     * Sent as the token field; login sends whatever is set, including null.
     */
    private String token;

    public ShanYanGuestRequest(ILoginUI loginUI) {
        super(loginUI);
    }

    public void setToken(String token) {
        this.token = token;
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
                // Kept before the dialog because both callbacks run later; the decline branch
                // nulls it again.
                this.tmpLoginResult = result;
                if (result.loginAuthData.isNewUser) {
                    saveDataForAuth(result);
                    AuthGuestDialog authGuestDialog = new AuthGuestDialog(activity, 25);
                    authGuestDialog.setAuthCallback(new Runnable() {
                        @Override
                        public void run() {
                            // Saved auth data is cleared in both branches before the login
                            // continues or is abandoned.
                            clearDataForAuth();
                            handleLoginResult();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            clearDataForAuth();
                            tmpLoginResult = null;
                            guestRegister();
                        }
                    });
                    authGuestDialog.show();
                } else {
                    handleLoginResult();
                }
            }
        }
    }

    /**
     * Hands off to a fresh GuestLoginRequest on the same UI; this request does nothing more.
     */
    private void guestRegister(){
        GuestLoginRequest guestLoginRequest = new GuestLoginRequest(loginUI);
        guestLoginRequest.showProgress();
        guestLoginRequest.login();
    }

    @Override
    protected void handleLoginResult(LoginResult result) {
        // Keyed by result.userName because this flow has no typed user name.
        UserInfo userInfo = getUserInfo(result.userName);
        if (userInfo == null){
            userInfo = new UserInfo();
            userInfo.userName = result.userName;
            userInfo.passwd = result.passwd;
            userInfo.autoToken = result.autoToken;
            saveUserInfo(userInfo);

        } else {
            // An empty password in the reply keeps the saved one, while the token is replaced
            // every time.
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
        params.setSourceInfo(true,false);
        params.setKV("token",token);
        HttpClient.postGetMap(params,this);
    }
}
