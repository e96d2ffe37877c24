// Stand-in for the one-key login SDK's auth page activity: OneKeyLoginManager.openLoginAuth starts it
// and fills it with the page; back cancels the login.
package com.chuanglan.shanyan_sdk;

import android.app.Activity;
import android.os.Bundle;

public class OneKeyAuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OneKeyLoginManager.getInstance().showAuthPage(this);
    }

    @Override
    public void onBackPressed() {
        OneKeyLoginManager.getInstance().cancelAuthPage(this);
        super.onBackPressed();
    }
}
