/*
 * Registers a new account with a name and hashed password, then stores it locally the same way a
 * normal login does. doRegisterAction returns true, so success is not reported at once; a
 * save-password dialog appears, and onLoginSuccess runs only when it is dismissed. A remembered
 * registration name is also cleared when it matches the new account.
 */
package com.weldeno.moduel.login.request;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.weldeno.external.PluginApplication;
import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.data.DataStorage;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.login.LoginResult;
import com.weldeno.moduel.login.PwdIntensity;
import com.weldeno.moduel.login.SavePwdDialog;
import com.weldeno.utils.LogUtil;

public class NormalRegRequest extends BaseLoginRequest {
    private String userName;
    private String passwd;
    private String originPwd;

    public NormalRegRequest(ILoginUI loginUI) {
        super(loginUI);
    }

    /**
     * Must be called before login; userName must not be null, because doRegisterAction calls
     * equals on it.
     */
    public void setUserAndPwd(String userName, String passwd, String originPwd) {
        this.userName = userName;
        this.passwd = passwd;
        this.originPwd = originPwd;
    }

    @Override
    protected boolean doRegisterAction() {
        //清空回显
        if (userName.equals(SdkParams.getInstance().getRegUserName())) {//注册的账号和回显账号一样才清理
            SdkParams.getInstance().saveRegUserName(null);
        }
        // Returning true stops the base class from calling onLoginSuccess, so the dialog's dismiss
        // listener reports success instead.
        saveRegPasswd();
        return true;
    }

    private void saveRegPasswd() {
        SavePwdDialog savePwdDialog = new SavePwdDialog(activity, userName, originPwd);
        savePwdDialog.show();
        // Success is reported on any dismissal, however the save-password dialog is closed.
        savePwdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface mDialog) {
                onLoginSuccess();
            }
        });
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
        // The strength value comes from the plain password, while pw carries the hash.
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
            info.autoToken = result.autoToken;//普通注册成功后，保存自动登录令牌
            saveUserInfo(info);
        } else {
            info.passwd = passwd;//保存md5后的密码
            info.autoToken = result.autoToken;//普通注册成功后，保存自动登录令牌
            updateUserInfo(info);
        }
        if (TextUtils.isEmpty(result.userName)) {
            LogUtil.e("NormalRegRequest result.userName null!!!");
            result.userName = userName;
        }
        // Records the name and the stored hash in the register-user store after the local record
        // is saved.
        DataStorage.saveRegisterUser(PluginApplication.getContext(), userName, info.passwd);
    }
}
