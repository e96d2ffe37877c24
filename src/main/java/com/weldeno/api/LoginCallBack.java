package com.weldeno.api;

import com.weldeno.api.SdkCallBack;

public interface LoginCallBack
extends SdkCallBack {
    public void success(String var1, String var2, String var3);

    public void exit();
}
