/*
 * Callback that receives an exit result code and a message.
 */
package com.meizu.gamesdk.model.callback;

public interface MzExitListener {
    void callback(int code, String msg);
}
