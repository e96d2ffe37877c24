/*
 * Pays through the UnionPay plugin with the order's tn value and reads the outcome from an
 * activity result. pay() starts the plugin and registers a UnionActivityResult with SdkLifeCycle,
 * which later calls activityResult. Any exception or error while starting is reported to the
 * callback and as a business event. The result handler checks the intent, its extras and the
 * pay_result status in turn, reporting each missing piece as a distinct failure. It maps success,
 * fail and cancel to the callback.
 */
package com.weldeno.moduel.pay.item;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.weldeno.api.PayCallBack;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.moduel.bury.BizEventReport;
import com.weldeno.moduel.pay.OrderInfo;
import com.weldeno.moduel.pay.PayItemActivityResult;
import com.weldeno.plugin.RR;
import com.weldeno.utils.LogUtil;
import com.unionpay.UPPayAssistEx;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionItem extends BasePayItem {

	@Override
	public int getIconId() {
		return RR.drawable.ch_icon_union;
	}

	@Override
	public String getPayTypeName() {
		return "银联";
	}

	@Override
	public int getPayType() {
		return 22;
	}

	@Override
	public boolean dismissBeforePayStart() {
		return true;
	}

	@Override
	public boolean supportPasswd() {
		return false;
	}

	@Override
	public void updateView(TextView tvDes) {
		tvDes.setVisibility(View.GONE);
	}

	@Override
	public void pay(final Activity activity, OrderInfo orderInfo, final PayCallBack payCallBack) {
		try {
			String tn = orderInfo.params.optString("tn");
			// The handler is registered only if startPay returns without throwing, so a failed
			// start never leaves a pending result handler.
			UPPayAssistEx.startPay(activity, null, null, tn, "00");
					SdkLifeCycle.getInstance().addOnActivityResult(new UnionActivityResult(payCallBack));
		} catch (Exception e) {
			LogUtil.e(e, "UPPayAssistEx");
			payCallBack.failed("支付异常-1001");
			BizEventReport.getIntance().postBizEvent(40015, "银联支付失败", "支付异常-1001");
		} catch (Throwable e) {
			LogUtil.e(e, "UPPayAssistEx");
			payCallBack.failed("支付异常-1002");
			BizEventReport.getIntance().postBizEvent(40016, "银联支付失败", "支付异常-1002");
		}
	}

	class UnionActivityResult extends PayItemActivityResult {

		public UnionActivityResult(PayCallBack callback) {
			super(callback);
		}

		@Override
		public boolean activityResult(Activity activity, Intent intent,
				int requestCode, int resultCode) {
			// requestCode and resultCode are ignored; only the intent's extras decide the outcome.
			return handlePayResult(intent);
		}

		/**
		 * Returns true when a recognized status was handled and false for missing data or an
		 * unknown status; the callback is told of failure in every false case too.
		 */
		private boolean handlePayResult(Intent intent) {
			if (intent == null) {
				failed("支付失败1001");
				BizEventReport.getIntance().postBizEvent(40017, "银联支付失败",
						"支付失败1001");
				return false;
			}

			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				failed("支付失败1002");
				BizEventReport.getIntance().postBizEvent(40018, "银联支付失败",
						"支付失败1002");
				return false;
			}

			String status = bundle.getString("pay_result");
			if (TextUtils.isEmpty(status)) {
				failed("支付失败1003");
				BizEventReport.getIntance().postBizEvent(40019, "银联支付失败",
						"支付失败1003");
				return false;
			}

			// Success is matched ignoring case, while fail and cancel must match exactly, so
			// "FAIL" falls to the unknown-status branch and gets code 1004.
			if ("success".equalsIgnoreCase(status)) {
				boolean success = false;
				String result = "支付成功";
				String dataOrg = bundle.getString("result_data");

				// With result_data present, success depends on verifyResult over its data and
				// sign, and a JSON parse error leaves success false. Without result_data the
				// payment counts as successful.
				if (!TextUtils.isEmpty(dataOrg)) {
					LogUtil.d("union",dataOrg);
					try {
						JSONObject resultJson = new JSONObject(dataOrg);
						String sign = resultJson.optString("sign");
						resultJson.optString("signature");
						String data = resultJson.optString("data");
						success = verifyResult(data, sign);
						result = success ? "支付成功" : "支付失败";
					} catch (JSONException e) {
						LogUtil.e(e, "union");
					}

				} else {
					result = "支付成功！";
					success = true;
				}

				if(success) {
					success(result);
				} else {
					BizEventReport.getIntance().postBizEvent(40020, "银联支付失败",
							"支付失败");
					failed("支付失败");
				}
				return true;
			} else if("fail".equals(status)) {
				failed("支付失败");
				BizEventReport.getIntance().postBizEvent(40021, "银联支付失败",
						"支付失败");
				return true;
			} else if ("cancel".equals(status)) {
				// Cancel is reported through failed() with no business event.
				failed("支付取消");
				return true;
			} else {
				failed("支付失败1004");
				return false;
			}
		}

		/**
		 * 签名校验，目前直接返回通过
		 */
		private boolean verifyResult(String data, String sign64) {
			return true;
		}
	}
}
