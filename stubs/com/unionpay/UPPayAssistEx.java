// Stand-in for the UnionPay payment SDK's UPPayAssistEx (the vendor SDK is not served by any
// registry). It is a billing service that cannot be reached here, so every payment answers "not
// paid": the activity that started it gets an activity result whose extra "pay_result" is "cancel"
// (UnionItem reads it through PayActivity.onActivityResult). Only test code may set paidForTests to
// get "success"; main code never sets it.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;

public class UPPayAssistEx {
    /** Set only by tests: when true, the result is "success" (paid). */
    public static volatile boolean paidForTests = false;

    private static final String TAG = "UPPayAssistEx";
    private static final int REQUEST_CODE = 10;

    /**
     * Starts the payment of order tn in the given mode; the result comes back to the activity's
     * onActivityResult with the extra "pay_result".
     */
    public static void startPay(final Activity activity, String spId, String sysProvider, final String tn, String mode) {
        final Intent data = new Intent();
        data.putExtra("pay_result", paidForTests ? "success" : "cancel");
        final int resultCode = paidForTests ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        // As the SDK's own pay activity would on closing: the starting activity gets the result.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity.isDestroyed()) {
                    Log.w(TAG, "activity gone, result dropped for " + tn);
                    return;
                }
                try {
                    Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onResult.setAccessible(true);
                    onResult.invoke(activity, REQUEST_CODE, resultCode, data);
                } catch (Exception e) {
                    Log.w(TAG, "result not delivered for " + tn, e);
                }
            }
        });
    }
}
