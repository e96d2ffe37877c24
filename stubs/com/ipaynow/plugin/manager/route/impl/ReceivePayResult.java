/*
 * Decompiled with CFR 0.152.
 */
package com.ipaynow.plugin.manager.route.impl;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;

public interface ReceivePayResult {
    public void onIpaynowTransResult(ResponseParams var1);

    public void onPluginError(Throwable var1);
}
