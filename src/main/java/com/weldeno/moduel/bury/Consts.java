/*
 * Integer codes naming analytics steps: post types, init and login entry points, registration,
 * payment, float menu actions, elapsed-time measurements, push, real-name auth and activity
 * clicks. Most codes are grouped by hundreds, such as 200s for phone registration, 300s for fast
 * registration, 400s for login, 500s for pay, 600s for float, 700s for durations and 900s for
 * activity, with auth at 1000 and above.
 */
package com.weldeno.moduel.bury;

public class Consts {

    /**
     * Post types are the plain ints 0 to 2 with no enum check, so any new type needs an unused
     * value.
     */
    public static final int POST_TYPE_NEW = 0;
    public static final int POST_TYPE_OFFLINE = 1;
    public static final int POST_TYPE_CURRENT = 2;

    /**
     * The channel codes pair up by adding 1: QQ is 120 and its login success 121, Weibo 130 and
     * 131.
     */
    public static final int CODE_KF = 140;
    public static final int CODE_QQ = 120;
    public static final int CODE_QQ_LOGIN_SUCCESS = 121;
    public static final int CODE_WEIBO = 130;
    public static final int CODE_WEIBO_LOGIN_SUCCESS = 131;

    // 游戏初始化流程
    public static final int CODE_CALL_INIT = 101;
    /**
     * Codes 102 to 110 continue the init sequence that starts at 101; each FROM_ name gives the
     * step it follows.
     */
    public static final int CODE_CALL_FAST_REGISTER_FROM_INIT = 102;
    public static final int CODE_CALL_FAST_REGISTER_FROM_PHONE = 103;
    public static final int CODE_CALL_FAST_REGISTER_FROM_LOGIN = 104;
    public static final int CODE_CALL_LOGIN_FROM_INIT = 105;
    public static final int CODE_CALL_LOGIN_FROM_FAST = 106;
    public static final int CODE_CALL_LOGIN_FROM_PHONE = 107;
    public static final int CODE_CALL_LOGIN_FROM_AUTO = 108;
    public static final int CODE_CALL_PHONE_FROM_FAST = 109;
    public static final int CODE_CALL_AUTO_LOGIN = 110;

    // 游戏支付
    public static final int CODE_CALL_PAY = 500;
    public static final int CODE_PAY_CLICK = 501;
    public static final int CODE_PAY_SUCCESS = 502;

    // 用户切换账号
    public static final int CODE_ACCOUNT_SWITCH = 801;

    // 手机注册快速注册
    public static final int CODE_PHONE_SEND_MSG = 200;
    /**
     * Numbering does not follow declaration order: registration success is 201 and the enter-game
     * click is 202.
     */
    public static final int CODE_PHONE_CLICK_ENTER_GAME = 202;      // 点击进入游戏
    public static final int CODE_PHONE_REGISTER_SUCCESS = 201;
    public static final int CODE_PHONE_ENTER_GAME_SUCCESS = 203;

    // 快速注册流程
    public static final int CODE_FAST_CLICK_ENTER_GAME = 300;
    public static final int CODE_FAST_ENTER_GAME_SUCCESS = 301;

    // 登录流程
    public static final int CODE_LOGIN_CLICK_ENTER_GAME = 400;
    public static final int CODE_LOGIN_ENTER_GAME_SUCCESS = 401;

    /**
     * Auto-login success shares the 400 block with the manual login codes.
     */
    public static final int CODE_AUTO_LOGIN_ENTER_GAME_SUCCESS = 402;


     /**
      * The 700 block, 700 to 709, holds elapsed-time codes rather than click codes.
      */
     public static final int CODE_TIME_INIT = 700;   //初始化总时长
     public static final int CODE_TIME_INIT_TO_REGISTER = 701;     //初始化到注册时长
     public static final int CODE_TIME_INI_TO_AUTO_LOGIN = 702;        //初始化到自动登录时长
     public static final int CODE_TIME_INI_TO_LOGIN = 703;     //初始化到登录时长
     public static final int CODE_TIME_AUTO_LOGIN = 704;   //自动登录耗时
     public static final int CODE_TIME_LOGIN = 705;  //登录耗时
     public static final int CODE_TIME_FAST_REGISTER = 706;   //快速注册耗时
     public static final int CODE_TIME_PHONE_REGISTER = 707;   //手机注册耗时
     public static final int CODE_TIME_PAY = 708;   //支付耗时
     public static final int CODE_TIME_LOGIN_PROCESS = 709;     //注册到登录时长




     /**
      * Float menu actions run from 600 to 606.
      */
     public static final int CODE_FLOAT_HOME = 600;
    public static final int CODE_FLOAT_GIFT = 601;
    public static final int CODE_FLOAT_STRATEGY = 602;
    public static final int CODE_FLOAT_HIDE = 603;
    public static final int CODE_FLOAT_SHAKE = 604;
    public static final int CODE_FLOAT_ACT = 605;
    public static final int CODE_FLOAT_SHOW_MENU = 606;

    // 推送节点
    // 点击
    public static final int CODE_PUSH_IMG_CLICK = 150;

    // 实名认证
    public static final int CODE_AUTH_SHOW_DIALOG_FORCE = 1000;
    /**
     * Force and unforce variants alternate: the dialog shows as 1000 or 1001 and succeeds as 1003
     * or 1004, with cancel at 1002 between them.
     */
    public static final int CODE_AUTH_SHOW_DIALOG_UNFORCE = 1001;
    public static final int CODE_AUTH_DIALOG_CANCEL = 1002;
    public static final int CODE_AUTH_SUCCESS_FORCE = 1003;
    public static final int CODE_AUTH_SUCCESS_UNFORCE = 1004;

    // 活动上报
    public static final int CODE_ACT_FIRST_MODULE_ITEM_CLICK = 900; // 第一模块 item的点击
    public static final int CODE_ACT_SECOND_MODULE_ITEM_CLICK = 901; //第二模块 item的点击
    public static final int CODE_ACT_THIRD_MODULE_ITEM_CLICK = 902; //第三模块 item的点击
    public static final int CODE_ACT_REWARD_GET = 903; //领取奖励的点击


    /**
     * Activity pay codes 904 and 905 follow the reward click at 903 in the 900 block.
     */
    public static final int CODE_ACT_PAY_CLICK = 904; //活动支付的点击
    public static final int CODE_ACT_PAY_SUCCESS = 905; //活动支付成功

}
