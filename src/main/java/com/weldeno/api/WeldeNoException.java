package com.weldeno.api;

/**
 * Thrown when the SDK is set up or called wrongly (missing manifest data, a null login callback).
 */
public class WeldeNoException extends RuntimeException {
    public WeldeNoException(String message) {
        super(message);
    }
}
