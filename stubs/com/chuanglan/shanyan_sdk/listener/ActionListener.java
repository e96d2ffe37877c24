/*
 * Decompiled with CFR 0.152.
 */
package com.chuanglan.shanyan_sdk.listener;

public interface ActionListener {
    public void ActionListner(int var1, int var2, String var3);
}
