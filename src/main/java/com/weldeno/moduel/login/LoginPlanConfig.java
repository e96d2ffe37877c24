/*
 * Holds the login plan number for the whole process, created lazily through a holder class;
 * showPhone is true only when the plan equals PHONE.
 */
package com.weldeno.moduel.login;

public class LoginPlanConfig {

    /**
     * Starts at 0, the same value as NORMAL; setPlan stores any int without checking it.
     */
    private int defaul = 0;

    public static final int NORMAL = 0;

    public static final int PHONE = 1;


    private LoginPlanConfig() {

    }

    private static class Holder {
        static final LoginPlanConfig instance = new LoginPlanConfig();
    }

    public static LoginPlanConfig getInstance() {
        return Holder.instance;
    }

    public void setPlan(int plan) {
        this.defaul = plan;
    }

    public int getPlan() {
        return defaul;
    }

    public boolean showPhone() {
        return PHONE == getPlan();
    }
}
