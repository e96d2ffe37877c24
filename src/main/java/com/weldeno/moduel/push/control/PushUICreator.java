/*
 * Maps type 2 to a message UI and type 1 to a picture UI; any other type gives null.
 */
package com.weldeno.moduel.push.control;

/**
 * push 创建类
 */

public class PushUICreator {

    public static IPushUI create(int type) {
        if (type == 2) {
            return new MsgPushUI();
        } else if (type == 1) {
            return new PicPushUI();
        }
        return null;
    }
}
