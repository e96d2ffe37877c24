/*
 * Holds three string constants, Act, Init and Pay, used as action names.
 */
package com.weldeno.internal;

public interface Action {
    String ACT = "Act";
    String INIT = "Init";
    String PAY = "Pay";
}
