/*
 * Forwards the IGameCenterPlatform calls to a PlatformImpl and, alongside them, announces the
 * game's running state to the game service package by broadcast. init stores the application
 * context and registers an AppMonitor callback that turns foreground and background transitions
 * into broadcasts; login also sends a foreground broadcast before forwarding. exitSDK wraps the
 * caller's listener so that a confirmed exit (code 1) unregisters that callback and broadcasts
 * "exit" before the caller hears the result. The static application context is shared by all
 * instances and, when init has not run, is taken from the first activity passed to most other
 * calls.
 */
package com.meizu.gamesdk.online.platform.proxy.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.meizu.gamesdk.model.callback.MzAuthenticateListener;
import com.meizu.gamesdk.model.callback.MzExitListener;
import com.meizu.gamesdk.model.callback.MzLoginListener;
import com.meizu.gamesdk.model.callback.MzPayListener;
import com.meizu.gamesdk.model.model.GameAppInfo;
import com.meizu.gamesdk.online.common.AppMonitor;
import com.meizu.gamesdk.online.platform.IGameCenterPlatform;
import com.meizu.gamesdk.online.platform.proxy.v2.gamecenter.platform.PlatformImpl;
import com.meizu.gamesdk.platform.CompatConstants;
import com.meizu.gamesdk.platform.GameSDKData;

public class GameCenterPlatformProxyV2 implements IGameCenterPlatform {
    public static final String TAG = "GameCenterPlatformProxyV2";

    /**
     * Action of every state broadcast; the state extra carries foreground, background or exit.
     */
    public static final String AUTO_GAMESERVICE_LIFE_CYCLE_ACTION = "com.flyme.auto.gameservice.intent.GAME_RUNNING_STATE";
    public static final String GAME_STATE_FOREGROUND = "foreground";
    public static final String GAME_STATE_BACKGROUND = "background";

    public PlatformImpl mGameCenterPlatform;
    /**
     * Static, so a context captured by one instance is reused by every instance;
     * sendEventBroadcast needs it to be non-null.
     */
    public static Context mApplicationContext;

    public GameCenterPlatformProxyV2() {
        mGameCenterPlatform = new PlatformImpl();
    }

    /**
     * UI destruction sends nothing; only foreground and background transitions are reported.
     */
    public AppMonitor.Callback mCallBack = new AppMonitor.Callback() {
        @Override
        public void onAppForeground() {
            sendEventBroadcast(GAME_STATE_FOREGROUND);
        }

        @Override
        public void onAppBackground() {
            sendEventBroadcast(GAME_STATE_BACKGROUND);
        }

        @Override
        public void onAppUIDestroyed() {
        }
    };

    private void initLifecycleCallbacks(Context context) {
        AppMonitor.get().initialize(context);
        AppMonitor.get().register(mCallBack);
    }

    /**
     * The intent is limited to the game service package, so only that app receives it; any
     * exception, including one from a null context, is printed and swallowed, so a failed
     * broadcast never reaches the caller.
     */
    private void sendEventBroadcast(String states) {
        try {
            Log.d(TAG, "send event states -> " + states + " pkgName = "
                    + CompatConstants.getGameServicePkgName(mApplicationContext));
            Intent intent = new Intent();
            intent.setPackage(CompatConstants.getGameServicePkgName(mApplicationContext));
            intent.setAction(AUTO_GAMESERVICE_LIFE_CYCLE_ACTION);

            intent.putExtra("packageName", mApplicationContext.getPackageName());
            intent.putExtra("state", states);

            // appId is added only once game info is set, so a broadcast sent before that carries
            // no appId.
            GameAppInfo info = GameSDKData.getInstance().getGameInfo();
            if (info != null) {
                intent.putExtra("appId", info.getAppId());
            }
            mApplicationContext.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void authenticateID(Activity activity, final MzAuthenticateListener listener) {
        // Fills the context only when none is stored yet, so a context from an earlier init or
        // call is kept.
        if (mApplicationContext == null && activity != null) {
            mApplicationContext = activity.getApplication().getApplicationContext();
        }
        mGameCenterPlatform.authenticateID(activity, listener);
    }

    @Override
    public void exitSDK(Activity activity, final MzExitListener listener) {
        if (mApplicationContext == null && activity != null) {
            mApplicationContext = activity.getApplication().getApplicationContext();
        }
        MzExitListener exitListener = new MzExitListener() {
            @Override
            public void callback(int code, String msg) {
                // 1: exit confirmed
                if (code == 1) {
                    // Unregistering before the exit broadcast stops a later background transition
                    // from sending a background state after exit.
                    AppMonitor.get().unRegister(mCallBack);
                    sendEventBroadcast("exit");
                }

                // Every result code, confirmed or not, is passed on unchanged when a listener was
                // given.
                if (listener != null) {
                    listener.callback(code, msg);
                }
            }
        };
        mGameCenterPlatform.exitSDK(activity, exitListener);
    }

    @Override
    public void init(Context context, String appId, String appKey) {
        // Unlike the other calls, init overwrites any stored context.
        mApplicationContext = context;
        mGameCenterPlatform.init(context, appId, appKey);
        initLifecycleCallbacks(context);
    }

    @Override
    public void login(Activity activity, MzLoginListener listener) {
        if (mApplicationContext == null && activity != null) {
            mApplicationContext = activity.getApplication().getApplicationContext();
        }
        // Announces the foreground state before the login is forwarded, whatever the login's
        // outcome.
        sendEventBroadcast(GAME_STATE_FOREGROUND);
        mGameCenterPlatform.login(activity, listener);
    }

    @Override
    public void loginPayGame(Activity activity, MzLoginListener listener) {
        if (mApplicationContext == null && activity != null) {
            mApplicationContext = activity.getApplication().getApplicationContext();
        }
        mGameCenterPlatform.loginPayGame(activity, listener);
    }

    @Override
    public void logout(Context context, MzLoginListener listener) {
        mGameCenterPlatform.logout(context, listener);
    }

    @Override
    public void payOnline(Activity activity, Bundle bundle, MzPayListener listener) {
        if (mApplicationContext == null && activity != null) {
            mApplicationContext = activity.getApplication().getApplicationContext();
        }
        mGameCenterPlatform.payOnline(activity, bundle, listener);
    }

    @Override
    public void setMzAuthenticateListener(Activity activity, MzAuthenticateListener listener) {
        mGameCenterPlatform.setMzAuthenticateListener(activity, listener);
    }

    @Override
    public void submitRoleInfo(Activity activity, Bundle bundle) {
        if (mApplicationContext == null && activity != null) {
            mApplicationContext = activity.getApplication().getApplicationContext();
        }
        mGameCenterPlatform.submitRoleInfo(activity, bundle);
    }
}
