/*
 * Registers or logs in with a phone number and SMS code through register/verifyCode, then routes
 * the reply to one of three outcomes. Callers set the number and code with setUserAndCode, and
 * optionally a dismissCallback, before login; login refuses to run until a phone_register_user_id
 * is stored in GameParams. success shows a BindUserLoginDialog when the server lists bound
 * accounts, hands this request to the authorization dialog helper when the auth data asks for it,
 * or finishes directly. handleLoginResult saves or updates the account keyed by the typed name and
 * clears the stored id.
 */
package com.weldeno.moduel.login.request;

import android.text.TextUtils;

import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.auth.AuthDialogUtil;
import com.weldeno.moduel.crash.BuryHelper;
import com.weldeno.moduel.login.BindUserLoginDialog;
import com.weldeno.moduel.login.LoginResult;
import com.weldeno.utils.LogUtil;

import java.util.Map;

public class PhoneRegRequest extends BaseLoginRequest {

    private String userName;
    private String authCode;
    /**
     * Run only on the bound-accounts path, just before the BindUserLoginDialog appears; may stay
     * null.
     */
    Runnable dismissCallback;

    public PhoneRegRequest(ILoginUI loginUI) {
        super(loginUI);
    }

    public void setUserAndCode(String userName, String authCode){
        this.userName = userName;
        this.authCode = authCode;
    }

    public void setDismissCallback(Runnable dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    @Override
    public void login() {
        String messageUserId = (String) GameParams.getInstance().getProperty("phone_register_user_id");
        // Without a stored id from the code-sending step the request fails at once with no network
        // call.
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
        HttpClient.postGetMap(params,this);
    }

    @Override
    public void success(Map<String, String> map) {
        if (map == null){
            failed(0,"未知错误,接收参数失败(120)");
            return;
        }
        LoginResult result = new LoginResult(map);
        if (TextUtils.isEmpty(result.userId)){
            failed(0,"未知错误,接收参数失败(120)");
            return;
        }
        // Bound accounts end the flow here: tmpLoginResult is not set and handleLoginResult is not
        // called.
        if (result.hasBindUser()){
            if(dismissCallback != null){
                dismissCallback.run();
            }
            BindUserLoginDialog dialog = new BindUserLoginDialog(activity, result.userInfoList);
            dialog.show();
            return;
        }
        this.tmpLoginResult = result;

        // The flag is logged as the class name plus a suffix, for example one ending in
        // _authInLogin:true.
        boolean authInLogin = result.loginAuthData.authInLoginProgress();
        BuryHelper.setNormalRegState(getClass().getName() + "_authInLogin:" + authInLogin);

        if(authInLogin) {
            // Auth data is saved and this request is passed to AuthDialogUtil, so completion then
            // depends on that helper rather than on this method.
            saveDataForAuth(result);
            AuthDialogUtil.showDialogByLogin(activity, this);
        }
        else {
            handleLoginResult();
        }
    }

    @Override
    protected void handleLoginResult(LoginResult result) {
        // Keyed by the typed name, not result.userName; an existing entry gets password and token
        // overwritten.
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
