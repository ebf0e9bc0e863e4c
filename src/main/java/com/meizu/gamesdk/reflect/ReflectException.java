/*
 * Unchecked exception for reflection failures, built from either a wrapped cause or a message.
 */
package com.meizu.gamesdk.reflect;

/**
 * Wraps an exception
 * 
 */
public class ReflectException extends RuntimeException {
    public ReflectException(Throwable cause) {
        super(cause);
    }

    public ReflectException(String message){
        super(message);
    }
}
