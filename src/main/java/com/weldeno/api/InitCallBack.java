package com.weldeno.api;

import com.weldeno.api.SdkCallBack;

public interface InitCallBack
extends SdkCallBack {
    public void initFinished(boolean var1);

    public void updateDialogClosed();

    public void exit();
}
