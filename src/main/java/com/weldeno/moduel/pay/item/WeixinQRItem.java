/*
 * QR-code WeChat option of type 41 that inherits BaseQRItem's flow and supplies only its type,
 * WeChat icon and display name.
 */
package com.weldeno.moduel.pay.item;

import com.weldeno.plugin.RR;

/**
 * 带二维码的微信支付
 *
 */
public class WeixinQRItem extends BaseQRItem {
	
	@Override
	public int getPayType() {
		return 41;
	}

	@Override
	public int getIconId() {
		return RR.drawable.ch_icon_wechat;
	}
	
	@Override
	public String getPayTypeName() {
		return "微信扫码付";
	}

}
