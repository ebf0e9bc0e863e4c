/*
 * Receives a response body on success, or an error code and message.
 */
package com.meizu.gamesdk.http;

public interface IHttpStringListener {

	public void success(String pData);
	
	public void fail(int code, String pMsg);
	
}
