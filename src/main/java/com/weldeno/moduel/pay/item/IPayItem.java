/*
 * Contract that each payment method implements for the pay flow. It covers identity and icon,
 * description view setup, a prepare check, confirm texts, and pay, which reports through
 * PayCallBack. setGameInfo and setCouponEntry supply the amount and coupon that the texts and pay
 * use.
 */
package com.weldeno.moduel.pay.item;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.weldeno.api.PayCallBack;
import com.weldeno.moduel.pay.CouponEntry;
import com.weldeno.moduel.pay.GameMoneyInfo;
import com.weldeno.moduel.pay.OrderInfo;

public interface IPayItem {
	int getPayType();
	int getIconId();
	String getPayTypeName();
	boolean supportPasswd();
	boolean dismissBeforePayStart();
	void updateView(TextView tvDes);
	boolean prepare(Context context);
	String getConfirmTextByDialog();
	String getConfirmTextByButton();
	void pay(final Activity activity, final OrderInfo info, final PayCallBack callback);
	void setGameInfo(GameMoneyInfo info);
	void setCouponEntry(CouponEntry selectedCouponEntry);
}
