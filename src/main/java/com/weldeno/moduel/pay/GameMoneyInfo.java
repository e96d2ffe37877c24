/*
 * Carries a payment's money amount, game-currency amount and name, notify URL and game order data,
 * and converts the money into an integer amount at a given rate.
 */
package com.weldeno.moduel.pay;

import java.io.Serializable;
import java.math.BigDecimal;

public class GameMoneyInfo implements Serializable{
    public float money; // 充值总金额
    public int gameMoney;  // 游戏货币
    public String gameMoneyName;
    public String notifyUrl;
    public String gameOrderNo; // 游戏方订单号
    public String gamePayExtra; // 游戏方扩展透传字段
    
    @Override
    public String toString() {
        return "gameOrderNo:" + gameOrderNo + ",money:" + money + ",gameMoney:" + gameMoney + ", gameMoneyName:" + gameMoneyName +", notifyUrl:" + notifyUrl;
    }
    public int getMoneyMultRate(int rate) {
        // String.valueOf gives BigDecimal the float's short decimal form, so 6.0f at rate 100
        // gives 600; intValue drops any fraction, so a money of 1.005 at rate 100 gives 100.
        BigDecimal moneyDecimal = new BigDecimal(String.valueOf(money));
        BigDecimal rateDecimal = new BigDecimal(rate);
        return moneyDecimal.multiply(rateDecimal).intValue();
    }
}
