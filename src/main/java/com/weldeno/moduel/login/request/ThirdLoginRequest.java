/*
 * Serves as the base for web-based third-party logins: login opens a web dialog at the subclass
 * URL and watches for a navigation to a URL containing the subclass's intercept marker. The text
 * after ?data= in that URL is Base64-decoded, parsed as JSON and handed to parseJson in the
 * subclass; loginRequest posts login/thirdLogin with the id, token and unionId. After the reply,
 * handleLoginResult saves the account and keeps truePwd, and doRegisterAction shows a
 * save-password dialog whose dismissal calls onLoginSuccess.
 */
package com.weldeno.moduel.login.request;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.webkit.WebView;

import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.floatview.UtilWebDialog;
import com.weldeno.moduel.floatview.WebDialogMgr;
import com.weldeno.moduel.login.LoginResult;
import com.weldeno.moduel.login.SavePwdDialog;
import com.weldeno.moduel.web.WebActionInterface;
import com.weldeno.utils.CryptionUtil;

import org.json.JSONObject;

/**
 * 第三方登录请求
 */

public abstract class ThirdLoginRequest extends BaseLoginRequest {

    /**
     * Overwritten by each login result; when non-empty, doRegisterAction shows it in the
     * save-password dialog.
     */
    private String truePwd;

    public ThirdLoginRequest(ILoginUI loginUI) {
        super(loginUI);
    }

    abstract String getUrl();

    abstract int getType();

    abstract String getInterceptUrl();

    abstract String getSavePwdMsg();

    abstract void parseJson(JSONObject json);


    @Override
    public void login() {
        showWebDialog();
    }

    private void showWebDialog(){
        final UtilWebDialog dialog = WebDialogMgr.getInstance().createUtilDialog(activity,getUrl());
        dialog.setActionInterface(new WebActionInterface() {
            // Per-dialog flag set when the intercept URL is seen, so the dismissal that follows is
            // not reported as a failed authorization.
            boolean handled;

            @Override
            public boolean urlClose() {
                return false;
            }

            @Override
            public void onDismiss() {
                // Closing the dialog without reaching the intercept URL fails the login with code
                // 0.
                if (!handled){
                    failed(0,"授权未成功");
                }
            }

            @Override
            public Params getPostParams() {
                return null;
            }

            @Override
            public boolean overrideUrlLoading(WebView view, String url) {
                // Matched with contains, so the marker may appear anywhere in the URL, including
                // its query.
                if (url.contains(getInterceptUrl())){
                    handled = true;
                    // intercept runs and handled is set before dismiss, so onDismiss sees a
                    // handled dialog.
                    intercept(url);
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    @Override
    protected boolean doRegisterAction() {
        // false lets the normal success path run; true shows the dialog and defers success until
        // it closes.
        if (TextUtils.isEmpty(truePwd)){
            return false;
        }
        showSavePwd(truePwd);
        return true;
    }

    @Override
    protected void handleLoginResult(LoginResult result) {
        UserInfo userInfo = getUserInfo(result.userName);
        if (userInfo == null){
            userInfo = new UserInfo();
            userInfo.userName = result.userName;
            userInfo.passwd = result.passwd;
            userInfo.autoToken = result.autoToken;
            saveUserInfo(userInfo);

        } else {
            // An existing account gets only the new token; its saved password is kept.
            userInfo.autoToken = result.autoToken;
            updateUserInfo(userInfo);
        }
        // Saved last so doRegisterAction, which reads it, sees this reply's value.
        truePwd = result.truePwd;
    }

    /**
     * 第三方登录请求
     * @param id 第三方登录的唯一性id
     * @param token 第三方登录的token码
     * @param unionId 第三方登录的unionId
     */
    protected void loginRequest(String id, String token, String unionId){
        startProgress();
        Params params = new Params();
        params.setPassportUrl("login/thirdLogin");
        params.setLongLatitude();
        params.setLocalId();
        params.setSourceInfo(true,false);
        params.setPlatformId();
        params.setDeviceNo();
        // tp comes from the subclass and tells the server which provider the id and tokens belong
        // to.
        params.setKV("tp",getType());
        params.setKV("ta",id);
        params.setKV("tua",unionId);
        params.setKV("tat",token);
        HttpClient.postGetMap(params,this);
    }

    private void showSavePwd(String pwd){
        String username = GameParams.getInstance().getUserName();
        SavePwdDialog savePwdDialog = new SavePwdDialog(activity,username,pwd);
        savePwdDialog.show();
        // The message is set after show, and the listener makes closing the dialog trigger
        // onLoginSuccess.
        savePwdDialog.setMsg(getSavePwdMsg());
        savePwdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onLoginSuccess();
            }
        });
    }

    private void intercept(String url){
        String base64 = getData(url);
        String json = CryptionUtil.deBase64String(base64);
        JSONObject jsonObject = null;
        try {
            // A decode or JSON parse error leaves jsonObject null, which is reported as a failed
            // authorization instead of throwing.
            jsonObject = new JSONObject(json);
        }
        catch (Exception ignored){}
        if (jsonObject != null) {
            parseJson(jsonObject);
        } else {
            failed(0,"授权未成功");
        }
    }

    private String getData(String url){
        try {
            // lastIndexOf means a later ?data= wins; for a URL ending in ?data=abc this returns
            // abc, and a URL with only &data= returns null.
            int index = url.lastIndexOf("?data=");
            if (index != -1) {
                return url.substring(index + "?data=".length(), url.length());
            }
        } catch (Exception ignored){
        }
        return null;
    }
}
