/*
 * Requests an SMS verification code while a loading dialog is shown. onPreExecute opens the
 * dialog, doInBackground makes the blocking request, and onPostExecute closes the dialog before
 * handling the result. For registration, a success must carry non-empty data, which is saved as a
 * game property; without it the success is reported as a failure. Every outcome ends in a toast
 * and, when a listener is set, exactly one success or failed call.
 */
package com.weldeno.moduel.phone;

import android.app.Activity;
import android.text.TextUtils;
import com.weldeno.base.AbstractAsyncTask;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.RequestSyncResult;
import com.weldeno.internal.GameParams;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.LogUtil;

/**
 * Sends an SMS verification code with a loading dialog and toasts the outcome.
 * type 1 is registration, 2 is binding a phone (see PhoneRequestApi.sendSms).
 */
public class SendSmsTask extends AbstractAsyncTask<RequestSyncResult<String>> {
    private static final String TAG = "SendSmsTask";
    private Activity activity;
    private String phone;
    private int type;
    private IRequestListener<String> listener;

    public SendSmsTask(Activity activity, String phone, int type, IRequestListener<String> listener) {
        this.activity = activity;
        this.phone = phone;
        this.type = type;
        this.listener = listener;
    }

    @Override
    public void onPreExecute() {
        LoadingDialog.start(activity);
    }

    @Override
    public RequestSyncResult<String> doInBackground() {
        LogUtil.d(TAG, "doInBackground", type);
        return PhoneRequestApi.sendSms(phone, type);
    }

    @Override
    public void onPostExecute(RequestSyncResult<String> result) {
        LoadingDialog.stop();
        // Success needs a non-null result whose isSuccess() holds; for any type other than 1, data
        // is passed on without being checked.
        if (result != null && result.isSuccess()) {
            if (type == 1) {
                // Registration answers with the new user id, kept for the register call that follows.
                if (TextUtils.isEmpty(result.data)) {
                    onFailed(result.code, "未知错误,接收参数失败(120)");
                    return;
                }
                GameParams.getInstance().saveProperty("phone_register_user_id", result.data);
            }
            CHToast.show(activity, "验证码已发送");
            if (listener != null) {
                listener.success(result.data);
            }
        } else {
            // A null result is reported as code 0 with a null message, which onFailed shows as the
            // bare failure toast.
            int code = result == null ? 0 : result.code;
            String msg = result == null ? null : result.msg;
            onFailed(code, msg);
        }
    }

    private void onFailed(int code, String msg) {
        LogUtil.e(TAG, "send sms failed", code, msg);
        // The server message is appended to the toast when there is one, while the listener always
        // receives the raw code and message.
        CHToast.show(activity, TextUtils.isEmpty(msg) ? "验证码发送失败" : "验证码发送失败：" + msg);
        if (listener != null) {
            listener.failed(code, msg);
        }
    }
}
