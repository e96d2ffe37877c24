/*
 * Bit flags for SDK flow events, each a distinct power of two, so BuryHelper.setSdkEvent can OR
 * several into one int.
 */
package com.weldeno.moduel.crash;

public interface Consts {

    interface SdkEvent {//sdk流程发生事件
        int INIT = 1;
        int INIT_SUCCESS = 2;
        int INIT_SUCCESS_UPDATE = 4;
        int LOGIN = 8;
        int LOGIN_SUCCESS = 16;
        int ENTER_GAME = 32;
        int ENTER_GAME_SUCCESS = 64;
        int PAY = 128;
        int PAY_SUCCESS = 256;
        int PAY_FAIL = 512;
        int PAY_EXC = 1024;
        int SWICTH = 2048;
    }
}
