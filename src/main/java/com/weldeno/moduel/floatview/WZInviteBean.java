/*
 * Data row for one invited user: name, avatar and validity status.
 */
package com.weldeno.moduel.floatview;

public class WZInviteBean {

	public String username;
	public String face;
	public String status; //1有效, 其他为在线时长不足
}
