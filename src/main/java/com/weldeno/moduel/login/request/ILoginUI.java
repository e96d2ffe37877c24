/*
 * Receives the final login outcome and supplies the activity used for dialogs.
 */
package com.weldeno.moduel.login.request;

import android.app.Activity;

public interface ILoginUI {
    public void loginSuccess();

    public void loginFailed(int code, String info);

    public Activity getActivity();
}
