/*
 * Holds the fixed URLs used by the SDK's web pages. These are host-and-path fragments without a
 * scheme for page loads that get intercepted, full base addresses for requests the SDK starts, the
 * two request type names, and the path of a bundled error page. Every value is a compile-time
 * string except URL_ERROR, which is built when the class is first loaded.
 */
package com.weldeno.moduel.web;

import com.weldeno.external.PluginApplication;

public class WebConsts {
    // 响应拦截
    public static final String URL_FIND_ACCOUNT_LIST = "http://file/findAccountList.html";

    public static final String URL_INVITE_INTERCEPT = "passport-sdk.vendor.example/sdk/invite"; // 拉起邀请
    public static final String URL_AUTH_INTERCEPT = "passport-sdk.vendor.example/sdk/auth_identity_success"; // 实名认证成功
    public static final String URL_LOGIN_QQ_INTERCEPT = "passport.sdk.vendor.example/qq/showData";
    public static final String URL_LOGIN_WEIBO_INTERCEPT = "passport.sdk.vendor.example/weibo/showData";


    // 发起请求开头地址
    public static final String URL_FORGET_PWD = "https://passport-sdk.vendor.example/wap/accountPasswdByGet"; // 忘记密码基础地址
    public static final String URL_WAP_FORUM = "wap.vendor.example/forum";  // 资讯wap 论坛
    public static final String URL_PROTOCOL = "https://passport-sdk.vendor.example/wap/protocol"; // 注册协议

    public static final String URL_AUTH = "https://wap.vendor.example/center/realName";
    public static final String URL_LOGIN_QQ = "https://passport-sdk.vendor.example/qq/toQq";
    public static final String URL_LOGIN_WEIBO = "https://passport-sdk.vendor.example/weibo/toWeibo";
    public static final String URL_SDK_HELP = "https://passport-sdk.vendor.example/sdk/sdkHelp"; // 客服 地址
    public static final String URL_ACTION_CLOSE = "https://passport-sdk.vendor.example/sdk/closeWindow";
    public static final String REQUEST_TYPE_GET = "get";
    public static final String REQUEST_TYPE_POST = "post";


    /**
     * Built from the host app's package name, so PluginApplication.getContext() must already
     * return a context before URL_ERROR is first read.
     */
    public static final String URL_ERROR = "file:///data/data/" + PluginApplication.getContext().getPackageName() + "/files/IxdeVelSDK/Html/error.html";
}
