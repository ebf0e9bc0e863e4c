/*
 * Callback that receives an authentication result type and a message.
 */
package com.meizu.gamesdk.model.callback;

public interface MzAuthenticateListener {
    void onAuthenticateIDResult(int type, String msg);
}
