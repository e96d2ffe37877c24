/*
 * Decompiled with CFR 0.152.
 */
package cn.teldero.imsdk.imsdk;

public interface NotificationMessageObserver {
    public void onNotificationMessage(String var1);
}
