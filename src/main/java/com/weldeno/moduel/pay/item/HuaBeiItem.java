package com.weldeno.moduel.pay.item;

import com.weldeno.plugin.RR;

/**
 * Alipay Huabei instalments: paid like AlipayItem, shown with its own type, icon and name.
 */
public class HuaBeiItem extends AlipayItem {
    @Override
    public int getPayType() {
        return 35;
    }

    @Override
    public int getIconId() {
        return RR.drawable.get("ch_icon_huabei");
    }

    @Override
    public String getPayTypeName() {
        return "花呗分期";
    }
}
