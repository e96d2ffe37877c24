/*
 * Collects a four-character SMS code for a phone number and submits it as a phone login or
 * registration. Typing into one EditText with a hidden cursor is mirrored into four TextView
 * boxes, and reaching four characters hides the keyboard and starts the request. A countdown that
 * updates once a second gates the resend button; it is based on the last SMS send time held in
 * SdkParams, and a successful resend updates that time and restarts the countdown. Results come
 * back through the ILoginUI callbacks, which close both this dialog and the parent LoginDialog on
 * success.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.http.IRequestListener;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.SdkParams;
import com.weldeno.moduel.login.request.ILoginUI;
import com.weldeno.moduel.login.request.PhoneGuestRegRequest;
import com.weldeno.moduel.login.request.PhoneRegRequest;
import com.weldeno.moduel.phone.SendSmsTask;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.utils.DeviceUtil;
import com.weldeno.utils.DuplicateClickListener;

public class LoginCodeDialog extends BaseAlertDialog implements ILoginUI {

    /**
     * Whether the code was already sent when the dialog opened; it only chooses the first sent or
     * not-sent description text.
     */
    boolean send;

    TextView tvPhoneDes;

    String phone;

    EditText editText;

    TextView[] textViews;

    View viewBack;

    /**
     * Parent login dialog, dismissed together with this one after a successful login.
     */
    LoginDialog loginDialog;

    TextView viewTime;

    TextView viewTimeDes;

    public LoginCodeDialog(Activity activity, LoginDialog loginDialog, String phone, boolean send) {
        super(activity);
        this.phone = phone;
        this.loginDialog = loginDialog;
        this.send = send;
    }

    @Override
    public int getLayoutId() {
        return RR.layout.get("ch_dialog_login_code");
    }

    @Override
    protected void initDialog() {
        viewTime = (TextView)findViewById(RR.id.get("viewTime"));
        viewTimeDes = (TextView)findViewById(RR.id.get("viewTimeDes"));
        viewBack = findViewById(RR.id.get("viewBack"));
        viewBack.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                dismiss();
            }
        });
        tvPhoneDes = (TextView)findViewById(RR.id.get("viewDes"));
        if (send) {
            tvPhoneDes.setText("短信验证码已发送至"+phone);
        } else {
            tvPhoneDes.setText("短信验证码未发送至"+phone);
        }

        textViews = new TextView[4];
        textViews[0] = (TextView)findViewById(RR.id.get("tv_0"));
        textViews[1] = (TextView)findViewById(RR.id.get("tv_1"));
        textViews[2] = (TextView)findViewById(RR.id.get("tv_2"));
        textViews[3] = (TextView)findViewById(RR.id.get("tv_3"));
        editText = (EditText)findViewById(RR.id.get("edit_text_view"));
        // The cursor is hidden because the four TextView boxes, not the EditText, show what was
        // typed.
        editText.setCursorVisible(false);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the whole field and trims it, then cuts anything past four characters, so
                // "123456" is handled as "1234".
                String text = editText.getText().toString().trim();
                if (text.length() > 4) {
                    text = text.substring(0, 4);
                }
                // Submits on every change that leaves exactly four characters, before the boxes
                // are refreshed.
                if (text.length() == 4) {
                    DeviceUtil.hideSoftInput(activity.getApplicationContext(), editText);
                    dopost(text);

                }
                // Fills box i with character i and clears the others, so deleting back to "12"
                // leaves boxes 2 and 3 empty.
                for (int i = 0; i < 4; i++) {
                    if (i < text.length()) {
                        textViews[i].setText(String.valueOf(text.charAt(i)));
                    } else {
                        textViews[i].setText("");
                    }
                }

            }
        });

        updateSmsCount();
    }

    /**
     * Shows the resend countdown from the seconds elapsed since the last SMS send, and posts
     * itself again every second until 60 seconds have passed or the dialog stops showing.
     */
    private void updateSmsCount() {
        // Ends the one-second loop once the dialog is dismissed, so no more updates reach its
        // views.
        if (!isShowing()) {
            return;
        }
        int value = (int) ((System.currentTimeMillis() - SdkParams.getInstance().getLastSmsSendTime()) / 1000);
        // Example: a send 45 seconds ago gives value 45 and shows "15s"; at 60 seconds or more the
        // button becomes the resend action.
        if (value > 59) {
            viewTimeDes.setVisibility(View.GONE);
            viewTime.setText("发送验证码");
            viewTime.setOnClickListener(new DuplicateClickListener() {
                @Override
                public void duplicateClick(View v) {
                    sendMsg();
                }
            });
        } else {
            viewTimeDes.setVisibility(View.VISIBLE);
            viewTime.setText((60 - value) + "s");
            viewTime.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateSmsCount();
                }
            }, 1000);
            // This empty listener replaces any earlier resend listener, so taps do nothing while
            // the countdown runs.
            viewTime.setOnClickListener(new DuplicateClickListener() {
                @Override
                public void duplicateClick(View v) {

                }
            });
        }
    }

    /**
     * Guest mode uses the guest registration request with no dismiss callback; otherwise the phone
     * request gets a callback that closes both dialogs. In both cases this dialog receives the
     * outcome as the ILoginUI.
     */
    private void dopost(final String code) {

        if (SdkParams.getInstance().isGusetModeOpened()) {
            PhoneGuestRegRequest request = new PhoneGuestRegRequest(this);
            request.showProgress();
            request.setUserAndCode(phone, code);
            request.login();
        } else {

            PhoneRegRequest request = new PhoneRegRequest(this);
            request.setDismissCallback(new Runnable() {
                @Override
                public void run() {
                    loginDialog.dismiss();
                    dismiss();
                }
            });
            request.showProgress();
            request.setUserAndCode(phone, code);
            request.login();
        }
    }

    private void sendMsg() {
        SendSmsTask task = new SendSmsTask(activity, phone, 1, new IRequestListener<String>() {
            @Override
            public void success(String data) {
                // Recording the send time before calling updateSmsCount restarts the 60-second
                // countdown from zero.
                SdkParams.getInstance().setSmsSendTime();
                tvPhoneDes.setText("短信验证码已发送至"+phone);
                updateSmsCount();
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
                tvPhoneDes.setText("短信验证码未发送至"+phone);
            }
        });
        task.execute();
    }

    /**
     * Closes the parent dialog and this one, then reports a PHONE login to the SDK lifecycle.
     */
    @Override
    public void loginSuccess() {
        loginDialog.dismiss();
        dismiss();
        SdkLifeCycle.getInstance().onLoginSuccess(activity, BaseLoginDialog.LoginType.PHONE);
    }

    @Override
    public void loginFailed(int code, String msg) {
        // An empty message is not toasted, but the failure is always reported to the lifecycle.
        if (!TextUtils.isEmpty(msg)) {
            CHToast.show(activity, msg);
        }
        SdkLifeCycle.getInstance().onLoginFailed(msg);
    }
}
