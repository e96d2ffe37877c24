package com.weldeno.api;

import com.weldeno.api.SdkCallBack;

public interface ExitCallBack
extends SdkCallBack {
    public void exit();
}
