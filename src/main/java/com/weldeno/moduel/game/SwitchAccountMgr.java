/*
 * Async task used when switching accounts. onPreExecute shows the loading dialog on the given
 * activity. doInBackground gives a ManualTimer created with 500 a job that rereads the stored user
 * list through DataManager and saves it into GameParams. onPostExecute closes the dialog and calls
 * the callback's finish.
 */
package com.weldeno.moduel.game;

import android.app.Activity;

import com.weldeno.api.SwitchAccountCallBack;
import com.weldeno.base.AbstractAsyncTask;
import com.weldeno.external.PluginApplication;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.data.DataManager;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.ManualTimer;

import java.util.List;

/**
 * On the main thread this shows a loading dialog, refreshes the saved user list and then reports
 * finish.
 */
public class SwitchAccountMgr extends AbstractAsyncTask<Boolean> {

    private Activity activity;

    private SwitchAccountCallBack callBack;

    public SwitchAccountMgr(Activity activity, SwitchAccountCallBack callBack) {
        this.activity = activity;
        this.callBack = callBack;
    }

    @Override
    public void onPreExecute() {
        LoadingDialog.start(activity);
    }

    @Override
    public Boolean doInBackground() {

        ManualTimer timer = new ManualTimer(500);
        timer.startTask(new Runnable() {
            @Override
            public void run() {
                DataManager dataManager = new DataManager(PluginApplication.getContext());
                List<UserInfo> mList = dataManager.getUserList();
                GameParams.getInstance().saveUserList(mList);
            }
        });

        // The result is always null, and onPostExecute does not read it.
        return null;
    }

    @Override
    public void onPostExecute(Boolean result) {
        LoadingDialog.stop();
        // A null callback is allowed; only the dialog is closed then.
        if (null != callBack) {
            callBack.finish();
        }
    }
}
