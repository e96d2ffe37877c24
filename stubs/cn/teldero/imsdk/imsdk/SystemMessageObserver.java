/*
 * Decompiled with CFR 0.152.
 */
package cn.teldero.imsdk.imsdk;

public interface SystemMessageObserver {
    public void onSystemMessage(String var1);
}
