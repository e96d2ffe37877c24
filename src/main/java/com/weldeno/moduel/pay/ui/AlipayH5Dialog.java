/*
 * Opens a payment URL in whatever external app handles it, then waits for the user to come back
 * and check the result. initDialog launches the URL with ACTION_VIEW and, one second later, swaps
 * the progress indicator for the payment panel. The close button and the views view3 and view5 all
 * run the same server query for the order's state. Only a code of 200 reports success, with the
 * order id, to the callback set through setCallBack; any other code reports failure. The dialog
 * dismisses itself after reporting.
 */
package com.weldeno.moduel.pay.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.weldeno.api.PayCallBack;
import com.weldeno.base.BaseAlertDialog;
import com.weldeno.internal.IGetData;
import com.weldeno.internal.UIHandler;
import com.weldeno.moduel.pay.PayRequestApi;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.LogUtil;

/**
 * 支付宝H5支付界面
 */

public class AlipayH5Dialog extends BaseAlertDialog {
    private static final String TAG = "AlipayH5Dialog";

    private String url;
    private String domain;
    private String sdkOrder;
    private PayCallBack callback;

    private View progressView;
    private View closeBtn;
    private View layoutPay;
    private View paySuccess;
    private View payFail;
    private Boolean payBoolean;


    public AlipayH5Dialog(Activity activity, String url, String domain, String sdkOrder) {
        super(activity);
        this.url = url;
        this.sdkOrder = sdkOrder;
        this.domain = domain;
        LogUtil.d(TAG, "sdkOrder", sdkOrder);
    }

    public void setCallBack(PayCallBack callback) {
        this.callback = callback;
    }

    @Override
    public int getLayoutId() {
        return RR.layout.ch_dialog_h5_alipay_pay;
    }

    /**
     * Dismisses the dialog whether or not a callback was set, so a result is simply dropped if
     * setCallBack was never called.
     */
    private void callBack(boolean state) {
        if (callback != null) {
            if (state) {
                callback.success(sdkOrder);
            } else {
                callback.failed("支付未完成");
            }
        }
        dismiss();
    }

    @Override
    protected void initDialog() {
        progressView = findViewById(RR.id.ch_float_web_dot_progress);
        closeBtn = findViewById(RR.id.ch_dialog_pay_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPayState();
            }
        });

        layoutPay = findViewById(RR.id.get("layout_pay"));

        paySuccess = findViewById(RR.id.get("view3"));
        paySuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPayState();
            }
        });
        payFail = findViewById(RR.id.get("view5"));
        payFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPayState();
            }
        });

        progressView.setVisibility(View.VISIBLE);
        // startActivity throws if no app can handle the URI. The toast reports this, but the
        // dialog stays open so the user can still query the order state.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
            CHToast.show(activity, "打开异常");
        }

        // After 1000 ms the progress indicator is hidden and the payment panel is shown, whether
        // or not the launch succeeded.
        UIHandler.postDelay(new Runnable() {
            @Override
            public void run() {
                progressView.setVisibility(View.GONE);
                layoutPay.setVisibility(View.VISIBLE);
            }
        }, 1000);
    }


    @Override
    public void dismiss() {
        super.dismiss();
        LogUtil.d(TAG, "dismiss");
    }

    /***
     * 获取支付状态
     */
    private void getPayState() {
        // The loading indicator stays up until the server answers and is stopped inside the
        // response callback.
        LoadingDialog.start(activity);
        PayRequestApi.getAilpayH5PayState(sdkOrder, new IGetData<Integer>() {
            @Override
            public void getData(Integer data) {
                LoadingDialog.stop();
                LogUtil.d(TAG, "getPayState", data);
                // Only 200 counts as paid. A 256 and every other code fall through to the same
                // failure report.
                if (data == 200) {
                    callBack(true);
                } else if (data == 256) {
                    callBack(false);
                } else {
                    callBack(false);
                }
            }
        });
    }
}
