// Stand-in for the one-key (carrier) login SDK, a sign-in service not served by any registry: it initialises but never has a phone number.
package com.chuanglan.shanyan_sdk.listener;

/** Hears the user's actions on the one-key login page (the method name is the library's own spelling). */
public interface ActionListener {
    void ActionListner(int type, int code, String message);
}
