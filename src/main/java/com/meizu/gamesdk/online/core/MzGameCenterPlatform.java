/*
 * Static entry point that forwards SDK calls to one shared IGameCenterPlatform held in
 * sGameCenterPlatform. init must run first: it creates a GameCenterPlatformProxyV2 on first use,
 * and most other methods return silently while the field is null. login adds a main-thread check
 * and submitRoleInfo validates its Bundle before forwarding, while the two auth-info queries
 * bypass the platform and call AuthenticationUtil directly.
 */
package com.meizu.gamesdk.online.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.meizu.gamesdk.http.AuthenticationUtil;
import com.meizu.gamesdk.model.callback.MzAuthInfoListener;
import com.meizu.gamesdk.model.callback.MzAuthenticateListener;
import com.meizu.gamesdk.model.callback.MzExitListener;
import com.meizu.gamesdk.model.callback.MzGetAuthInfoListener;
import com.meizu.gamesdk.model.callback.MzLoginListener;
import com.meizu.gamesdk.model.callback.MzPayListener;
import com.meizu.gamesdk.model.model.LoginResultCode;
import com.meizu.gamesdk.model.model.MzAccountInfo;
import com.meizu.gamesdk.model.model.MzAuthInfo;
import com.meizu.gamesdk.online.common.exception.ParamsException;
import com.meizu.gamesdk.online.platform.IGameCenterPlatform;
import com.meizu.gamesdk.online.platform.proxy.v2.GameCenterPlatformProxyV2;
import com.meizu.gamesdk.utils.ThreadUtils;

public class MzGameCenterPlatform {

  /**
   * Shared with MzPayGameCenterPlatform, which reads it directly; stays null until init.
   */
  public static IGameCenterPlatform sGameCenterPlatform;

  public static final void init(Context context, String appId, String appKey){
      Log.i("MzGameSDK", "call initInterface");
      // Repeated init calls reuse the existing proxy but call its init again with the new id and
      // key.
      if (sGameCenterPlatform == null) {
          sGameCenterPlatform = new GameCenterPlatformProxyV2();
      }
      sGameCenterPlatform.init(context, appId, appKey);
  }

    public static final void payOnline(Activity context, Bundle params, MzPayListener listener){
        Log.i("MzGameSDK", "call payInterface");
        // Before init, the call is dropped and the listener is never invoked.
        if (sGameCenterPlatform == null) return;
        sGameCenterPlatform.payOnline(context, params, listener);
    }

    public static final void exitSDK(Activity context , MzExitListener listener){
        Log.i("MzGameSDK", "call exitSDKInterface");
        if (sGameCenterPlatform == null) return;
        // exitSDK, like payOnline and logout, does nothing before init.
        sGameCenterPlatform.exitSDK(context, listener);
    }

    public static final void login(final Activity context , final MzLoginListener listener){
        Log.i("MzGameSDK", "call loginInterface");
        // Compares thread ids to detect a call made off the main thread.
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            // Both the toast and the error callback run on the main thread, so the listener sees
            // the error there rather than on the calling thread.
            ThreadUtils.doOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "请在主线程调用登录", Toast.LENGTH_SHORT).show();
                    listener.onLoginResult(LoginResultCode.LOGIN_ERROR_NOT_MAIN_THREAD, null, "请在主线程调用登录");
                }
            });
            return;
        }
      // The thread check comes first, so an off-thread call reports an error even before init.
      if (sGameCenterPlatform == null) return;
      sGameCenterPlatform.login(context, listener);
    }

    public static final void logout(Context context , MzLoginListener listener){
        Log.i("MzGameSDK", "call logoutInterface");
        if (sGameCenterPlatform == null) return;
        sGameCenterPlatform.logout(context, listener);
    }

    /**
     * setListener
     * @param context
     * @param listener
     */
    public static final void setMzAuthenticateListener(Activity context, MzAuthenticateListener listener){
        sGameCenterPlatform.setMzAuthenticateListener(context, listener);
    }

    /**
     * use for auth. real time
     * @param context
     * @param listener
     */
    public static final void authenticateID(Activity context, MzAuthenticateListener listener) {
        Log.i("MzGameSDK", "call authenticateIDInterface");
        if (sGameCenterPlatform == null) return;
        sGameCenterPlatform.authenticateID(context, listener);
    }

    /**
     * get MzAuthenticationInfo
     *
     * @param context
     * @param listener
     */
    @Deprecated
    public static final void getMzAuthenticationInfo(Activity context,
                                                     String uId, MzAccountInfo accountInfo,
                                                     final MzGetAuthInfoListener listener){
        Log.i("MzGameSDK", "call getMzAuthenticationInfoInterface");
        // A null accountInfo fails at once with code 3, synchronously on the calling thread.
        if(accountInfo == null) {
            Log.e("MzGameSDK", "MzGameCenterPlatform: getMzAuthenticationInfo accountInfo Null");
            listener.fail(3, "accountInfo can't be null");
            return;
        }
    // Adapts the full result to the older listener by passing only the age on success and the code
    // and message unchanged on failure; the final argument is 0 here and 1 in getMzAuthInfo.
    AuthenticationUtil.requestAuthenticationInfo(context, uId, accountInfo,
        new MzAuthInfoListener() {
          @Override
          public void onSuccess(int code, MzAuthInfo mzAuthInfo) {
            if (listener != null) {
              listener.success(code, mzAuthInfo.getAge());
            }
          }

          @Override
          public void onFailed(int code, String msg) {
              if (listener != null) {
                  listener.fail(code, msg);
              }
          }
        }, 0);
    }

    /**
     * get MzAuthenticationInfo
     *
     * @param context
     * @param listener
     */
    public static final void getMzAuthInfo(Activity context,
                                                     String uId, MzAccountInfo accountInfo, MzAuthInfoListener listener){
        Log.i("MzGameSDK", "call getMzAuthenticationInfoInterface");
        if(accountInfo == null) {
            Log.e("MzGameSDK", "MzGameCenterPlatform: getMzAuthenticationInfo accountInfo Null");
            listener.onFailed(3, "accountInfo can't be null");
            return;
        }
        // Hands the caller's listener straight through, so it receives the whole MzAuthInfo.
        AuthenticationUtil.requestAuthenticationInfo(context, uId, accountInfo, listener, 1);
    }

    /**
     * submit role info.
     * @param gameRoleInfo
     */
    public static final void submitRoleInfo(Activity context, Bundle gameRoleInfo) throws ParamsException {
        Log.i("MzGameSDK", "call submitRoleInfo");
        // Validation runs before the init check, so a bad Bundle throws ParamsException even if
        // the platform is not set up.
        if (gameRoleInfo == null) throw new ParamsException("gameRoleInfo can't be null");
        // A missing key and an empty value both fail here.
        if (TextUtils.isEmpty(gameRoleInfo.getString("roleId")))
            throw new ParamsException("roleId can't be null or empty string! Please setRoleId before submitRoleInfo.");
        if (TextUtils.isEmpty(gameRoleInfo.getString("roleName")))
            throw new ParamsException("roleName can't be null or empty string! Please setRoleName before submitRoleInfo.");
        // Without init, a valid Bundle is accepted but silently not submitted.
        if (sGameCenterPlatform == null) return;
        sGameCenterPlatform.submitRoleInfo(context, gameRoleInfo);
    }

}
