package com.weldeno.api;

/**
 * Result of SDK init, including the update dialog that init may show.
 */
public interface InitCallBack extends SdkCallBack {
    void initFinished(boolean needUpdate);

    void updateDialogClosed();

    void exit();
}
