/*
 * Shared defaults for the Alipay items: the Alipay icon and name, no password support, and a
 * hidden description view.
 */
package com.weldeno.moduel.pay.item;

import android.view.View;
import android.widget.TextView;

import com.weldeno.plugin.RR;

public abstract class BaseAlipayItem extends BasePayItem {
	
	@Override
	public int getIconId() {
		return RR.drawable.ch_icon_alipay;
	}

	@Override
	public String getPayTypeName() {
		return "支付宝";
	}

	@Override
	public boolean supportPasswd() {
		return false;
	}

	@Override
	public void updateView(TextView tvDes) {
		tvDes.setVisibility(View.GONE);
	}

}
