// Stand-in for the ipaynow pay SDK, a billing service not served by any registry: it answers "not paid"; only tests may switch it to paid.
package com.ipaynow.plugin.manager.route.impl;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;

public interface ReceivePayResult {
    public void onIpaynowTransResult(ResponseParams var1);

    public void onPluginError(Throwable var1);
}
