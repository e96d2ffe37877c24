/*
 * Result callback for an auth flow: exit, success, or failure with a code and message.
 */
package com.weldeno.moduel.auth;

public interface AuthCallback {
    void authExit();

    void authSuccess();

    void authFailed(int err, String errMsg);
}
