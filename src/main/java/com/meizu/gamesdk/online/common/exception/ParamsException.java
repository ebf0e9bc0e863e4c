package com.meizu.gamesdk.online.common.exception;

/**
 * Thrown when the game hands the SDK parameters that it cannot use.
 */
public class ParamsException extends Exception {

    public ParamsException(String message) {
        super(message);
    }
}
