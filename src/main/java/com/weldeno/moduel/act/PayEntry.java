/*
 * Pay option data. getMoneyMultRate scales the float amount by an integer rate in decimal
 * arithmetic.
 */
package com.weldeno.moduel.act;

import java.math.BigDecimal;

public class PayEntry {

    public float money;
    public int type;
    public String moneyDes;
    public String rewardId;
    public String paySort;
    public String msgId;

    /**
     * 钱乘以一个比率，int 返回
     */
    public int getMoneyMultRate(int rate) {
        // Converting through the float's decimal text lets 19.99 times 100 give exactly 1999.
        // intValue then truncates any remaining fraction toward zero.
        BigDecimal b1 = new BigDecimal(String.valueOf(this.money));
        BigDecimal b2 = new BigDecimal(rate);
        BigDecimal bigDecimal = b1.multiply(b2);

        return bigDecimal.intValue();
    }
}
