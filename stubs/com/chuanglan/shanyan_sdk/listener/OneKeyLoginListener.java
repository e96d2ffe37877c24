/*
 * Decompiled with CFR 0.152.
 */
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {
    public void getOneKeyLoginStatus(int var1, String var2);
}
