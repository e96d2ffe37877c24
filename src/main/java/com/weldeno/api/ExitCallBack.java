package com.weldeno.api;

/**
 * Told when the player confirms leaving from the back action's exit dialog.
 */
public interface ExitCallBack extends SdkCallBack {
    void exit();
}
