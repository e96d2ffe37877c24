package com.weldeno.api;

/**
 * Marker type for the callbacks the game hands to the SDK.
 */
public interface SdkCallBack {
}
