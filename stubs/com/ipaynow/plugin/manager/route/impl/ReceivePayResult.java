// Stand-in for the ipaynow pay SDK, a billing service not served by any registry: it answers "not paid"; only tests may switch it to paid.
package com.ipaynow.plugin.manager.route.impl;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;

/** Hears the outcome of an ipaynow payment, or an error of the plug-in itself. */
public interface ReceivePayResult {
    void onIpaynowTransResult(ResponseParams responseParams);

    void onPluginError(Throwable throwable);
}
