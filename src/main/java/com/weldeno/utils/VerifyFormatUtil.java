/*
 * Each check returns false for null. The phone pattern must match the whole text, while names and
 * passwords are checked only by length, with both bounds inclusive.
 */
package com.weldeno.utils;

import java.util.regex.Pattern;

/**
 * Format checks for phone numbers, user names and passwords.
 */
public class VerifyFormatUtil {
    // Mainland mobile number: 11 digits starting with 1.
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    /**
     * Lengths count chars, so "abcde" passes as a name and "abcd" fails. A password may have 6 to
     * 16.
     */
    private static final int USER_NAME_MIN = 5;
    private static final int USER_NAME_MAX = 12;
    private static final int PASSWORD_MIN = 6;
    private static final int PASSWORD_MAX = 16;

    public static boolean isPhoneNum(String text) {
        return text != null && PHONE.matcher(text).matches();
    }

    public static boolean verifyUserName(String userName) {
        return userName != null && userName.length() >= USER_NAME_MIN && userName.length() <= USER_NAME_MAX;
    }

    public static boolean verifyPassWord(String password) {
        return password != null && password.length() >= PASSWORD_MIN && password.length() <= PASSWORD_MAX;
    }
}
