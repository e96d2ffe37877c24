package com.weldeno.moduel.pay;

import com.weldeno.moduel.pay.item.IPayItem;

import java.util.List;

/**
 * Holds one coupon's data, checks whether it fits a pay type, and orders coupons for display. copy
 * makes a per-pay-item version that records whether the coupon's pay_type list allows that item
 * and relabels it when it does not.
 */
public class CouponEntry implements Comparable<CouponEntry> {
    public String name; // 优惠券描述
    public boolean active;
    public String condition; // 描述条件
    public int coupon_amt; // 面值
    public String use_code;
    public String description;
    public String use_type;
    public String time; // 有效时间
    public String use_amt;  // 最小可用额度
    public int currentPayType; // 当前支付
    public boolean payTypeInvalid; // 支付方式无效
    public String reason;
    public List<String> pay_type; // 不为空表示可以这些类型中支付才行

    /**
     * A coupon is usable only when it is active and its pay_type list allows the given type.
     */
    public boolean canUse(int payType) {
        if (!active) {
            return false;
        }

        return supportPay(payType);
    }

    public boolean supportPay(int payType) {
        // A null or empty list allows every pay type.
        if (pay_type == null || pay_type.size() == 0) {
            return true;
        }

        // The type is compared as decimal text, so 2 matches an entry of "2".
        return pay_type.contains(String.valueOf(payType));
    }

    @Override
    public String toString() {
        return "name:" + name + ", active:" + active + ", payType:" + !payTypeInvalid;
    }

    /**
     * @return <0 表示this在前面
     */
    @Override
    public int compareTo(CouponEntry another) {
        // Sorts usable coupons (active and pay type valid) first, inactive ones next, and active
        // coupons with an invalid pay type last; equal use_code or the same group gives 0.
        // Example: inactive this vs active-but-invalid another reaches the last check and returns
        // -1.
        if (use_code.equals(another.use_code)) {
            return 0;
        }

        boolean anotherTrulyActive = another.active && !another.payTypeInvalid; // 可用
        if (anotherTrulyActive) { // 对方可用，则即使该木有用在前面，都排序到另一个后面
            return (active && !payTypeInvalid) ? 0 : 1;
        }

        boolean thisTrulyActive = active && !payTypeInvalid;
        if (thisTrulyActive) { // 对方木有用，且我可用， 则直接前面
            return -1;
        } else {
            // 胜负未能立马分出
            if (active && payTypeInvalid) {
                return (another.active && another.payTypeInvalid) ? 0 : 1;
            }

            if (another.active && another.payTypeInvalid) {
                return -1;
            }
        }

        return 0;
    }

    /**
     * Builds a coupon for one pay item: payTypeInvalid is recomputed from that item's type, and an
     * active coupon the item cannot use is renamed to the item's type name plus "支付不可用". The
     * pay_type list is shared with the source, not copied.
     */
    public static CouponEntry copy(CouponEntry srcEntry, IPayItem payItem) {
        CouponEntry entry = new CouponEntry();
        entry.use_code = srcEntry.use_code;
        entry.description = srcEntry.description;
        entry.condition = srcEntry.condition;
        entry.use_type = srcEntry.use_type;
        entry.time = srcEntry.time;
        entry.use_amt = srcEntry.use_amt;
        entry.payTypeInvalid = !srcEntry.supportPay(payItem.getPayType());
        entry.active = srcEntry.active;
        entry.reason = srcEntry.reason;
        String tmpName = payItem.getPayTypeName() + "支付不可用";
        entry.name = entry.active && entry.payTypeInvalid ? tmpName : srcEntry.name;
        entry.coupon_amt = srcEntry.coupon_amt;
        entry.pay_type = srcEntry.pay_type;
        entry.currentPayType = payItem.getPayType();

        return entry;
    }
}
