/*
 * Adds a pay-game login entry that reuses the shared platform from MzGameCenterPlatform and
 * forwards to its loginPayGame, with the same main-thread requirement as login.
 */
package com.meizu.gamesdk.online.core;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.meizu.gamesdk.model.callback.MzLoginListener;
import com.meizu.gamesdk.model.model.LoginResultCode;
import com.meizu.gamesdk.online.platform.IGameCenterPlatform;
import com.meizu.gamesdk.utils.ThreadUtils;

public class MzPayGameCenterPlatform extends MzGameCenterPlatform {

  public static final void loginPayGame(final Activity context, final MzLoginListener listener) {
    Log.i("MzGameSDK", "call loginInterface");
    if (Thread.currentThread().getId() != Looper
        .getMainLooper()
        .getThread()
        .getId()) {
      // Only the toast is posted to the main thread; unlike MzGameCenterPlatform.login, the error
      // callback runs right away on the calling thread.
      ThreadUtils.doOnMainThread(
          new Runnable() {
            @Override
            public void run() {
              Toast.makeText(context, "请在主线程调用登录", Toast.LENGTH_SHORT)
                  .show();
            }
          });
      listener.onLoginResult(
          LoginResultCode.LOGIN_ERROR_NOT_MAIN_THREAD, null, "请在主线程调用登录");
      return;
    }
    IGameCenterPlatform gameCenterPlatform =
        MzGameCenterPlatform.sGameCenterPlatform;
    // Does nothing if MzGameCenterPlatform.init has not run, and the listener is not called.
    if (gameCenterPlatform == null) return;
    gameCenterPlatform.loginPayGame(context, listener);
  }
}
