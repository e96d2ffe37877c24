/*
 * Balance payment option of type 24 whose balance is read from the shared BalanceLoader; the
 * constructor runs BalanceItem's init() at creation.
 */
package com.weldeno.moduel.pay.item;

import com.weldeno.plugin.RR;

public class SilverItem extends BalanceItem {

	public SilverItem() {
		init();
	}

	@Override
	public int getIconId() {
		return RR.drawable.ch_icon_silver;
	}

	@Override
	public String getPayTypeName() {
		return "绑银";
	}

	@Override
	public int getPayType() {
		return 24;
	}

	@Override
	public int getBalance() {
		return BalanceLoader.getInstance().getSilverBalance();
	}
}
