// Stand-in for the one-key (carrier) login SDK, a sign-in service not served by any registry: it initialises but never has a phone number.
package com.chuanglan.shanyan_sdk.listener;

import android.content.Context;
import android.view.View;

/** Hears clicks on a custom view added to the one-key login page. */
public interface CustomViewListener {
    void onClick(Context context, View view);
}
