package com.weldeno.api;

/**
 * Told when switching account has finished.
 */
public interface SwitchAccountCallBack extends SdkCallBack {
    void finish();
}
