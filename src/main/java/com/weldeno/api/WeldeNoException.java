package com.weldeno.api;

public class WeldeNoException
extends RuntimeException {
    public WeldeNoException(String message) {
        super(message);
    }
}
