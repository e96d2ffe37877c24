/*
 * Integer codes that identify the auth or registration scenario: during or after login, exit, pay,
 * forced or unforced in-game prompts, guide levels, and guest, normal or phone registration.
 */
package com.weldeno.moduel.auth;

public interface AuthConsts {

    int TYPE_IN_LOGIN = 1;
    int TYPE_ATFER_LOGIN = 2;
    int TYPE_EXIST = 3;
    int TYPE_PAY = 4;
    int TYPE_IN_GAME_UNFORCE = 5;
    int TYPE_IN_GAME_FORCE = 6;
    int TYPE_IN_GAME_FORCE_2 = 7;
    int TYPE_IN_GAME_FORCE_TIP = 8;
    int TYPE_GUIDE_25 = 11;
    int TYPE_GUIDE_40 = 12;
    int TYPE_GUIDE_55 = 13;
    /**
     * 免注册
     */
    int TYPE_GUEST_AFTER_LOGIN_AUTH = 21;
    int TYPE_GUEST_IN_LOGIN_AUTH = 22;
    int TYPE_NORMAL_REG = 23;
    int TYPE_PHONE_REG = 24;
    int TYPE_SHANYAN_REG = 25;
}
