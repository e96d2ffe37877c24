/*
 * Holds the game money info and selected coupon that each pay item receives. It also supplies
 * defaults: no dismiss before pay, always ready in prepare, and a zero-amount confirm text.
 */
package com.weldeno.moduel.pay.item;

import android.content.Context;

import com.weldeno.moduel.pay.CouponEntry;
import com.weldeno.moduel.pay.GameMoneyInfo;
import com.weldeno.moduel.pay.PayProcessManager;

public abstract class BasePayItem implements IPayItem{
	
	GameMoneyInfo gameMoneyInfo;
	CouponEntry selectedCouponEntry;
	
	@Override
	public void setGameInfo(GameMoneyInfo info) {
		gameMoneyInfo = info;
	}

	@Override
	public void setCouponEntry(CouponEntry selectedCouponEntry) {
		this.selectedCouponEntry = selectedCouponEntry;
	}
	
	@Override
	public boolean dismissBeforePayStart() {
		return false;
	}

	@Override
	public boolean prepare(Context context) {
		return true;
	}
	
	@Override
	public String getConfirmTextByDialog() {
		return "抵扣后需要支付金额为0元,确认是否支付?";
	}

	/**
	 * setGameInfo must have run, since the money is read from gameMoneyInfo. A coupon-reduced
	 * value below zero is shown as 0.
	 */
	@Override
	public String getConfirmTextByButton() {
		String submitText;
		if (selectedCouponEntry != null) {
			double value = PayProcessManager.getRealDoubleValue(selectedCouponEntry, gameMoneyInfo.money);
			if (value < 0) value = 0;
			submitText = "¥" + value;
		} else {
			submitText = "¥" + gameMoneyInfo.money;
		}
		return submitText;
	}
	
}
