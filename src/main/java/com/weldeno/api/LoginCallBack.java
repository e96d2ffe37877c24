package com.weldeno.api;

/**
 * Result of login: the account name, user id and token on success.
 */
public interface LoginCallBack extends SdkCallBack {
    void success(String userName, String userId, String token);

    void exit();
}
