/*
 * Decompiled with CFR 0.152.
 */
package com.weldeno.api;

public interface SdkCallBack {
}
