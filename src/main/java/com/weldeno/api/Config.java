package com.weldeno.api;

public class Config {
    public boolean hideFloatBall;
    public boolean unableAuthGiftDialog;
}
