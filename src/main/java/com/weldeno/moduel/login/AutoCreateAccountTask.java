/*
 * Fetches an automatically generated user name from LoginRequestApi in doInBackground and hands it
 * to the listener in onPostExecute.
 */
package com.weldeno.moduel.login;

import com.weldeno.base.AbstractAsyncTask;
import com.weldeno.http.IRequestListener;
import com.weldeno.utils.LogUtil;

public class AutoCreateAccountTask extends AbstractAsyncTask<String> {
    private static final String TAG = "AutoCreateAccountTask";
    private IRequestListener<String> listener;

    public AutoCreateAccountTask(IRequestListener<String> listener) {
        this.listener = listener;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public String doInBackground() {
        LogUtil.d(TAG, "doInBackground");
        return LoginRequestApi.createAutoName();
    }

    @Override
    public void onPostExecute(String userName) {
        // The listener is optional; when it is null the generated name is dropped.
        if (listener != null) {
            listener.success(userName);
        }
    }
}
