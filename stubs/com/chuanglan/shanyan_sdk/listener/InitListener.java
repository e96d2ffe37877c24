/*
 * Decompiled with CFR 0.152.
 */
package com.chuanglan.shanyan_sdk.listener;

public interface InitListener {
    public void getInitStatus(int var1, String var2);
}
