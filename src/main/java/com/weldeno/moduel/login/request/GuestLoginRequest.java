/*
 * Registers or logs in a visitor account using only device data, then stores the name and password
 * the server issued. If the result shows auth is not done and its tip flag is 1, a guest auth
 * dialog must succeed first; otherwise the flow continues at once. Both paths run the optional
 * success action, remember the guest name and plain password in SharedPreferences, and finish
 * through handleLoginResult.
 */
package com.weldeno.moduel.login.request;

import android.text.TextUtils;

import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.auth.AuthCtrl;
import com.weldeno.moduel.auth.AuthGuestDialog;
import com.weldeno.moduel.login.LoginResult;
import com.weldeno.utils.CryptionUtil;
import com.weldeno.utils.SpUtil;

import java.util.Map;

public class GuestLoginRequest extends BaseLoginRequest {
    Runnable action;
    boolean isReg;

    public GuestLoginRequest(ILoginUI loginUI) {
        super(loginUI);
    }

    @Override
    protected void handleLoginResult(LoginResult result) {
        // When the server sends no hashed password, the MD5 of the plain password is used in its
        // place.
        if (TextUtils.isEmpty(result.passwd))
            result.passwd =  CryptionUtil.encodeMd5(result.truePwd);
        UserInfo info = getUserInfo(result.userName);
        if (info == null) {
            info = new UserInfo();
            info.userName = result.userName;
            info.passwd = result.passwd;//保存md5后的密码
            info.autoToken = result.autoToken;//登录成功后，保存自动登录令牌
            saveUserInfo(info);
        } else {
            // An existing record keeps its old password when no hash is available.
            if (!TextUtils.isEmpty(result.passwd))
                info.passwd = result.passwd;
            info.autoToken = result.autoToken;//登录成功后，更新自动登录令牌
            updateUserInfo(info);
        }
    }

    public void setSuccessAction(Runnable action) {
        this.action = action;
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
        String isRegStr = data.get("is_reg");
        // Only the exact string "1" counts as a new registration; a missing key gives false.
        isReg = "1".equals(isRegStr);
        tmpLoginResult = result;
        // Auth is required only when authState is false and showAuthTip equals 1; any other tip
        // value skips the dialog.
        if (!result.loginAuthData.authState && result.loginAuthData.showAuthTip == 1) {
            saveDataForAuth(result);
            AuthGuestDialog authGuestDialog = new AuthGuestDialog(activity, 22);
            authGuestDialog.setTruePwd(result.truePwd);
            authGuestDialog.setBtnCancelText("取消");
            authGuestDialog.setAuthCallback(new Runnable() {
                @Override
                public void run() {
                    if (action != null)
                        action.run();
                    String oldGuestUser = SpUtil.getString(activity, "guest_user", "");
                    // Switching to a different guest name turns the save-password flag off; the
                    // same name keeps its current flag.
                    if(!tmpLoginResult.userName.equals(oldGuestUser)) {
                        SpUtil.putBoolean(activity, "guest_save_pwd", false);
                    }
                    SpUtil.putString(activity, "guest_user", tmpLoginResult.userName);
                    SpUtil.putString(activity, "guest_pwd", tmpLoginResult.truePwd);
                    // Staged credentials are cleared only on this path, because the path without
                    // the dialog never staged them.
                    clearDataForAuth();
                    handleLoginResult();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // Cancelling the dialog reports failure through authFailed with AuthCtrl's
                    // cancel code and a null message.
                    authFailed(AuthCtrl.ERROR_AUTH_CANCEL, null);
                }
            });
            authGuestDialog.show();
        } else {
            if (action != null)
                action.run();
            String oldGuestUser = SpUtil.getString(activity, "guest_user", "");
            if(!tmpLoginResult.userName.equals(oldGuestUser)) {
                SpUtil.putBoolean(activity, "guest_save_pwd", false);
            }
            SpUtil.putString(activity, "guest_user", tmpLoginResult.userName);
            SpUtil.putString(activity, "guest_pwd", tmpLoginResult.truePwd);
            handleLoginResult();
        }
    }

    @Override
    public void login() {
        startProgress();
        Params params = new Params();
        params.setPassportUrl("register/visitor");
        params.setPlatformId();
        params.setDeviceNo();
        params.setLongLatitude();
        params.setLocalId();
        params.setSourceInfo(true, false);
        HttpClient.postGetMap(params, this);
    }


}
