// Stand-in for the one-key (carrier) login SDK, a sign-in service not served by any registry: it initialises but never has a phone number.
package com.chuanglan.shanyan_sdk.listener;

/** Hears the result of a one-key login. */
public interface OneKeyLoginListener {
    void getOneKeyLoginStatus(int code, String result);
}
