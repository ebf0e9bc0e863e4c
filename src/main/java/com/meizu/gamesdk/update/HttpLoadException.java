package com.meizu.gamesdk.update;

/**
 * The update server could not be reached or gave an answer that cannot be read.
 */
public class HttpLoadException extends Exception {

	public HttpLoadException(String message) {
		super(message);
	}

	public HttpLoadException(Throwable cause) {
		super(cause);
	}
}
