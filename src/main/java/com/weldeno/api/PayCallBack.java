package com.weldeno.api;

import com.weldeno.api.SdkCallBack;

public interface PayCallBack
extends SdkCallBack {
    public void success(String var1);

    public void failed(String var1);
}
