/*
 * WeChat item for pay type 27. It replaces the inherited pay with an H5 dialog built from the
 * order's open_page URL, go_url domain and order number; everything else comes from WeiXinItem.
 */
package com.weldeno.moduel.pay.item;

import android.app.Activity;

import com.weldeno.api.PayCallBack;
import com.weldeno.moduel.pay.OrderInfo;
import com.weldeno.moduel.pay.ui.WeixinH5Dialog;

public class H5WeiXinItem extends WeiXinItem {
	@Override
	public int getPayType() {
		return 27;
	}
	@Override
	public void pay(final Activity activity, OrderInfo info, final PayCallBack callback) {
		String url = info.params.optString("open_page");
		String domain = info.params.optString("go_url");
		String sdkOrder = info.sdkOrder;
		WeixinH5Dialog dialog = new WeixinH5Dialog(activity, url, domain, sdkOrder);
		dialog.setCallBack(callback);
		dialog.show();
	}
}
