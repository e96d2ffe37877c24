/*
 * Shared base for WeChat payment options: fixed WeChat icon and name, hidden description view and
 * no password. prepare(Context) always returns true, and subclasses supply the pay type and pay
 * flow.
 */
package com.weldeno.moduel.pay.item;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.weldeno.moduel.bury.BizEventReport;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.utils.ApkUtil;

public abstract class WeiXinItem extends BasePayItem {

	@Override
	public int getIconId() {
		return RR.drawable.ch_icon_wechat;
	}
	
	@Override
	public String getPayTypeName() {
		return "微信";
	}

	@Override
	public void updateView(TextView tvDes) {
		tvDes.setVisibility(View.GONE);	
	}
	
	@Override
	public boolean supportPasswd() {
		return false;
	}
	
	@Override
	public boolean prepare(Context context) {
		// 安装检查的结果未使用，始终视为可用
		ApkUtil.isInstallWX(context);
		boolean wxAvail = true;
		if(!wxAvail) {
			BizEventReport.getIntance().postBizEvent(40024, "未安装微信",
					getPayTypeName() + getPayType());
			CHToast.show(context, "未安装微信");
		}
		return wxAvail;
	}
}
