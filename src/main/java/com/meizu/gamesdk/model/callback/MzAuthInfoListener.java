/*
 * Callback with a success code and MzAuthInfo, or a failure code and message.
 */
package com.meizu.gamesdk.model.callback;

import com.meizu.gamesdk.model.model.MzAuthInfo;

public interface MzAuthInfoListener {
    void onSuccess(int code, MzAuthInfo info);

    void onFailed(int code, String msg);
}
