/*
 * Classifies a password's strength by how many character classes it uses. The constructor scans
 * the text once into five counters (lowercase, uppercase, digit, '.', '_'). getIntensity turns
 * those counters into a level from 0 to 2, and getPostPwdFormat serializes them as JSON. Any other
 * character, including non-ASCII letters, counts toward no class.
 */
package com.weldeno.moduel.login;

import com.weldeno.internal.SdkParams;
import com.weldeno.utils.LogUtil;

import org.json.JSONObject;

public class PwdIntensity {
    /**
     * Must be non-null; the constructor parses it immediately.
     */
    String content;
    int identity;
    int countaz = 0;
    int countAZ = 0;
    int countnum = 0;
    int countdot = 0;
    int countline = 0;

    public PwdIntensity(String content) {
        this.content = content;
        parse();
    }

    /**
     * Each character is matched separately against single-character regexes, so one character
     * raises at most one counter.
     */
    private void parse() {
        char[] chars = content.toCharArray();
        String[] strings = new String[chars.length];
        for (int i = 0; i < chars.length; i++) {
            strings[i] = String.valueOf(chars[i]);
            if (strings[i].matches("[a-z]")) {
                countaz++;
            }
            if (strings[i].matches("[A-Z]")) {
                countAZ++;
            }
            if (strings[i].matches("[0-9]")) {
                countnum++;
            }
            if (strings[i].matches("[.]")) {
                countdot++;
            }
            if (strings[i].matches("[_]")) {
                countline++;
            }
        }
        LogUtil.d("az", countaz, "AZ", countAZ, "num", countnum, "dot", countdot, "line", countline);
    }

    /**
     * Counts the non-empty classes, then returns 0 for text shorter than six characters or using
     * fewer than two classes, 1 for exactly two classes and 2 for three or more; e.g. "abc123"
     * gives 1 and "Abc_12" (upper, lower, underscore, digit) gives 2.
     */
    public int getIntensity() {
        int count = 0;
        if (countnum > 0) {
            count++;
        }
        if (countAZ > 0) {
            count++;
        }
        if (countaz > 0) {
            count++;
        }
        if (countdot > 0) {
            count++;
        }
        if (countline > 0) {
            count++;
        }
        if (content.length() < 6) {
            return 0;
        }
        if (count < 2) {
            return 0;
        } else if (count < 3) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Returns an empty string when SdkParams has strength reporting turned off; otherwise returns
     * the five raw counts keyed num, az, AZ, dot and line.
     */
    public String getPostPwdFormat() {
        if (!SdkParams.getInstance().isPwdIntensityOpened()) {
            return "";
        }
        JSONObject object = new JSONObject();
        try {
            object.put("num", countnum);
            object.put("az", countaz);
            object.put("AZ", countAZ);
            object.put("dot", countdot);
            object.put("line", countline);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return object.toString();
    }


}
