/*
 * QR-code item for Alipay, pay type 42, with the Alipay icon; paying goes through BaseQRItem.
 */
package com.weldeno.moduel.pay.item;

import com.weldeno.plugin.RR;

public class AlipayQRItem extends BaseQRItem{
	@Override
	public int getPayType() {
		return 42;
	}
	@Override
	public int getIconId() {
		return RR.drawable.ch_icon_alipay;
	}
	@Override
	public String getPayTypeName() {
		return "支付宝扫码付";
	}
}
