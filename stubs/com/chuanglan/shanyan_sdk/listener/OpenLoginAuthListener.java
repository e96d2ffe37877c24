/*
 * Decompiled with CFR 0.152.
 */
package com.chuanglan.shanyan_sdk.listener;

public interface OpenLoginAuthListener {
    public void getOpenLoginAuthStatus(int var1, String var2);
}
