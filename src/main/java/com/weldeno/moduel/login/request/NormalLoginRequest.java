/*
 * Logs in with a user name and hashed password, stores the account and its new auto-login token
 * locally, and remembers the password in GameParams. When the request is built from an auto-login
 * path, it also saves whether a bind prompt may appear and how many times. Failures go to the base
 * handler first; code 312 with the password-strength check on is counted and may bring up a
 * password-error dialog.
 */
package com.weldeno.moduel.login.request;

import android.text.TextUtils;

import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.login.LoginResult;
import com.weldeno.moduel.login.PwdErrorDialog;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.VerifyFormatUtil;

public class NormalLoginRequest extends BaseLoginRequest {
    private String userName;
    private String passwd;
    private boolean fromAuto;

    public NormalLoginRequest(boolean fromAuto, ILoginUI callBack) {
        super(callBack);
        this.fromAuto = fromAuto;
    }

    public void setUserAndPwd(String userName, String passwd) {
        this.userName = userName;
        this.passwd = passwd;
    }

    @Override
    public void login() {
        startProgress();
        Params params = new Params();
        params.setPassportUrl("login/normalLogin");
        params.setLongLatitude();
        params.setLocalId();
        params.setDeviceNo();
        params.setKV("pw", passwd);
        params.setKV("un", userName);
        // Here ut is sent as a string: "2" for a name that passes the phone-number check,
        // otherwise "1".
        params.setKV("ut", String.valueOf(VerifyFormatUtil.isPhoneNum(userName) ? 2 : 1));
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
            LogUtil.e("NormalLoginRequest result.userName null!!!");
            result.userName = userName;
        }
        GameParams.getInstance().setLastNormalLoginPwd(passwd);//保存普通登录密码
        // Only requests built with fromAuto set to true save the bind-prompt settings from the
        // result.
        if (fromAuto) {
            GameParams.getInstance().saveProperty("show_bound_by_login", result.canShowBound);
            GameParams.getInstance().saveProperty("show_bound_by_login_count", result.showBoundMaxCount);
        }
    }

    /**
     * Static, so the count is shared by all instances for the life of the process, and nothing in
     * this file resets it.
     */
    public static int pwdFailedCount;

    @Override
    public void failed(int code, String error) {
        // The base handler runs first, so the UI has the failure before the counter changes or the
        // dialog appears.
        super.failed(code, error);
        if (code == 312 && SdkParams.getInstance().isPwdIntensityOpened()) {
            pwdFailedCount++;
            // The dialog appears only when the message contains this text; other 312 errors only
            // raise the count.
            if (!TextUtils.isEmpty(error) && error.contains("您的账号输入错误密码次数过多")) {
                new PwdErrorDialog(activity, error).show();
            }
        }
    }

}
