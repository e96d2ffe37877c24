/*
 * Collects a phone number and SMS code and submits them to bind the current account. initDialog
 * chooses the wording from payState and wires the widgets. The send view goes to onClick, which
 * validates the number and starts an SMS task. The OK button and the keyboard's done action go to
 * bound, which validates both fields before doPhoneBound sends the request. A successful bind
 * saves is_bound_phone, which PhoneBoundMgr.hasBoundPhone reads, then closes the dialog and
 * notifies PushHelper; the skip view only dismisses.
 */
package com.weldeno.moduel.phone;

import android.app.Activity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.http.IRequestListener;
import com.weldeno.internal.GameParams;
import com.weldeno.moduel.push.control.PushHelper;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.DeviceUtil;
import com.weldeno.utils.NetworkUtils;
import com.weldeno.utils.VerifyFormatUtil;
import com.weldeno.utils.ViewUtil;

/**
 * 手机绑定弹窗
 */
public class PhoneBoundDialog extends BaseAlertDialog implements View.OnClickListener {

    private TextView tvTitle;
    private TextView tvDes;
    private EditText ch_dialog_phone_number;
    private EditText ch_dialog_verification_code;
    /**
     * True after a payment: selects the payment wording and sends "afterpay" instead of
     * "newaccount" as the bind source.
     */
    private boolean payState;
    private TextView tvSendMsg;

    public PhoneBoundDialog(Activity activity, boolean payState) {
        super(activity);
        this.payState = payState;
    }

    @Override
    public int getLayoutId() {
        return RR.layout.ch_dialog_phone_bound;
    }

    @Override
    public void initDialog() {
        tvTitle = (TextView) findViewById(RR.id.ch_dialog_alert_content);
        tvDes = (TextView) findViewById(RR.id.ch_dialog_phone_des);
        if (payState) {
            tvTitle.setText("支付成功");
            tvDes.setText("为确保您的账号安全,请立即绑定手机");
        } else {
            tvTitle.setText("绑定手机");
            tvDes.setText("绑定手机后您的账号更安全");
        }
        tvSendMsg = (TextView) findViewById(RR.id.ch_dialog_sendmsg);
        ch_dialog_phone_number = (EditText) findViewById(RR.id.ch_dialog_phone_number);
        ch_dialog_verification_code = (EditText) findViewById(RR.id.ch_dialog_verification_code);

        tvSendMsg.setOnClickListener(this);
        ch_dialog_verification_code.setOnClickListener(this);
        ch_dialog_verification_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    bound();
                }
                // Returning false leaves the action unconsumed, so the IME's default handling
                // still runs after bound.
                return false;
            }
        });
        findViewById(RR.id.ch_dialog_alert_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bound();
            }
        });

        findViewById(RR.id.ch_dialog_phone_bound_jump).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    /**
     * The checks stop at the first failure with a toast and send nothing: the trimmed number must
     * pass VerifyFormatUtil.isPhoneNum, then the trimmed code must be non-empty. The keyboard is
     * hidden before the request starts.
     */
    private void bound() {
        String phone_number = ch_dialog_phone_number.getText().toString().trim();
        if (!VerifyFormatUtil.isPhoneNum(phone_number)) {
            CHToast.show(activity, "请输入正确的手机号码");
            return;
        }
        String verification_code = ch_dialog_verification_code.getText().toString().trim();
        if (TextUtils.isEmpty(verification_code)) {
            CHToast.show(activity, "请输入验证码");
            return;
        }
        DeviceUtil.hideSoftInput(activity.getApplicationContext(), ch_dialog_verification_code);
        doPhoneBound(verification_code, phone_number);
    }


    /**
     * The code field is also registered here, but only the send view reacts. An empty number is
     * checked before the format, so the user sees the more specific prompt.
     */
    @Override
    public void onClick(View v) {
        if (v == tvSendMsg) {
            String phone_number = ch_dialog_phone_number.getText().toString().trim();
            if (TextUtils.isEmpty(phone_number)) {
                CHToast.show(activity, "请输入手机号码");
                return;
            }
            if (!VerifyFormatUtil.isPhoneNum(phone_number)) {
                CHToast.show(activity, "请输入正确的手机号码");
                return;
            }
            sendMsg(phone_number);
        }
    }

    /**
     * The loading dialog stays up until either callback stops it. On success the flag is saved
     * before dismissing. On failure the dialog stays open with the server's error in the toast, so
     * the user can retry.
     */
    private void doPhoneBound(String authCode, String phone) {
        LoadingDialog.start(activity);
        String value;
        //afterpay,newaccount
        if (payState) {
            value = "afterpay";
        } else {
            value = "newaccount";
        }
        PhoneRequestApi.boundPhone(authCode, phone, value, new IRequestListener<String>() {
            @Override
            public void success(String data) {
                LoadingDialog.stop();
                saveState();
                dismiss();
                CHToast.show(activity, "绑定成功");
                PushHelper.getInstance().onPhoneBound();
            }

            @Override
            public void failed(int code, String error) {
                LoadingDialog.stop();
                CHToast.show(activity, "绑定失败：" + error);
            }
        });
    }

    /**
     * Once set, PhoneBoundMgr.hasBoundPhone returns true and both of its prompt checks return
     * false.
     */
    private void saveState() {
        GameParams.getInstance().saveProperty("is_bound_phone", true);
    }

    /**
     * Nothing is sent without a connection. 2 is the number PhoneRequestApi.sendSms uses for
     * binding. When the task reports back, the send view is click-limited for 5000 ms on success
     * or 3000 ms on failure.
     */
    private void sendMsg(String phoneNum) {
        if (!NetworkUtils.isNetworkConnected(activity) ) {
            CHToast.show(activity, "请检查您当前的网络");
            return;
        }
        SendSmsTask task = new SendSmsTask(activity, phoneNum, 2, new IRequestListener<String>() {
            @Override
            public void success(String result) {
                ViewUtil.setClickLimit(tvSendMsg, 5000, "亲 不要频繁发送哟");
            }

            @Override
            public void failed(int code, String errorMsg) {
                ViewUtil.setClickLimit(tvSendMsg, 3000, "亲 不要频繁发送哟");
            }
        });
        task.execute();
    }
}
