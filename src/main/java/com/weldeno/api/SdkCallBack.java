package com.weldeno.api;

public interface SdkCallBack {
}
