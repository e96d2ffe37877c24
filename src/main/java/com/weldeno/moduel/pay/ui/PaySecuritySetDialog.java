/*
 * A six-digit numeric keypad dialog for pay passwords, with three modes: first entry, confirmation
 * and verification. Key taps record digits by position and fill matching dots. The sixth digit
 * triggers verify, which acts by mode. First entry hands the PIN back. Confirmation compares it
 * with the first entry and then saves it through PayRequestApi. Verification returns it to the
 * caller unchecked. setPayPwd chains a first-entry dialog into a new confirmation dialog and
 * forwards the final success or any cancel to the caller's CallBack.
 */
package com.weldeno.moduel.pay.ui;

import android.app.Activity;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.external.PluginApplication;
import com.weldeno.http.IRequestListener;
import com.weldeno.internal.SdkParams;
import com.weldeno.moduel.pay.PayRequestApi;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;

import org.json.JSONObject;

public class PaySecuritySetDialog extends BaseAlertDialog {
    private TextView tvRetry;
    private TextView tvTitle;

    /**
     * imgArray holds the six dots by position. recordArray maps position to digit, so its size is
     * the number of digits entered and also the next free position. numArray keeps the ten keys by
     * digit.
     */
    private SparseArray<ImageView> imgArray;
    private SparseIntArray recordArray;
    private SparseArray<View> numArray;

    private static final int TYPE_SET_PAY_PWD_FIRST = 0;
    private static final int TYPE_SET_PAY_PWD_TWICE = 1;
    private static final int TYPE_VERIFY_PAY_PWD = 2;
    private int type;
    /**
     * Drawable for a filled dot; setting resource 0 empties a dot.
     */
    private int resId;

    private CallBack callBack;
    private String lastSetPwd;//第一次设置的密码

    public PaySecuritySetDialog(Activity activity, int type) {
        super(activity);
        setDialogWidth(SdkParams.getInstance().isLandscape() ? 480 : 320);
        this.type = type;
        imgArray = new SparseArray<>(6);
        recordArray = new SparseIntArray(6);
        numArray = new SparseArray<>(10);
        resId = RR.drawable.ch_shape_pay_security_black_dot;
    }

    public void setLastSetPwd(String lastSetPwd) {
        this.lastSetPwd = lastSetPwd;
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    @Override
    public int getLayoutId() {
        return RR.layout.ch_dialog_pay_security_set;
    }

    /**
     * Resolves view ids by name in the plugin package's resources, for the numbered dots and keys
     * whose names come from a loop index. The cast is unchecked, so the caller's target type must
     * match the view.
     */
    protected <T extends View> T getView(String name) {
        int resId = PluginApplication.getContext().getResources().getIdentifier(name, "id", "com.weldeno.plugin");
        return (T) findViewById(resId);
    }

    @Override
    public void initDialog() {
        tvRetry = (TextView) findViewById(RR.id.ch_dialoog_pay_security_set_retry);
        tvTitle = (TextView) findViewById(RR.id.ch_dialoog_pay_security_set_title);
        for (int i = 0; i < 6; i++) {
            ImageView imageView = getView("ch_dialoog_pay_security_set_dot_" + i);
            imgArray.put(i, imageView);
        }
        for (int i = 0; i < 10; i++) {
            final int selectNum = i;
            View view = getView("ch_dialoog_pay_security_set_num_" + selectNum);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected(selectNum);
                }
            });
            numArray.put(selectNum, view);
        }
        findViewById(RR.id.ch_dialoog_pay_security_set_num_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                del();
            }
        });
        findViewById(RR.id.ch_dialoog_pay_security_set_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callBack != null) {
                    callBack.cancel();
                }
            }
        });
    }

    /**
     * Removes the highest position, so positions stay 0..n-1 and size stays the next free index.
     * It also hides the retry button, so after a failed save, removing digits means typing them in
     * again.
     */
    private void del() {
        resetRetry();
        int length = recordArray.size();
        if (length <= 0) {
            return;
        }
        recordArray.delete(length - 1);
        imgArray.get(length - 1).setImageResource(0);
    }

    /**
     * The digit is stored at position size. Entering the sixth digit (size was 5) fires verify.
     * Taps after six digits are ignored and do not verify again.
     */
    private void selected(int num) {
        int length = recordArray.size();
        if (length < 6) {
            recordArray.put(length, num);
            imgArray.get(length).setImageResource(resId);
        }
        if (length == 5) {
            verify();
        }
    }

    private void verify() {
        StringBuilder sb = new StringBuilder();
        // Joins the digits in position order; taps 1,2,3,4,5,6 give "123456".
        for (int i = 0; i < 6; i++) {
            sb.append(recordArray.get(i));
        }
        String pwd = sb.toString();
        if (type == TYPE_SET_PAY_PWD_FIRST) {
            dismiss();
            if (callBack != null) {
                callBack.success(pwd);
            }
        } else if (type == TYPE_SET_PAY_PWD_TWICE) {
            // A mismatch, or a null lastSetPwd, clears all dots and keeps the dialog open for
            // another try.
            if (!pwd.equals(lastSetPwd)) {
                CHToast.show(activity, "请输入相同的支付密码");
                clear();
            } else {
                savePwd(pwd);
            }
        } else {
            verifyPwd(pwd);
        }
    }

    /**
     * 清除已经记录的密码
     */
    private void clear() {
        recordArray.clear();
        for (int i = 0; i < 6; i++) {
            ImageView img = imgArray.get(i);
            img.setImageResource(0);
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * The PIN is not checked here; it is passed to the caller, which decides what it is worth.
     */
    private void verifyPwd(final String pwd) {
        dismiss();
        if (callBack != null) {
            callBack.success(pwd);
        }
    }

    /**
     * A loading indicator covers the request. Success closes the dialog and returns the PIN.
     * Failure keeps the six digits and shows a retry button.
     */
    private void savePwd(final String pwd) {
        LoadingDialog.start(activity);
        PayRequestApi.setPayPasswd(getContext(), pwd, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject info) {
                LoadingDialog.stop();
                dismiss();
                CHToast.show(getContext(), "支付密码设置成功");
                if (callBack != null) {
                    callBack.success(pwd);
                }
            }

            @Override
            public void failed(int code, String msg) {
                LoadingDialog.stop();
                CHToast.show(getContext(), msg);
                setRetry();
            }
        });
    }

    /**
     * 显示点击提交的按钮
     */
    private void setRetry() {
        // Retry hides itself and runs verify again on the same stored digits, which compares them
        // and saves again.
        tvRetry.setText("提交");
        tvRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetRetry();
                verify();
            }
        });
    }

    private void resetRetry() {
        tvRetry.setText("");
        tvRetry.setOnClickListener(null);
    }

    public static void verifyPayPwd(Activity activity, CallBack callBack) {
        setPayPwd(activity, callBack, TYPE_VERIFY_PAY_PWD);
    }

    /**
     * Each step is a separate dialog. In first-entry mode, success opens a confirmation dialog
     * carrying the first PIN, so the caller's success fires once, after the save. A cancel from
     * either dialog reaches the caller. setTitle writes to tvTitle, which initDialog assigns, so
     * it runs after show() rather than before.
     */
    private static PaySecuritySetDialog setPayPwd(final Activity activity, final CallBack callBack, final int type) {
        PaySecuritySetDialog dialog = new PaySecuritySetDialog(activity, type);
        dialog.setCallBack(new CallBack() {
            @Override
            public void success(String pwd) {
                if (type == TYPE_SET_PAY_PWD_FIRST) {
                    setPayPwd(activity, callBack, TYPE_SET_PAY_PWD_TWICE).setLastSetPwd(pwd);
                } else {
                    if (callBack != null) {
                        callBack.success(pwd);
                    }
                }
            }

            @Override
            public void cancel() {
                if (callBack != null) {
                    callBack.cancel();
                }
            }
        });
        dialog.show();
        String title;
        if (type == TYPE_SET_PAY_PWD_FIRST) {
            title = "设置支付密码";
        } else if (type == TYPE_SET_PAY_PWD_TWICE) {
            title = "确认支付密码";
        } else {
            title = "支付安全确认";
        }
        dialog.setTitle(title);
        return dialog;
    }

    public interface CallBack {
        void success(String pwd);

        void cancel();
    }
}
