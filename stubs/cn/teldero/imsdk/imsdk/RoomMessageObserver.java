/*
 * Decompiled with CFR 0.152.
 */
package cn.teldero.imsdk.imsdk;

import cn.teldero.imsdk.imsdk.RoomMessage;

public interface RoomMessageObserver {
    public void onRoomMessage(RoomMessage var1);
}
