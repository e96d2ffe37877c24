package com.weldeno.api;

/**
 * Result of reporting a role's new level.
 */
public interface UpdateRoleCallBack extends SdkCallBack {
    void success();

    void failed(String msg);
}
