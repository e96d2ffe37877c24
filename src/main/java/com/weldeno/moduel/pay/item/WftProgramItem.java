/*
 * Pays through the swiftfintech PayPlugin mini-program flow for WeChat. pay() copies token_id,
 * app_id and program_id from the order into a RequestMsg and starts unifiedH5Pay. It then
 * registers a WftProgramActivityResult with SdkLifeCycle to receive the outcome. The handler reads
 * resultCode from the result intent, lowercases and trims it, and calls success only for
 * "success". "notpay" and any other code call failed and post a business event under separate ids.
 * A missing intent, extras or code returns false without touching the callback.
 */
package com.weldeno.moduel.pay.item;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.weldeno.api.PayCallBack;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.moduel.bury.BizEventReport;
import com.weldeno.moduel.pay.OrderInfo;
import com.weldeno.moduel.pay.PayItemActivityResult;
import com.swiftfintech.pay.MainApplication;
import com.swiftfintech.pay.activity.PayPlugin;
import com.swiftfintech.pay.bean.RequestMsg;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 微信小程序
 *
 */
public class WftProgramItem extends WeiXinItem {
	

	@Override
	public int getPayType() {
		return 28;
	}

	@Override
	public boolean dismissBeforePayStart() {
		return true;
	}

	@Override
	public void pay(Activity activity, OrderInfo orderInfo, PayCallBack payCallBack) {
		JSONObject data = orderInfo.params;

		String tokenId = data.optString("token_id");
		String appId = data.optString("app_id");
		String programId = data.optString("program_id");
		RequestMsg msg = new RequestMsg();
		msg.setTokenId(tokenId);
		msg.setAppId(appId);
		msg.setMiniProgramId(programId);
		// These mini-program settings are the same on every request; only the three ids come from
		// the order.
		msg.setMiniProgramType(0);
		msg.setIsBack("0");
		msg.setTradeType(MainApplication.PAY_MINI_PROGRAM);
		msg.setPathVersion("1");
		PayPlugin.unifiedH5Pay(activity, msg);

		// Registered after the plugin starts, with a new handler for each pay call.
		SdkLifeCycle.getInstance().addOnActivityResult(new WftProgramActivityResult(payCallBack));
	}

	class WftProgramActivityResult extends PayItemActivityResult {

		public WftProgramActivityResult(PayCallBack callback) {
			super(callback);
		}

		@Override
		public boolean activityResult(Activity activity, Intent intent,
				int requestCode, int resultCode) {
			return handlePayResult(intent);
		}

		private boolean handlePayResult(Intent intent) {
			if (intent == null) {
				return false;
			}

			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				return false;
			}

			String status = bundle.getString("resultCode");
			if (TextUtils.isEmpty(status)) {
				return false;
			}

			// Normalizing with Locale.ENGLISH makes " SUCCESS " match "success" regardless of the
			// device's locale.
			status = status.toLowerCase(Locale.ENGLISH).trim();

			if ("success".equals(status)) {
				success("支付成功");
			} else if("notpay".equals(status)){
				BizEventReport.getIntance().postBizEvent(40025, "威富通小程序微信支付失败",
						status);
				failed("未完成支付");
			}else {
				failed("未完成支付:" + status);
				BizEventReport.getIntance().postBizEvent(40026, "威富通小程序微信支付失败",
						status);
			}
			// Any non-empty code counts as handled, so true is returned for failures as well as
			// success.
			return true;
		}
		
	}
}
