// Stand-in for the SwiftPass (swiftfintech) payment SDK's PayPlugin (the vendor SDK is not served
// by any registry). It is a billing service that cannot be reached here, so every payment answers
// "not paid": the activity that started it gets an activity result whose extra "resultCode" is
// "notpay" (WftProgramItem reads it through PayActivity.onActivityResult). Only test code may set
// paidForTests to get "success"; main code never sets it.
package com.swiftfintech.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;

import com.swiftfintech.pay.bean.RequestMsg;

public class PayPlugin {
    /** Set only by tests: when true, the result is "success" (paid). */
    public static volatile boolean paidForTests = false;

    private static final String TAG = "PayPlugin";
    private static final int REQUEST_CODE = 11;

    /**
     * Starts the payment described by msg; the result comes back to the activity's
     * onActivityResult with the extra "resultCode".
     */
    public static void unifiedH5Pay(final Activity activity, final RequestMsg msg) {
        final Intent data = new Intent();
        data.putExtra("resultCode", paidForTests ? "success" : "notpay");
        final int resultCode = paidForTests ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        // As the SDK's own pay activity would on closing: the starting activity gets the result.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity.isDestroyed()) {
                    Log.w(TAG, "activity gone, result dropped for " + msg.getTokenId());
                    return;
                }
                try {
                    Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onResult.setAccessible(true);
                    onResult.invoke(activity, REQUEST_CODE, resultCode, data);
                } catch (Exception e) {
                    Log.w(TAG, "result not delivered for " + msg.getTokenId(), e);
                }
            }
        });
    }
}
