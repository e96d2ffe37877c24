package com.weldeno.moduel.pay;

/**
 * Integer codes for pay types and pay-password error codes, used as plain constants.
 */
public class PayConsts {

    public static final int PAY_TYPE_WECHAT_QR = 41; // 支付类型,微信扫码支付类型
    public static final int PAY_TYPE_ALIPAY_QR = 42; // 支付类型, 支付宝扫码支付

    public static final int PAY_TYPE_WECHAT_H5 = 27;//微信h5支付
    public static final int PAY_TYPE_ALIPAY_H5 = 30;//支付宝h5支付

    public static final int PAY_TYPE_ALIPAY_HUABEI = 35;// 花呗
    public static final int PAY_TYPE_DIGITAL_RMB = 36;// 数字人民币


    public static final int PAY_TYPE_ALIPAY = 2;
    public static final int PAY_TYPE_UNION = 22;
    public static final int PAY_TYPE_CHB = 20;
    public static final int PAY_TYPE_SILVER = 24;
    public static final int PAY_TYPE_WECHAT_IPAY = 25;  // 微信ipay支付
    public static final int PAY_TYPE_WECHAT_WFT_PROGRAM = 28; // 微信wft小程序支付
    public static final int PAY_TYPE_WECHAT_IPAY_PROGRAM = 29; // 微信ipay小程序支付


    public static final String UNION_MODE = "00";

    //充值密码错误
    public static final int PAY_ERROR_CODE_PWD_ERROR = 413; // 密码错误
    /**
     * 412, 413 and 414 are the pay-password errors: a password is required, the password is wrong,
     * and the account is locked.
     */
    public static final int PAY_ERROR_CODE_LOCKED =  414; // 被锁定,请于xxxx-xx-xx xx:xx:xx重试
    public static final int PAY_ERROR_CODE_INPUT_PWD = 412; // 请输入支付密码
}
