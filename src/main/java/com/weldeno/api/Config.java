/*
 * Decompiled with CFR 0.152.
 */
package com.weldeno.api;

public class Config {
    public boolean hideFloatBall;
    public boolean unableAuthGiftDialog;
}
