/*
 * Holds stored login data: name, password, auto token and login count, plus a comma-joined text
 * form.
 */
package com.weldeno.internal.data;

public class UserInfo {
    public String userName;// 用户名
    public String passwd;// 密码
    public String autoToken;
    public int loginCount;

    @Override
    public String toString() {
        return "UserInfo:" + userName + "," +
                passwd + "," +
                autoToken + "," +
                loginCount;
    }
}
