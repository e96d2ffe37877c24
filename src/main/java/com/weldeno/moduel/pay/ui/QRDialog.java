/*
 * Shows a QR code for one payment order, along with an optional title and amount, and lets the
 * user save a screenshot of the dialog. Both the close button and the done button query the server
 * for the QR payment state. The answer is reported to the PayCallBack, and then the dialog is
 * dismissed. Status 200 counts as success and every other status as failure; statuses other than
 * 200 and 256 also schedule a RetryAction that queries once more a minute later. Screenshot
 * capture runs on a worker thread and hands its result back to the UI thread.
 */
package com.weldeno.moduel.pay.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldeno.api.PayCallBack;
import com.weldeno.base.BaseAlertDialog;
import com.weldeno.base.ExeOperator;
import com.weldeno.external.PluginApplication;
import com.weldeno.internal.IGetData;
import com.weldeno.internal.PermissionHelper;
import com.weldeno.internal.UIHandler;
import com.weldeno.moduel.pay.PayRequestApi;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.HostDeviceUtil;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.PicUtil;
import com.weldeno.utils.SpUtil;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;

/**
 * 扫码支付
 */
public class QRDialog extends BaseAlertDialog {

    private static final String TAG = "WeixinH5Dialog";
    private String qrCode;
    private String title;
    private String money;
    private int payType;
    private PayCallBack callback;
    /**
     * Order id used for every state query and passed to success(); RetryAction gets its own copy,
     * so it can run after the dialog is gone.
     */
    private final String sdkOrder;

    public QRDialog(Activity activity, int payType, String title, String qrCode, String money, String sdkOrder) {
        super(activity);
        this.payType = payType;
        this.title = title;
        this.qrCode = qrCode;
        this.money = money;
        this.sdkOrder = sdkOrder;
    }

    /**
     * Optional; when it is null, callBack() still dismisses the dialog but nobody is told the
     * result.
     */
    public void setCallBack(PayCallBack callback) {
        this.callback = callback;
    }

    @Override
    public int getLayoutId() {
        return RR.layout.get("ch_dialog_qr_pay");
    }


    /**
     * Closing never dismisses directly: it waits for the server answer, and callBack() then
     * dismisses.
     */
    private void onCloseClick() {
        getPayState();
    }

    /**
     * true reports success with sdkOrder; false reports a fixed "not completed" message. The
     * dialog is dismissed in both cases.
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
        // Writes 1 under the key "qr_pay_tip" through SpUtil each time the dialog is built.
        SpUtil.putInt(PluginApplication.getContext(), "qr_pay_tip", 1);
        TextView tvTitle = findViewById(RR.id.get("ch_title"));
        // With an empty title, whatever the layout defines stays in place.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }

        // If encoding fails, the image stays empty and a toast asks the user to retry; the dialog
        // stays open so it can still be closed.
        Bitmap bitmap = createQRCode(qrCode);
        ImageView img = findViewById(RR.id.get("ch_qr_img"));
        if (bitmap != null) {
            img.setImageBitmap(bitmap);
        } else {
            CHToast.show(PluginApplication.getContext(),"付款码生成失败，请重试");
        }

        if (!TextUtils.isEmpty(money)) {
            TextView tvMoney = findViewById(RR.id.get("ch_money"));
            tvMoney.setText(money);
        }

        View closeBtn = findViewById(RR.id.get("ch_dialog_pay_close"));
        closeBtn.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View view) {
                onCloseClick();
            }
        });

        View cropBtn = findViewById(RR.id.get("btn_crop"));
        cropBtn.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View view) {
                cropScreenShot();
            }
        });

        View doneBtn = findViewById(RR.id.get("btn_ok"));
        doneBtn.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View view) {
                getPayState();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        LogUtil.d(TAG, "dismiss");
    }

    /**
     * The loading indicator started here is stopped inside the async result. For example, 200
     * leads to success, 256 to failure, and 500 to failure plus a re-query posted 60 s later.
     */
    private void getPayState() {
        LoadingDialog.start(activity);
        PayRequestApi.getQRPayState(payType,sdkOrder, new IGetData<Integer>() {
            @Override
            public void getData(Integer value) {
                LoadingDialog.stop();
                LogUtil.d(TAG, "getWeixinH5PayState", value);
                if (value == 200) {
                    callBack(true);
                } else if (value == 256) {
                    callBack(false);
                } else {
                    callBack(false);
                    // Started after callBack() has already dismissed the dialog; its result is
                    // only logged and never reaches the callback.
                    new RetryAction(sdkOrder,payType).retry();
                }
            }
        });
    }

    /**
     * Renders a 500x500 pixel QR bitmap. Exceptions and other Throwables such as Errors are both
     * logged, and null is returned so the caller can show the failure toast.
     */
    private Bitmap createQRCode(String contents) {
        try {
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            return barcodeEncoder.encodeBitmap(contents, BarcodeFormat.QR_CODE, 500, 500);
        } catch (Exception e) {
            LogUtil.e(e, TAG);
        } catch (Throwable e) {
            LogUtil.e(TAG,e);
        }

        return null;
    }

    /**
     * Captures the dialog window's decor view off the UI thread, under a file name made of "smf"
     * plus the current millisecond time.
     */
    private void cropScreenShot() {
        LoadingDialog.start(activity);
        ExeOperator.runOnThread(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    Context context = activity.getApplicationContext();
                    final String path = PicUtil.cropPic(context,
                            getWindow().getDecorView()
                            , "smf" + System.currentTimeMillis());
                    saveScreenShot(path);
                }
            }
        });
    }

    /**
     * Switches back to the UI thread because the loading dialog, toast and permission dialog touch
     * views. An empty path means saving failed, and the settings prompt appears only when write
     * permission is missing.
     */
    private void saveScreenShot(final String path) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.stop();
                if (!TextUtils.isEmpty(path)) {
                    CHToast.show(activity, "截图已保存到您的手机相册中");
                } else {
                    if (!HostDeviceUtil.hasSdcardWritePermission(activity)) {
                        PermissionHelper.showSetPermissionDialog(activity);
                    }
                }
            }
        });

    }

    /**
     * Static nested class, so it holds no reference to the dialog, only the order id and pay type.
     */
    static class RetryAction implements Runnable {
        public RetryAction(String sdkOrder,int payType) {
            this.sdkOrder = sdkOrder;
            this.payType = payType;
        }
        String sdkOrder;
        int payType;
        public void retry(){
            // Posts itself to run once after 60 * 1000 = 60000 ms.
            UIHandler.postDelay(this,60 * 1000);
        }
        @Override
        public void run(){
            PayRequestApi.getQRPayState(payType, sdkOrder, new IGetData<Integer>() {
                @Override
                public void getData(Integer integer) {
                    LogUtil.d(TAG, payType, sdkOrder, "getQRPayState retry", integer);
                }
            });
        }
    }
}
