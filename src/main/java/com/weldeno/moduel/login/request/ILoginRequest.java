/*
 * Single entry point that sends a login or register request.
 */
package com.weldeno.moduel.login.request;

public interface ILoginRequest {
    public void login();
}
