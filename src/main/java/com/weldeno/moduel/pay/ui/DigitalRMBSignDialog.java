/*
 * Runs a two-step digital RMB wallet signing dialog and, if the user agrees afterwards, pays the
 * stored order. Step one shows identity fields filled from setParams and posts them to quickApply.
 * A successful apply stores mer_msg_tran_no and switches to a second layout that asks for a code.
 * quickSign then sends that code with the stored number. After a successful sign the dialog closes
 * and a prompt offers quickPay for the stored order, with every outcome reported through the
 * PayCallBack set by setCallBack.
 */
package com.weldeno.moduel.pay.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.weldeno.api.PayCallBack;
import com.weldeno.base.BaseAlertDialog;
import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.plugin.RR;
import com.weldeno.ui.act.WebActivity;
import com.weldeno.ui.widget.CHAlertDialog;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.LogUtil;

import org.json.JSONObject;

public class DigitalRMBSignDialog extends BaseAlertDialog {
    private static final String TAG = "AlipayH5Dialog";

    Button btnOk;
    Button btnCancel;

    View layout1;
    View layout2;
    View viewBack;

    EditText editTextName;
    EditText editTextCode;
    EditText editTextType;
    EditText editTextPhone;
    EditText editTextPhoneCode;

    /**
     * Set only by a successful apply response and sent back by the sign request, so it is null
     * until step one has succeeded.
     */
    String mer_msg_tran_no;

    /**
     * Values that initDialog copies into the step-one inputs; setParams fixes the card type, and
     * the identity JSON supplies the rest.
     */
    String displayName;
    String displayCardNumber;
    String displayCardType;
    String displayPhoneNumber;

    private String sdkOrder;
    private PayCallBack callback;
    /**
     * Page opened when the wallet-not-found prompt is accepted; an empty value makes showDialog
     * fall back to a built-in address.
     */
    String digitalRmbUrl = "";

    public DigitalRMBSignDialog(Activity act, String url) {
        super(act);
        digitalRmbUrl = url;
    }

    /**
     * identity_info is a JSON string nested inside data and is parsed separately; if it is missing
     * or unparsable, only the card type gets a value. data must be non-null, and this must run
     * before initDialog for the values to reach the inputs.
     */
    public void setParams(String order, JSONObject data) {
        sdkOrder = order;
        displayCardType = "身份证";
        String identify = data.optString("identity_info");
        if (!TextUtils.isEmpty(identify)) {
            try {
                JSONObject object = new JSONObject(identify);
                displayName = object.optString("real_name");
                displayCardNumber = object.optString("id_card");
                displayPhoneNumber = object.optString("mobile");
            } catch (Exception e) {
                // 忽略异常
            }
        }
    }

    public void setCallBack(PayCallBack callback) {
        this.callback = callback;
    }

    @Override
    public int getLayoutId() {
        return RR.layout.get("ch_dialog_digital_rmb_pay");
    }

    /**
     * Fires the callback, if one is set, then closes the dialog only if it is still showing, so a
     * call after post2 has already dismissed it only fires the callback.
     */
    private void callBack(boolean isSuccess) {
        if (callback != null) {
            if (isSuccess) {
                callback.success(sdkOrder);
            } else {
                callback.failed("支付未完成");
            }
        }
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    protected void initDialog() {
        layout1 = findViewById(RR.id.get("layout1"));
        layout2 = findViewById(RR.id.get("layout2"));
        viewBack = findViewById(RR.id.get("viewBack"));
        // Going back clears the typed code so an old code is not sent after a fresh apply, and
        // hides the back control again.
        viewBack.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View view) {
                layout1.setVisibility(View.VISIBLE);
                layout2.setVisibility(View.GONE);
                editTextPhoneCode.setText("");
                viewBack.setVisibility(View.GONE);
            }
        });

        editTextName = (EditText) findViewById(RR.id.get("edit_name"));
        editTextCode = (EditText) findViewById(RR.id.get("edit_cart_number"));
        editTextType = (EditText) findViewById(RR.id.get("edit_card_type"));
        editTextPhone = (EditText) findViewById(RR.id.get("edit_phone"));
        editTextPhoneCode = (EditText) findViewById(RR.id.get("edit_code"));

        // Each input is overwritten only by a non-empty value, so the layout's own text stays when
        // identity data was absent.
        if (!TextUtils.isEmpty(displayName)) {
            editTextName.setText(displayName);
        }
        if (!TextUtils.isEmpty(displayCardNumber)) {
            editTextCode.setText(displayCardNumber);
        }
        if (!TextUtils.isEmpty(displayCardType)) {
            editTextType.setText(displayCardType);
        }
        if (!TextUtils.isEmpty(displayPhoneNumber)) {
            editTextPhone.setText(displayPhoneNumber);
        }

        btnOk = (Button) findViewById(RR.id.get("ch_dialog_auth_ok"));
        btnOk.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View view) {
                // The visible layout decides the step: layout1 visible means the identity form,
                // otherwise the code form.
                if (layout1.getVisibility() == View.VISIBLE) {
                    String name = editTextName.getText().toString().trim();
                    String code = editTextCode.getText().toString().trim();
                    String type = editTextType.getText().toString().trim();
                    String phone = editTextPhone.getText().toString().trim();

                    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(code) || TextUtils.isEmpty(type) || TextUtils.isEmpty(phone)) {
                        CHToast.show(getContext(), "输入不能为空");
                        return;
                    }

                    post(name, code, type, phone);
                } else {
                    String code = editTextPhoneCode.getText().toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        CHToast.show(getContext(), "输入不能为空");
                        return;
                    }
                    // The phone is read again from the step-one input, which keeps its text while
                    // hidden, so an edit made there before going back changes the number sent with
                    // the code.
                    String phone = editTextPhone.getText().toString().trim();

                    post2(phone, code);
                }
            }
        });
        btnCancel = (Button) findViewById(RR.id.get("ch_dialog_auth_cancel"));
        // Cancel works in either step and reports failure before closing the dialog.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack(false);
            }
        });
    }

    /**
     * Apply request: Params supplies the shared session and device fields, and this method adds
     * phone, certificate number and name.
     */
    private void post(String name, String code, String type, String phone) {
        LoadingDialog.start(activity);

        Params params = new Params();
        params.setPayUrl("digitalwallet/quickApply");
        params.setTokenID();
        params.setServerId();
        params.setDeviceNo();

        params.setLocalId();
        params.setSourceInfo(true, false);
        params.setGameInfo();

        params.setKV("mobile_no", phone);
        params.setKV("cert_no", code);
        params.setKV("cus_name", name);

        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                LoadingDialog.stop();
                CHToast.show(activity, "提交成功");
                // A null body still advances to step two, leaving mer_msg_tran_no unchanged.
                if (data != null) {
                    data.optString("bank_serial_no");
                    mer_msg_tran_no = data.optString("mer_msg_tran_no");
                }
                layout2.setVisibility(View.VISIBLE);
                viewBack.setVisibility(View.VISIBLE);
                layout1.setVisibility(View.GONE);
            }

            @Override
            public void failed(int code, String info) {
                LoadingDialog.stop();
                // Failure code 455 opens the prompt offering to apply for a wallet; any other
                // failure shows the server message and keeps step one open.
                if (code == 455) {
                    showDialog();
                } else {
                    CHToast.show(activity, info);
                }
            }
        });
    }

    /**
     * Accepting closes only the prompt and opens the web page; the signing dialog stays open and
     * no callback fires. The prompt is shown before its content and buttons are set.
     */
    private void showDialog() {
        final CHAlertDialog tipDialog = new CHAlertDialog(activity);
        tipDialog.show();
        tipDialog.setContent("未查询到您的数字人民币钱包，是否前往申请？");
        tipDialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });
        tipDialog.setOkButton("申请", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();

                if (TextUtils.isEmpty(digitalRmbUrl)) {
                    WebActivity.lauch(activity, "https://crsp.bankcomm.com/services/bdapm/resources/bdapm-ifsp/index.html#/mobileForm?productId=NVZZZXVBTL");
                } else {
                    WebActivity.lauch(activity, digitalRmbUrl);
                }
            }
        });
    }

    /**
     * Sign request that pairs the typed code with the transaction number stored by the apply step.
     */
    private void post2(String phone, String code) {
        LoadingDialog.start(activity);

        Params params = new Params();
        params.setPayUrl("digitalwallet/quickSign");
        params.setTokenID();
        params.setServerId();
        params.setDeviceNo();

        params.setLocalId();
        params.setSourceInfo(true, false);
        params.setGameInfo();

        params.setKV("mobile_no", phone);
        params.setKV("mer_msg_tran_no", mer_msg_tran_no);
        params.setKV("sign_msg_text", code);

        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                LoadingDialog.stop();

                // The signing dialog is closed before the follow-up prompt, so the later
                // callBack(false) finds it hidden and only fires the callback.
                dismiss();

                final CHAlertDialog tipDialog = new CHAlertDialog(activity);
                tipDialog.show();
                tipDialog.setContent("申请成功！是否继续使用数字人民币完成支付？");
                tipDialog.setCancelButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipDialog.dismiss();
                        callBack(false);
                    }
                });
                tipDialog.setOkButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipDialog.dismiss();
                        // Payment uses this dialog's own order and callback fields.
                        pay(activity, sdkOrder, callback);
                    }
                });
            }

            @Override
            public void failed(int code, String info) {
                LoadingDialog.stop();
                // A failed sign keeps step two open so the code can be typed again.
                CHToast.show(activity, info);
            }
        });
    }

    /**
     * Pays the stored SDK order. This method calls the passed callback only when it is non-null,
     * and does not dismiss anything.
     */
    private void pay(Activity activity, final String sdkOrder, final PayCallBack callback) {

        LoadingDialog.start(activity);

        Params params = new Params();
        params.setPayUrl("digitalwallet/quickPay");
        params.setTokenID();
        params.setServerId();
        params.setDeviceNo();

        params.setLocalId();
        params.setSourceInfo(true, false);
        params.setGameInfo();

        // Only the order number is added here; identity data and the code are not sent again.
        params.setKV("sdk_orderno", sdkOrder);

        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                LoadingDialog.stop();
                if (callback != null) {
                    callback.success(sdkOrder);
                }
            }

            @Override
            public void failed(int code, String info) {
                LoadingDialog.stop();
                if (callback != null) {
                    callback.failed(info);
                }
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        LogUtil.d(TAG, "dismiss");
    }

}
