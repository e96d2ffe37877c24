/*
 * Shows a one-time payment tip with a single acknowledge button. showTip is the entry point: it
 * checks a SharedPreferences flag through needTip and the game's configured payment order through
 * hasConfigQRPay. One second later it builds the dialog on whatever game activity is current then.
 * Pressing the button stores the flag, so later calls return early.
 */
package com.weldeno.ui.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.external.PluginApplication;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.UIHandler;
import com.weldeno.moduel.game.GameInfo;
import com.weldeno.moduel.pay.PayConsts;
import com.weldeno.plugin.RR;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.SpUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class CHPayTipDialog extends BaseAlertDialog {
    private TextView tvContent;
    private Button btnOk;

    public CHPayTipDialog(Activity context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return RR.layout.get("ch_dialog_pay_tip_util");
    }

    @Override
    protected void initDialog() {
        tvContent = (TextView) findViewById(RR.id.ch_dialog_alert_content);
        btnOk = (Button) findViewById(RR.id.ch_dialog_alert_ok);
        btnOk.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                dismiss();
            }
        });
    }

    public void setContent(String content) {
        tvContent.setText(content);
    }

    public void setOkButton(String btnName, View.OnClickListener listener) {
        btnOk.setText(btnName);
        if (listener != null) {
            btnOk.setOnClickListener(DuplicateClickListener.create(listener));
        }
    }

    /**
     * The flag reads as 0 when it has never been written, so the tip is due until the button
     * handler stores 1.
     */
    private static boolean needTip() {
        return SpUtil.getInt(PluginApplication.getContext(), "qr_pay_tip", 0) == 0;
    }

    public static void showTip() {
        if (!needTip()) {
            LogUtil.e("qr_pay_tip", "no need show");
            return;
        }
        if (!hasConfigQRPay()) {
            LogUtil.e("qr_pay_tip", "no qr config");
            return;
        }
        LogUtil.d("qr_pay_tip", "show");
        // The activity is fetched inside the delayed task, so the dialog attaches to whichever
        // game activity is current after 1000 ms. If there is none, nothing is shown and the flag
        // stays 0.
        UIHandler.postDelay(new Runnable() {
            @Override
            public void run() {
                Activity activity = SdkLifeCycle.getInstance().getGameActivity();
                if (activity != null) {
                    try {
                        final CHPayTipDialog dialog = new CHPayTipDialog(activity);
                        // The setters use views that initDialog looks up, and here they are called
                        // only after show().
                        dialog.show();
                        dialog.setContent("如果遇到支付失败，可以尝试微信或支付宝扫码付哦！");
                        // This listener replaces the default dismiss handler, so the flag is
                        // written only by this button. Closing the dialog any other way leaves it
                        // at 0, and the tip shows again on the next call.
                        dialog.setOkButton("知道了", new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                SpUtil.putInt(PluginApplication.getContext(), "qr_pay_tip", 1);
                                dialog.dismiss();
                            }
                        });
                    } catch (Exception e) {
                        LogUtil.e(e, new Object[0]);
                    } catch (Throwable throwable) {
                        LogUtil.e(throwable);
                    }
                }
            }
        }, 1000);
    }

    /**
     * Parses paySort as a JSON array of pay type codes and returns true at the first Alipay QR or
     * WeChat QR entry. Missing game info, an empty paySort or malformed JSON all give false.
     * optInt turns non-numeric entries into 0, so they are skipped unless 0 matches a QR type.
     */
    private static boolean hasConfigQRPay() {
        GameInfo info = GameParams.getInstance().getGameInfo();
        if (info != null && !TextUtils.isEmpty(info.paySort)) {
            try {
                JSONArray jsonSort = new JSONArray(info.paySort);
                for (int i = 0; i < jsonSort.length(); i++) {
                    int type = jsonSort.optInt(i);
                    // QR code pay types
                    if (type == PayConsts.PAY_TYPE_ALIPAY_QR) {
                        return true;
                    }
                    if (type == PayConsts.PAY_TYPE_WECHAT_QR) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                LogUtil.e(e, new Object[0]);
            }
        }
        return false;
    }
}
