package com.weldeno.api;

import com.weldeno.api.SdkCallBack;

public interface SwitchAccountCallBack
extends SdkCallBack {
    public void finish();
}
