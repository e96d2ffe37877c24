/*
 * Starts a WeChat payment through the IpaynowPlugin SDK using the order's token_id, and turns the
 * plugin's asynchronous result into exactly one PayCallBack call. pay() builds a ReceivePayResult
 * bound to the caller's callback and sets it on the plugin singleton before calling pay. The
 * receiver maps the response code to a status text and posts business events for codes "01" and
 * "03". It then releases the plugin with onActivityDestroy and calls success only for "00"; every
 * other outcome calls failed and shows the tip dialog. Plugin errors are logged and reported as a
 * plain failure without the dialog.
 */
package com.weldeno.moduel.pay.item;

import android.app.Activity;

import com.weldeno.api.PayCallBack;
import com.weldeno.moduel.bury.BizEventReport;
import com.weldeno.moduel.pay.OrderInfo;
import com.weldeno.ui.widget.CHPayTipDialog;
import com.weldeno.utils.LogUtil;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

public class IpayNowItem extends WeiXinItem {

	@Override
	public int getPayType() {
		// Type 25 is the number createPayItem maps to this class, and one of the five types in the
		// factory's fallback list.
		return 25;
	}

	@Override
	public void pay(Activity activity, OrderInfo orderInfo, PayCallBack payCallBack) {
		// The environment and result receiver are set on the same singleton before pay runs, so
		// the receiver is in place when the result arrives.
		IpaynowPlugin.getInstance().init(activity).setMiniProgramEnv(0)
				.setCallResultReceiver(getReceive(payCallBack)).pay(orderInfo.params.optString("token_id"));
	}

	private ReceivePayResult getReceive(final PayCallBack payCallBack) {
		ReceivePayResult receive = new ReceivePayResult() {
			@Override
			public void onIpaynowTransResult(ResponseParams responseParams) {
				// result stays false unless the code is "00", so a null response, "01", "02", "03"
				// or any unlisted code all end in failed().
				boolean result = false;
				StringBuilder temp = new StringBuilder();
				if (responseParams == null) {
					temp.append("交易状态:失败");
				} else {
					String respCode = responseParams.respCode;
					String errorCode = responseParams.errorCode;
					String respMsg = responseParams.respMsg;
					if (respCode.equals("00")) {
						temp.append("交易状态:成功");
						result = true;
					} else if (respCode.equals("02")) {
						temp.append("交易状态:取消");
					} else if (respCode.equals("01")) {
						temp.append("交易状态:失败");
						temp.append("\n");
						temp.append("错误码:");
						temp.append(errorCode);
						temp.append("原因:" + respMsg);
						BizEventReport.getIntance().postBizEvent(40007, "现在微信支付失败",
								errorCode+respMsg); //添加埋点
					} else if (respCode.equals("03")) {
						temp.append("交易状态:未知");
						temp.append("\n");
						temp.append("错误码:");
						temp.append(errorCode);
						temp.append("原因:" + respMsg);
						BizEventReport.getIntance().postBizEvent(40008, "现在微信支付失败",
								errorCode+respMsg); //添加埋点
					}
				}
				
				// The plugin is released before either callback runs, on every path through this
				// method.
				IpaynowPlugin.getInstance().onActivityDestroy();
				if(result) {
					payCallBack.success(temp.toString());
				} else {
					payCallBack.failed(temp.toString());
					CHPayTipDialog.showTip();
				}
			}

			@Override
			public void onPluginError(Throwable throwable) {
				LogUtil.e(throwable, "onPluginError");
				// Unlike the result path, this path does not release the plugin or show the tip
				// dialog.
				payCallBack.failed("交易状态:失败");
			}
		};
		return receive;
	}

}
