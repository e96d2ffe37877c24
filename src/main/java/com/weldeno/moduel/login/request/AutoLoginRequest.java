/*
 * Logs in again with a stored account's auto-login token instead of a password. On success it
 * replaces the token in the local user record and, if the server left the user name empty, fills
 * in the name that was sent.
 */
package com.weldeno.moduel.login.request;

import android.text.TextUtils;

import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.login.LoginResult;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.VerifyFormatUtil;

public class AutoLoginRequest extends BaseLoginRequest {
    String userName;
    String autoToken;

    public AutoLoginRequest(ILoginUI loginUI) {
        super(loginUI);
    }

    @Override
    public void login() {
        Params params = new Params();
        params.setPassportUrl("login/autoLogin");
        params.setLocalId();
        params.setLongLatitude();
        params.setDeviceNo();
        params.setKV("un", userName);
        params.setKV("at", autoToken);
        // ut is 2 when the name passes the phone-number check and 1 otherwise.
        params.setKV("ut", VerifyFormatUtil.isPhoneNum(userName) ? 2 : 1);
        HttpClient.postGetMap(params, this);
    }

    /**
     * Must be called before login, because login sends both fields as they stand.
     */
    public void setUserAndToken(String userName, String autoToken) {
        this.userName = userName;
        this.autoToken = autoToken;
    }

    @Override
    protected void handleLoginResult(LoginResult result) {
        UserInfo info = getUserInfo(userName);
        // Only an account already in the local database gets its token replaced; an unknown name
        // is not added here.
        if (info != null) {
            info.autoToken = result.autoToken;//登录成功后，更新自动登录令牌
            updateUserInfo(info);
        }
        if (TextUtils.isEmpty(result.userName)) {
            LogUtil.e("AutoLoginRequest result.userName null!!!");
            result.userName = userName;
        }
    }
}
