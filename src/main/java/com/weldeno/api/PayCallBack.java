package com.weldeno.api;

/**
 * Result of a payment.
 */
public interface PayCallBack extends SdkCallBack {
    void success(String result);

    void failed(String msg);
}
