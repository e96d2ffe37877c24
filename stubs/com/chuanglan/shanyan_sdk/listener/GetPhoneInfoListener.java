/*
 * Decompiled with CFR 0.152.
 */
package com.chuanglan.shanyan_sdk.listener;

public interface GetPhoneInfoListener {
    public void getPhoneInfoStatus(int var1, String var2);
}
