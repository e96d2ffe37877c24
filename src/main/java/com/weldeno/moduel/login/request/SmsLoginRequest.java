/*
 * Registers by having the device send an SMS holding a one-time code to a fixed number, then
 * asking the server to register with that same code. The constructor builds the code, the send
 * PendingIntent, the receiver and the handler; login registers the receiver and sends the text.
 * The send-status broadcast and a 10-second timeout race on checkMsgState so only the first
 * decides; success waits 3 seconds, then posts register/msgFastReg. A 302 reply is retried up to
 * twice, and failures go through smsLoginFailed, which unregisters the receiver and drops the
 * handler.
 */
package com.weldeno.moduel.login.request;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;

import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.crash.BuryHelper;
import com.weldeno.moduel.login.LoginResult;
import com.weldeno.utils.CryptionUtil;
import com.weldeno.utils.HostDeviceUtil;
import com.weldeno.utils.LogUtil;

import java.util.List;

/**
 * 短信快速注册登录：发送校验短信，发送成功后向服务端请求注册登录
 */
public class SmsLoginRequest extends BaseLoginRequest {

    private static final String TAG = "SmsLoginRequest";
    /**
     * Private action string shared by the PendingIntent and the IntentFilter so the receiver sees
     * only this request's send status.
     */
    private static final String SEND_MSG_INTENT_ACTION = "send_msg_intent_action";
    /**
     * Timeout posted 10 seconds after sending; removed as soon as a status broadcast arrives.
     */
    private static final int CHECK_MSG_DELAY_CODE = 123;
    /**
     * Posted 3 seconds after a RESULT_OK broadcast; triggers loginRequest.
     */
    private static final int SEND_MSG_SUCCESS_CODE = 124;
    /**
     * Posted 3 seconds after a 302 failure; also triggers loginRequest.
     */
    private static final int SEND_MSG_RETRY_CODE = 125;
    /**
     * Built once per request, so the SMS body and the mt field of the server call carry the same
     * value.
     */
    private String verifyCode;
    private SendSmsReceiver receiver;
    private PendingIntent pendingIntent;
    /**
     * Set by whichever of the broadcast or the timeout decides the send outcome first; later
     * arrivals are ignored.
     */
    private boolean checkMsgState;
    private Handler handler;
    /**
     * Retries after 302 so far; retries stop once it reaches 2.
     */
    private int retryCount;
    /**
     * When set, loginRequest returns without posting, including when reached from delayed success
     * or retry messages.
     */
    private boolean cancel;

    public SmsLoginRequest(ILoginUI loginUI) {
        super(loginUI);
        prepareParams();
    }

    private void prepareParams() {
        verifyCode = getVerifyCode();
        Intent sendMsgIntent = new Intent(SEND_MSG_INTENT_ACTION);
        // FLAG_IMMUTABLE is only applied from API 23, where it exists; FLAG_CANCEL_CURRENT
        // replaces any earlier PendingIntent with the same request code and intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(activity, 10086, sendMsgIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(activity, 10086, sendMsgIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
        }
        receiver = new SendSmsReceiver();
        // The no-argument Handler binds to the current thread's Looper, so the constructor must
        // run on a thread that has one.
        handler = new SendSmsHandler();
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    @Override
    public void login() {
        startProgress();
        // Registered here and only unregistered in destroy, so each login call needs a matching
        // teardown.
        activity.registerReceiver(receiver, new IntentFilter(SEND_MSG_INTENT_ACTION));
        SmsManager smsManager = SmsManager.getDefault();
        // Each part is sent with the same PendingIntent, so a multi-part send can produce several
        // broadcasts; checkMsgState keeps only the first.
        List<String> msgList = smsManager.divideMessage(verifyCode);
        try {
            LogUtil.d(TAG, "sendTextMessage before: hasSmsPermission", HostDeviceUtil.hasSmsPermission(activity));
            for (String msg : msgList) {
                smsManager.sendTextMessage(SdkParams.getInstance().getSmsLoginPhoneNum(),
                        null, msg, pendingIntent, null);
            }
            LogUtil.d(TAG, "sendTextMessage after: hasSmsPermission", HostDeviceUtil.hasSmsPermission(activity));
            handler.sendEmptyMessageDelayed(CHECK_MSG_DELAY_CODE, 10000);
        } catch (Exception e) {
            LogUtil.e(e, TAG);
            BuryHelper.setNormalRegState(TAG + " login exception");
            smsLoginFailed();
        }
    }

    private class SendSmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (!SEND_MSG_INTENT_ACTION.equals(intent.getAction())) {
                return;
            }
            LogUtil.d(TAG, "SendSmsReceiver onReceive: checkMsgState", checkMsgState);
            // The timeout is removed before the guard, so even a late or duplicate broadcast
            // cancels it.
            handler.removeMessages(CHECK_MSG_DELAY_CODE);
            if (checkMsgState) {
                return;
            }
            checkMsgState = true;
            // RESULT_OK means the platform reports the text as sent; any other result code ends
            // the request.
            if (getResultCode() == Activity.RESULT_OK) {
                LogUtil.d(TAG, "SendSmsReceiver onReceive: ok");
                BuryHelper.setNormalRegState(TAG + " Activity.RESULT_OK");
                handler.sendEmptyMessageDelayed(SEND_MSG_SUCCESS_CODE, 3000);
            } else {
                LogUtil.d(TAG, "SendSmsReceiver onReceive: fail");
                BuryHelper.setNormalRegState(TAG + " Activity.RESULT_ERROR");
                smsLoginFailed();
            }
        }
    }

    private class SendSmsHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            LogUtil.d(TAG, "SendSmsHandler handleMessage: checkMsgState msg.what", checkMsgState, msg.what);
            // Reaching the timeout with no broadcast counts as a failed send.
            if (msg.what == CHECK_MSG_DELAY_CODE) {
                if (checkMsgState) {
                    return;
                }
                checkMsgState = true;
                BuryHelper.setNormalRegState(TAG + " CHECK_MSG_DELAY_CODE");
                smsLoginFailed();
            } else if (msg.what == SEND_MSG_SUCCESS_CODE || msg.what == SEND_MSG_RETRY_CODE) {
                loginRequest();
            }
        }
    }

    private void loginRequest() {
        // Checked at send time, so cancelling after a success or retry was scheduled still stops
        // the request.
        if (cancel) {
            return;
        }
        BuryHelper.setNormalRegState(TAG + " loginRequest");
        Params params = new Params();
        params.setPassportUrl("register/msgFastReg");
        params.setPlatformId();
        params.setLocalId();
        params.setLongLatitude();
        params.setDeviceNo();
        params.setSourceInfo(true,false);
        params.setKV("ut", 2);
        params.setKV("mt", verifyCode);
        HttpClient.postGetMap(params, this);
    }

    @Override
    public void failed(int result, String msg) {
        LogUtil.d(TAG, "request result failed:code retryCount", result, retryCount);
        // Example: the first 302 sets retryCount to 1 and reposts in 3 seconds, the second sets it
        // to 2, and a third falls through to failure. With the handler already nulled by destroy,
        // the count still rises but the failure is reported.
        if (result == 302 && retryCount < 2) {
            retryCount++;
            if (handler != null) {
                handler.sendEmptyMessageDelayed(SEND_MSG_RETRY_CODE, 3000);
                return;
            }
        }
        BuryHelper.setNormalRegState(TAG + " failed_" + msg);
        smsLoginFailed(msg);
    }

    @Override
    protected void handleLoginResult(LoginResult result) {
        LogUtil.d(TAG, "handleLoginResult");
        // An existing account gets only the new token; its saved password is kept.
        UserInfo userInfo = getUserInfo(result.userName);
        if (userInfo == null) {
            userInfo = new UserInfo();
            userInfo.userName = result.userName;
            userInfo.passwd = result.passwd;
            userInfo.autoToken = result.autoToken;
            saveUserInfo(userInfo);
        } else {
            userInfo.autoToken = result.autoToken;
            updateUserInfo(userInfo);
        }
    }

    /**
     * unregisterReceiver throws if the receiver is not registered, for example before login or on
     * a second call; that is caught and logged.
     */
    public void destroy() {
        LogUtil.d(TAG, "destroy");
        try {
            if (receiver != null) {
                activity.unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            LogUtil.e(e, TAG, "destroy");
        }
        // Nulling the handler stops failed from scheduling further retries.
        if (handler != null) {
            handler = null;
        }
    }

    /**
     * MD5 of the device number followed by the current time in milliseconds, so each request gets
     * a different code.
     */
    private String getVerifyCode() {
        String deviceNo = SdkParams.getInstance().getDeviceNo();
        return CryptionUtil.encodeMd5(deviceNo + System.currentTimeMillis());
    }

    /**
     * Tears down first, then reports through the base failed with code 0, bypassing the retry
     * check in the override above.
     */
    private void smsLoginFailed(String msg) {
        destroy();
        super.failed(0, msg);
    }

    private void smsLoginFailed() {
        smsLoginFailed("短信注册失败,请使用其他方式注册登");
    }
}
