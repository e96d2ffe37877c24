/*
 * Balance item for pay type 20 that reads the CHB balance from BalanceLoader. Its constructor
 * registers with the loader through init.
 */
package com.weldeno.moduel.pay.item;

import com.weldeno.plugin.RR;

public class CHBItem extends BalanceItem {

	public CHBItem() {
		init();
	}

	@Override
	public int getIconId() {
		return RR.drawable.ch_icon_coin;
	}

	@Override
	public String getPayTypeName() {
		return "草花币";
	}

	@Override
	public int getPayType() {
		return 20;
	}

	@Override
	public int getBalance() {
		return BalanceLoader.getInstance().getCHBBalance();
	}

}
