// Stand-in for the one-key (carrier) login SDK, a sign-in service not served by any registry: it initialises but never has a phone number.
package com.chuanglan.shanyan_sdk.listener;

/** Hears the result of the SDK's initialisation. */
public interface InitListener {
    void getInitStatus(int code, String result);
}
