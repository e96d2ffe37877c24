/*
 * Decompiled with CFR 0.152.
 */
package com.swiftfintech.pay;

public class MainApplication {
    public static final String PAY_MINI_PROGRAM = "pay.weixin.miniprogram";
}
