/*
 * Pays an order through the Alipay app SDK. pay reads the signed order string and stores the
 * caller's listener in SdkLifeCycle under the key "AlipayItem". It then runs the blocking payV2
 * call on a new thread. PayResult reduces the raw result map to its status, and a CallBackAction
 * posted through UIHandler hands that status to resultCallback. resultCallback fetches the stored
 * listener again and maps the status to success or failure.
 */
package com.weldeno.moduel.pay.item;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.weldeno.api.PayCallBack;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.UIHandler;
import com.weldeno.moduel.bury.BizEventReport;
import com.weldeno.moduel.pay.OrderInfo;
import com.weldeno.ui.widget.CHPayTipDialog;

import java.util.Map;

public class AlipayItem extends BaseAlipayItem{
	@Override
	public int getPayType() {
		return 2;
	}

	@Override
	public String getPayTypeName() {
		return "支付宝";
	}

	@Override
	public void pay(final Activity activity, OrderInfo orderInfo, PayCallBack listener) {
		final String strOrderInfo = orderInfo.params.optString("order_info");
		// The listener is read back by key in resultCallback rather than captured, so the static
		// callback can reach it without a reference to this item.
		SdkLifeCycle.getInstance().setCallBack("AlipayItem", listener);
		// payV2 blocks until the Alipay flow ends, so it runs off the calling thread.
		new Thread(new Runnable() {
			public void run() {
				PayTask alipay = new PayTask(activity);
				// 调用支付接口，获取支付结果
				Map<String, String> resultMap = alipay.payV2(strOrderInfo, true);
				PayResult payResult = new PayResult(resultMap);
				String resultStatus = payResult.getResultStatus();
				UIHandler.post(new CallBackAction(resultStatus));
			}
		}).start();
	}

	class PayResult {
		private String resultStatus;
		private String memo;
		private String result;
		/**
		 * A null map leaves every field null. Keys other than the three below are ignored.
		 */
		public PayResult(Map<String, String> rawResult) {
			if (rawResult == null) {
				return;
			}
			for (String key : rawResult.keySet()) {
				if (TextUtils.equals(key, "resultStatus")) {
					resultStatus = rawResult.get(key);
				} else if (TextUtils.equals(key, "result")) {
					result = rawResult.get(key);
				} else if (TextUtils.equals(key, "memo")) {
					memo = rawResult.get(key);
				}
			}
		}

		@Override
		public String toString() {
			return "resultStatus={" + resultStatus + "};memo={" + memo
					+ "};result={" + result + "}";
		}
		public String getResultStatus() {
			return resultStatus;
		}
		public String getMemo() {
			return memo;
		}
		public String getResult() {
			return result;
		}
	}
	
	static class CallBackAction implements Runnable {
		private String resultStatus;
		public CallBackAction(String resultStatus) {
			this.resultStatus = resultStatus;
		}
		@Override
		public void run() {
			AlipayItem.resultCallback(resultStatus);
		}
	}
	
	/**
	 * Statuses 9000 and 8000 both go to success, the latter with a pending-confirmation message.
	 * Any other status, including null, fails: for example, 6001 yields a failure message with
	 * "(6001)" appended, report event 40001 and a tip dialog. If no listener is stored, nothing
	 * happens.
	 */
	private static void resultCallback(String result) {
		PayCallBack listener = (PayCallBack) SdkLifeCycle.getInstance().getCallBack("AlipayItem");
        if (listener == null) return;
		if (TextUtils.equals("9000", result)) {
			listener.success("支付宝支付成功");
		} else if (TextUtils.equals("8000", result)) {
			listener.success("支付宝支付结果确认中");
		} else {
			if (!TextUtils.isEmpty(result)) {
				listener.failed("支付宝支付失败(" + result + ")");
			} else {
				listener.failed("支付宝支付失败");
			}
			BizEventReport.getIntance().postBizEvent(40001, "支付宝支付失败", result);
			CHPayTipDialog.showTip();
		}
	}
}
