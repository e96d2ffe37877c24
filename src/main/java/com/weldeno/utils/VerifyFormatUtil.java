package com.weldeno.utils;

import java.util.regex.Pattern;

public class VerifyFormatUtil {
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final int USER_NAME_MIN = 5;
    private static final int USER_NAME_MAX = 12;
    private static final int PASSWORD_MIN = 6;
    private static final int PASSWORD_MAX = 16;

    public static boolean isPhoneNum(String text) {
        return text != null && PHONE.matcher(text).matches();
    }

    public static boolean verifyUserName(String userName) {
        return userName != null && userName.length() >= 5 && userName.length() <= 12;
    }

    public static boolean verifyPassWord(String password) {
        return password != null && password.length() >= 6 && password.length() <= 16;
    }
}
