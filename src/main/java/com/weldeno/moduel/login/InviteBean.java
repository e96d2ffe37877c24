/*
 * Plain holder for an invitee's avatar URL, nickname and count.
 */
package com.weldeno.moduel.login;

public class InviteBean {

    /**
     * 头像地址
     */
    public String iconUrl;

    /**
     * 昵称
     */
    public String nickName;

    public int count;
}
