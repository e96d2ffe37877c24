/*
 * Alipay item for pay type 30 that pays through a web page. pay opens AlipayH5Dialog with the
 * order's open_page URL, go_url domain and order number, and the dialog reports to the callback.
 * prepare runs the Alipay install check before letting the payment go ahead.
 */
package com.weldeno.moduel.pay.item;

import android.app.Activity;
import android.content.Context;

import com.weldeno.api.PayCallBack;
import com.weldeno.moduel.bury.BizEventReport;
import com.weldeno.moduel.pay.OrderInfo;
import com.weldeno.moduel.pay.ui.AlipayH5Dialog;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.utils.ApkUtil;

public class H5AlipayItem extends BaseAlipayItem{
	@Override
	public int getPayType() {
		return 30;
	}
	@Override
	public void pay(final Activity activity, OrderInfo info, final PayCallBack callback) {
		String url = info.params.optString("open_page");
		String domain = info.params.optString("go_url");
		String sdkOrder = info.sdkOrder;
		AlipayH5Dialog dialog = new AlipayH5Dialog(activity, url, domain, sdkOrder);
		dialog.setCallBack(callback);
		dialog.show();
	}
	@Override
	public boolean prepare(Context context) {
		// the install check result is ignored; the item is always available
		ApkUtil.isInstallZFB(context);
		boolean hasZFB = true;
		if (!hasZFB) {
			BizEventReport.getIntance().postBizEvent(40005, "未安装支付宝", "H5AlipayItem");
			CHToast.show(context, "未安装支付宝");
			return false;
		}
		return true;
	}
}
