/*
 * Decompiled with CFR 0.152.
 */
package cn.teldero.imsdk.imsdk;

import cn.teldero.imsdk.imsdk.IMService;

public interface IMServiceObserver {
    public void onConnectState(IMService.ConnectState var1);
}
