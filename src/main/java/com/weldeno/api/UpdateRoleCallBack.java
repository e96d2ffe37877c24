package com.weldeno.api;

import com.weldeno.api.SdkCallBack;

public interface UpdateRoleCallBack
extends SdkCallBack {
    public void success();

    public void failed(String var1);
}
