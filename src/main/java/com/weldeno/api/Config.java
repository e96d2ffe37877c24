package com.weldeno.api;

/**
 * Options the game may pass to the SDK before init.
 */
public class Config {
    public boolean hideFloatBall;
    public boolean unableAuthGiftDialog;
}
