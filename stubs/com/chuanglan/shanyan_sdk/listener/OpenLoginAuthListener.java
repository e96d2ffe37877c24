// Stand-in for the one-key (carrier) login SDK, a sign-in service not served by any registry: it initialises but never has a phone number.
package com.chuanglan.shanyan_sdk.listener;

/** Hears whether the one-key login page could be opened. */
public interface OpenLoginAuthListener {
    void getOpenLoginAuthStatus(int code, String result);
}
