/*
 * Supplies the Weibo-specific parts of a third-party login to ThirdLoginRequest: a start address,
 * a scheme-less address to intercept, login type 2, the saved-password message, and the step that
 * turns returned JSON into a login call.
 */
package com.weldeno.moduel.login.request;

import org.json.JSONObject;

public class WeiboLoginRequest extends ThirdLoginRequest {

    public WeiboLoginRequest(ILoginUI loginUI) {
        super(loginUI);
    }

    @Override
    void parseJson(JSONObject jsonObject) {
        // Missing keys become empty strings, so loginRequest never gets null here; its third
        // argument is always passed empty.
        String id = jsonObject.optString("ta", "");
        String token = jsonObject.optString("tat", "");
        loginRequest(id, token, "");
    }

    @Override
    String getUrl() {
        return "https://passport-sdk.vendor.example/weibo/toWeibo";
    }

    @Override
    String getInterceptUrl() {
        return "passport.sdk.vendor.example/weibo/showData";
    }

    @Override
    int getType() {
        return 2;
    }

    @Override
    String getSavePwdMsg() {
        return "该账号为您微博关联的示例账号，望惠存";
    }
}
