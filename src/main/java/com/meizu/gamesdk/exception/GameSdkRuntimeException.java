/*
 * Unchecked exception for SDK errors, built from either a detail message or a wrapped cause.
 */
package com.meizu.gamesdk.exception;

public class GameSdkRuntimeException extends RuntimeException
{

    public GameSdkRuntimeException(String detailMessage)
    {
        super(detailMessage);
    }

    public GameSdkRuntimeException(Throwable throwable){
    	super(throwable);
    }
    
}
