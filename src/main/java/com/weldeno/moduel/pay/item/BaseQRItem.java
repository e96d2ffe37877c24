/*
 * Pays by showing a QR dialog built from the order's code URL, amount and order number. The dialog
 * receives the caller's listener and reports the outcome itself.
 */
package com.weldeno.moduel.pay.item;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.weldeno.api.PayCallBack;
import com.weldeno.moduel.pay.OrderInfo;
import com.weldeno.moduel.pay.ui.QRDialog;

public abstract class BaseQRItem extends BasePayItem {

	@Override
	public boolean supportPasswd() {
		return false;
	}

	@Override
	public void updateView(TextView tvDes) {
		tvDes.setVisibility(View.GONE);
	}

	@Override
	public void pay(Activity activity, OrderInfo orderInfo, PayCallBack listener) {
		String qrCode = orderInfo.params.optString("code_url");
		// When the code is missing or empty, no dialog opens and the listener fails at once.
		if (TextUtils.isEmpty(qrCode)) {
			listener.failed("付款码生成失败");
			return;
		}
		String money = orderInfo.params.optString("qr_pay_amt");
		String sdkOrder = orderInfo.sdkOrder;
		QRDialog qrDialog = new QRDialog(activity, getPayType(), getPayTypeName(), qrCode, money, sdkOrder);
		qrDialog.setCallBack(listener);
		qrDialog.show();
	}

}
