/*
 * Registers a chosen name and password, and after any valid response shows the guest auth dialog
 * before finishing. Passing auth completes the login through the base flow and records the
 * account. The dialog's other option discards this result and starts a fresh visitor registration
 * on the same UI. The local record and the register-user store both get the hashed password passed
 * in.
 */
package com.weldeno.moduel.login.request;

import android.text.TextUtils;

import com.weldeno.external.PluginApplication;
import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.internal.data.DataStorage;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.auth.AuthGuestDialog;
import com.weldeno.moduel.login.LoginResult;
import com.weldeno.moduel.login.PwdIntensity;
import com.weldeno.utils.LogUtil;

import java.util.Map;

public class NormalGuestRegRequest extends BaseLoginRequest {
    private String userName;
    private String passwd;
    private String originPwd;

    public NormalGuestRegRequest(ILoginUI loginUI) {
        super(loginUI);
    }

    /**
     * passwd is sent and stored, while originPwd is used only for the strength value and the auth
     * dialog.
     */
    public void setUserAndPwd(String userName, String passwd, String originPwd) {
        this.userName = userName;
        this.passwd = passwd;
        this.originPwd = originPwd;
    }

    @Override
    public void success(Map<String, String> data) {
        if (data == null) {
            failed(0, "未知错误,接收参数失败(120)");
            return;
        }
        LoginResult result = new LoginResult(data);
        if (TextUtils.isEmpty(result.userId)) {
            failed(0, "未知错误,接收参数失败(120)");
            return;
        }
        tmpLoginResult = result;

        // Unlike the base success, this shows the auth dialog without checking loginAuthData.
        saveDataForAuth(result);
        AuthGuestDialog authGuestDialog = new AuthGuestDialog(activity, 23);
        authGuestDialog.setTruePwd(originPwd);
        authGuestDialog.setAuthCallback(new Runnable() {
            @Override
            public void run() {
                clearDataForAuth();
                handleLoginResult();
            }
        }, new Runnable() {
            @Override
            public void run() {
                // The fallback drops the staged data and the pending result before a visitor
                // registration begins in their place.
                clearDataForAuth();
                tmpLoginResult = null;
                guestRegister();
            }
        });
        authGuestDialog.show();
        return;


    }

    private void guestRegister() {
        // A separate request runs the visitor flow with its spinner enabled and reports to the
        // same loginUI.
        GuestLoginRequest request = new GuestLoginRequest(loginUI);
        request.showProgress();
        request.login();
    }

    @Override
    public void login() {
        startProgress();
        Params params = new Params();
        params.setPassportUrl("register/normalReg");
        params.setPlatformId();
        params.setDeviceNo();
        params.setLongLatitude();
        params.setLocalId();
        params.setSourceInfo(true, false);
        params.setKV("pw", passwd);
        params.setKV("un", userName);
        // The strength value is computed from the plain password, not the hash that is sent as pw.
        params.setKV("pwd_intensity", new PwdIntensity(originPwd).getPostPwdFormat());
        HttpClient.postGetMap(params, this);
    }

    @Override
    public void handleLoginResult(LoginResult result) {
        UserInfo info = getUserInfo(userName);
        if (info == null) {
            info = new UserInfo();
            info.userName = userName;
            info.passwd = passwd;//保存md5后的密码
            info.autoToken = result.autoToken;//普通登录成功后，保存自动登录令牌
            saveUserInfo(info);
        } else {
            info.passwd = passwd;//保存md5后的密码
            info.autoToken = result.autoToken;//普通登录成功后，保存自动登录令牌
            updateUserInfo(info);
        }
        if (TextUtils.isEmpty(result.userName)) {
            LogUtil.e("NormalRegRequest result.userName null!!!");
            result.userName = userName;
        }
        // Saved after the record is written, so info.passwd holds the hash that was just stored.
        DataStorage.saveRegisterUser(PluginApplication.getContext(), userName, info.passwd);
    }
}
