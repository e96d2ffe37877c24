package com.weldeno.api;

/**
 * Result of entering the game with a role.
 */
public interface EnterGameCallBack extends SdkCallBack {
    void success();

    void exit();
}
