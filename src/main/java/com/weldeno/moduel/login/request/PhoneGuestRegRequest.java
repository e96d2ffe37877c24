/*
 * Submits a phone number and SMS verification code to register/verifyCode and turns the reply into
 * a saved local account. Callers set both values with setUserAndCode before login, and login also
 * needs the phone_register_user_id stored earlier in GameParams. The reply arrives in success; for
 * a new user it opens a guest authorization dialog that either finishes with this result or
 * discards it and falls back to a GuestLoginRequest. handleLoginResult stores the credentials
 * under the typed name and clears the stored id, so a later login fails until a new code is sent.
 */
package com.weldeno.moduel.login.request;

import android.text.TextUtils;

import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.auth.AuthGuestDialog;
import com.weldeno.moduel.login.LoginResult;
import com.weldeno.utils.LogUtil;

import java.util.Map;

public class PhoneGuestRegRequest extends BaseLoginRequest {

    /**
     * Typed phone number, sent as un and also used as the local key for the saved UserInfo,
     * regardless of the name the server returns.
     */
    private String userName;
    private String authCode;

    public PhoneGuestRegRequest(ILoginUI loginUI) {
        super(loginUI);
    }

    public void setUserAndCode(String userName, String authCode){
        this.userName = userName;
        this.authCode = authCode;
    }

    @Override
    public void login() {
        // Empty means no code was requested yet, so the request is refused before any progress UI
        // or network call.
        String messageUserId = (String) GameParams.getInstance().getProperty("phone_register_user_id");
        if (TextUtils.isEmpty(messageUserId)){
            failed(0,"请先发送验证码");
            return;
        }
        startProgress();
        Params params = new Params();
        params.setPassportUrl("register/verifyCode");
        params.setPlatformId();
        params.setDeviceNo();
        params.setLongLatitude();
        params.setLocalId();
        params.setKV("un", userName);
        params.setKV("ac", authCode);
        params.setKV("ui", messageUserId);
        // This request is the callback, so the reply comes back through success or failed below.
        HttpClient.postGetMap(params,this);
    }

    @Override
    public void success(Map<String, String> map) {
        // A null map and a reply without userId are both treated as an unreadable response and
        // reported the same way.
        if (map == null){
            failed(0,"未知错误,接收参数失败(120)");
            return;
        }
        LoginResult result = new LoginResult(map);
        if (TextUtils.isEmpty(result.userId)){
            failed(0,"未知错误,接收参数失败(120)");
            return;
        }
        // Stored before any dialog because the callbacks below run later; the decline branch nulls
        // it again.
        this.tmpLoginResult = result;
        if (result.loginAuthData.isNewUser) {
            saveDataForAuth(result);
            AuthGuestDialog authGuestDialog = new AuthGuestDialog(activity, 24);
            // First runnable is the accept branch, second the decline branch; both clear the saved
            // auth data before continuing.
            authGuestDialog.setAuthCallback(new Runnable() {
                @Override
                public void run() {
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
        }
        else {
            handleLoginResult();
        }
    }

    /**
     * Starts an independent GuestLoginRequest on the same UI, showing its progress first; this
     * request takes no further part.
     */
    private void guestRegister(){
        GuestLoginRequest guestLoginRequest = new GuestLoginRequest(loginUI);
        guestLoginRequest.showProgress();
        guestLoginRequest.login();
    }

    @Override
    protected void handleLoginResult(LoginResult result) {
        // Existing account: only password and token are overwritten. Missing account: created with
        // the typed name.
        UserInfo userInfo = getUserInfo(userName);
        if (userInfo == null) {
            userInfo = new UserInfo();
            userInfo.userName = this.userName;
            userInfo.passwd = result.passwd;
            userInfo.autoToken = result.autoToken;
            saveUserInfo(userInfo);
        } else {
            userInfo.passwd = result.passwd;
            userInfo.autoToken = result.autoToken;
            updateUserInfo(userInfo);
        }
        // The typed name is filled in when the server omitted userName.
        if (TextUtils.isEmpty(result.userName)){
            LogUtil.e("PhoneRegRequest result.userName null!!!");
            result.userName = userName;
        }
        GameParams.getInstance().saveProperty("phone_register_user_id", null);
    }

}
