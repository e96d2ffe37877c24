// Stand-in for the one-key (carrier) login SDK, a sign-in service not served by any registry: it initialises but never has a phone number.
package com.chuanglan.shanyan_sdk.listener;

public interface OpenLoginAuthListener {
    public void getOpenLoginAuthStatus(int var1, String var2);
}
