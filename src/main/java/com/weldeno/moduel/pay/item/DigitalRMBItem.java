/*
 * Pays with digital RMB in one of two ways, chosen by the order's is_digitalwallet flag. When the
 * flag is 1, a confirm dialog offers quick pay. Accepting posts the order number to
 * digitalwallet/quickPay through the private pay overload. Otherwise a sign dialog opens the
 * order's apply URL and takes over the callback.
 */
package com.weldeno.moduel.pay.item;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.weldeno.api.PayCallBack;
import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.moduel.bury.BizEventReport;
import com.weldeno.moduel.pay.OrderInfo;
import com.weldeno.moduel.pay.ui.DigitalRMBSignDialog;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHAlertDialog;
import com.weldeno.ui.widget.LoadingDialog;

import org.json.JSONObject;

public class DigitalRMBItem extends BasePayItem {

	@Override
	public void updateView(TextView tvDes) {
		tvDes.setVisibility(View.GONE);
	}
	
	@Override
	public int getIconId() {
		// The icon is looked up by resource name.
		return RR.drawable.get("ch_icon_digital_rmb");
	}

	@Override
	public String getPayTypeName() {
		return "数字人民币";
	}

	@Override
	public int getPayType() {
		return 36;
	}
	
	@Override
	public boolean supportPasswd() {
		return false;
	}

	@Override
	public void pay(final Activity activity, final OrderInfo info, final PayCallBack callback) {
		int signed = info.params.optInt("is_digitalwallet");
		String url = info.params.optString("digital_apply_url");
		final String sdkOrder = info.sdkOrder;
		// Any value other than 1 goes to the sign dialog.
		if (signed == 1) {
			final CHAlertDialog tipDialog = new CHAlertDialog(activity);
			tipDialog.show();
			tipDialog.setContent("您已开通快捷支付！是否使用数字人民币完成支付？");
			tipDialog.setCancelButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tipDialog.dismiss();
					// Cancelling is reported to the caller as a failure.
					callback.failed("取消支付");
				}
			});
			tipDialog.setOkButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tipDialog.dismiss();
					pay(activity, sdkOrder, callback);
				}
			});
		} else {
			DigitalRMBSignDialog dialog = new DigitalRMBSignDialog(activity, url);
			dialog.setParams(sdkOrder, info.params);
			dialog.setCallBack(callback);
			dialog.show();
		}
	}
	
	/**
	 * The response body is not read: any success reports the order number itself. A failure also
	 * sends report event 40004.
	 */
	private void pay(Activity activity, final String order, final PayCallBack callback) {
		LoadingDialog.start(activity);
		Params params = new Params();
		params.setPayUrl("digitalwallet/quickPay");
		params.setTokenID();
		params.setServerId();
		params.setDeviceNo();
		params.setLocalId();
		params.setSourceInfo(true, false);
		params.setGameInfo();
		params.setKV("sdk_orderno", order);
		HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
			@Override
			public void success(JSONObject data) {
				LoadingDialog.stop();
				callback.success(order);
			}
			@Override
			public void failed(int code, String error) {
				LoadingDialog.stop();
				callback.failed(error);
				BizEventReport.getIntance().postBizEvent(40004, "数字人民币支付失败", error);
			}
		});
	}
}
