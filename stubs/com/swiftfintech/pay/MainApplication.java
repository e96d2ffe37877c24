// Stand-in for the SwiftPass (WFT) pay SDK, a billing service not served by any registry: it answers "not paid"; only tests may switch it to paid.
package com.swiftfintech.pay;

public class MainApplication {
    public static final String PAY_MINI_PROGRAM = "pay.weixin.miniprogram";
}
