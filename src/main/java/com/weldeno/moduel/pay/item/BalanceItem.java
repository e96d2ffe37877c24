/*
 * Base for items paid from an in-app balance. Each item registers with the shared BalanceLoader
 * and writes the balance, or a loading or failed note, into the description view passed to
 * updateView. caculatePayCount gives the amount, the game money rate at 10 less any coupon. That
 * count drives the confirm texts, the balance check in prepare and the chPay request. On success
 * the VIP data in the response is saved and the callback gets the order number.
 */
package com.weldeno.moduel.pay.item;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.weldeno.api.PayCallBack;
import com.weldeno.http.IRequestListener;
import com.weldeno.moduel.bury.BizEventReport;
import com.weldeno.moduel.pay.OrderInfo;
import com.weldeno.moduel.pay.OrderNoPay;
import com.weldeno.moduel.pay.PayRequestApi;
import com.weldeno.moduel.vip.VipHelper;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;

import java.math.BigDecimal;

public abstract class BalanceItem extends BasePayItem implements BalanceLoader.GetBalanceListener {

	public abstract int getBalance();
	
	/**
	 * Registers once. BalanceLoader clears its listeners after each notification, so later loads
	 * reach this item only if it registers again.
	 */
	protected void init() {
		BalanceLoader.getInstance().setOnGetBalanceListener(this);
	}

	@Override
	public void getBalanceSuccess() {
		setText(getBalance());
	}

	@Override
	public void getBalanceFailed(String errorMsg) {
		setText("(剩余个数加载失败)");
	}
	
	protected TextView tvDes;
	
	/**
	 * Keeps the view so later balance callbacks can fill it. Before this runs, setText does
	 * nothing because tvDes is null.
	 */
	@Override
	public void updateView(TextView tvDes) {
		this.tvDes = tvDes;
		if (BalanceLoader.getInstance().isLoading()) {
			setText("(剩余个数加载中)");
		} else {
			if (BalanceLoader.getInstance().success()) {
				setText(getBalance());
			} else {
				setText("(剩余个数加载失败)");
			}
		}
	}
	
	protected void setText(int balance) {
		setText("(剩余" + balance + "个)");
	}
	
	protected void setText(String msg) {
		if (tvDes == null) return;
		tvDes.setVisibility(View.VISIBLE);
		tvDes.setText(msg);
	}
	
	@Override
	public boolean supportPasswd() {
		return true;
	}
	
	@Override
	public String getConfirmTextByButton() {
		int realMoney = caculatePayCount();
		return realMoney + "个";
	}
	
	@Override
	public void pay(Activity activity, final OrderInfo info, final PayCallBack callback) {
		int realMoney = caculatePayCount();
		LoadingDialog.start(activity);
		// The first argument is true only for pay type 20.
		PayRequestApi.chPay(getPayType() == 20, info.sdkOrder, realMoney, new IRequestListener<String>() {
			@Override
			public void success(String data) {
				LoadingDialog.stop();
				VipHelper.saveVip(data);
				if (getPayType() == 24) {
					// The prefixed result is not a plain order number, so the order is marked
					// paid here.
					OrderNoPay.getInstance().orderSuccess(info.sdkOrder);
					callback.success("ch_silver:" + info.sdkOrder);
				} else {
					callback.success(info.sdkOrder);
				}
			}
			@Override
			public void failed(int code, String error) {
				LoadingDialog.stop();
				callback.failed(error);
				BizEventReport.getIntance().postBizEvent(40002, getPayTypeName() + "支付失败", error);
			}
		});
	}
	
	@Override
	public String getConfirmTextByDialog() {
		int needPayCount = caculatePayCount();
		String msg;
		if (needPayCount == 0) {
			msg = "抵扣后需要支付" + getPayTypeName() + "个数为0,确认是否支付";
		} else {
			msg = "是否支付" + needPayCount + getPayTypeName();
		}
		return msg;
	}
	
	@Override
	public boolean prepare(Context context) {
		int needPayCount = caculatePayCount();
		if (getBalance() < needPayCount) {
			BizEventReport.getIntance().postBizEvent(40003, "支付失败", getPayTypeName() + "余额不足");
			CHToast.show(context, "余额不足");
			return false;
		}
		return true;
	}
	
	/**
	 * Unlike prepare(Context), this checks the balance against the full count with no coupon
	 * deducted and shows no toast.
	 */
	public boolean prepare() {
		int needPayCount = gameMoneyInfo.getMoneyMultRate(10);
		if (getBalance() < needPayCount) {
			return false;
		}
		return true;
	}

	/**
	 * The coupon amount is multiplied by 0.01 and then by 10, then floored. coupon_amt 150 gives
	 * 15, so a count of 60 becomes 45. coupon_amt 5 gives 0.5, which floors to 0, so nothing is
	 * deducted. With a coupon the result is clamped at zero.
	 */
	private int caculatePayCount() {
		int needPayCount = gameMoneyInfo.getMoneyMultRate(10);
		if (selectedCouponEntry != null) {
			BigDecimal b1 = new BigDecimal(selectedCouponEntry.coupon_amt);
			// Double.toString keeps 0.01 as the exact decimal rather than its binary
			// approximation.
			BigDecimal b2 = new BigDecimal(Double.toString(0.01));
			BigDecimal b3 = new BigDecimal(10);
			double couponCountD = b1.multiply(b2).multiply(b3).doubleValue();
			int couponCount = (int) Math.floor(couponCountD);
			if (couponCount > 0) {
				needPayCount = needPayCount - couponCount;
			}
			if (needPayCount < 0) {
				needPayCount = 0;
			}
		}
		return needPayCount;
	}
}
