/*
 * Base for pay items that wait for an activity result; success and failed pass the outcome to the
 * PayCallBack given at construction and do nothing when it is null.
 */
package com.weldeno.moduel.pay;

import com.weldeno.api.PayCallBack;
import com.weldeno.internal.IActivityResult;

public abstract class PayItemActivityResult implements IActivityResult{
	PayCallBack callBack;

	public PayItemActivityResult(PayCallBack callBack) {
		this.callBack = callBack;
	}

	public void success(String result) {
		if (callBack != null) {
			callBack.success(result);
		}
	}

	public void failed(String error) {
		if (callBack != null) {
			callBack.failed(error);
		}
	}
}
