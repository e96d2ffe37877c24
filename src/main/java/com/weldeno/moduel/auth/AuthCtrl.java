/*
 * Describes one auth prompt dialog: titles, content, two buttons whose actions are coded by the
 * BUTTON_ constants, a countdown and a state. It also holds the error codes for a pay limit and a
 * cancelled auth.
 */
package com.weldeno.moduel.auth;

public class AuthCtrl {

    /**
     * 支付限制码
     */
    public static final int ERROR_PAY_LIMIT = 220;
    /**
     * 认证取消时的失败码
     */
    public static final int ERROR_AUTH_CANCEL = 112233;


    /**
     * The left and right action codes both start at 0, so each action field must be read against
     * its own button's constants.
     */
    public static final int BUTTON_LEFT_ACTION_CANCEL = 0;
    public static final int BUTTON_LEFT_ACTION_EXIT = 1;

    public static final int BUTTON_RIGHT_ACTION_GO_AUTH = 0;
    public static final int BUTTON_RIGHT_ACTION_OK = 1;
    public static final int BUTTON_RIGHT_ACTION_EXIT = 2;

    // 标题
    public String title;
    public String title2;
    public String content;
    public String btnLeftText;
    // 左按钮动作： 0取消，1退出游戏
    public int btnLeftAction;
    public String btnRightText;
    // 右按钮动作：0 去实名，1点击确定直接游戏，2点击确定退出游戏
    public int btnRightAction;
    // 倒计时
    public int countDown;

    public int state;

}
