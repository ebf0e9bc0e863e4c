/*
 * Callback whose success gives a code and age, and whose failure gives a message.
 */
package com.meizu.gamesdk.model.callback;

public interface MzGetAuthInfoListener {
    void success(int code, int age);

    void fail(int code, String msg);
}
