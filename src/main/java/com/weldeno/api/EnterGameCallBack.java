package com.weldeno.api;

import com.weldeno.api.SdkCallBack;

public interface EnterGameCallBack
extends SdkCallBack {
    public void success();

    public void exit();
}
