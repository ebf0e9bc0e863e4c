/*
 * Runs the identity-authentication request against the account service and routes every outcome to
 * one MzAuthenticateListener. onStartRequest issues the remote call with the game's package name,
 * app id and app key, and getTransactExtraBundle supplies the same identity under transaction type
 * 10003. A result, an error or an exception each end in onAuthenticateIDResult.
 */
package com.meizu.gamesdk.online.platform.proxy.v2.gamecenter.platform;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.meizu.account.IAccountAuthResponse;
import com.meizu.account.IAccountAuthService;
import com.meizu.gamesdk.gamecenter.platform.BaseController;
import com.meizu.gamesdk.model.callback.MzAuthenticateListener;
import com.meizu.gamesdk.model.model.GameAppInfo;

public class AuthenticateController extends BaseController {

    public static final String TAG = "AuthenticateController";

    public MzAuthenticateListener mListener;

    /**
     * The listener is stored before the null check, but a null one still aborts construction with
     * IllegalArgumentException, so the callbacks below need no null check.
     */
    public AuthenticateController(Activity activity, MzAuthenticateListener listener, GameAppInfo gameInfo) {
        super(activity, gameInfo);
        mListener = listener;
        if (listener == null) {
            throw new IllegalArgumentException("MzAuthenticateListener cant be null!");
        }
    }

    @Override
    public void onStartRequest(IAccountAuthService accountService,
                               IAccountAuthResponse response) throws RemoteException {
        String packageName = mActivity.getPackageName();
        Bundle bundle = new Bundle();
        bundle.putString("packageName", packageName);
        bundle.putString("appid", mGameInfo.getAppId());
        bundle.putString("appkey", mGameInfo.getAppKey());
        // The bundle is passed through extraSystemUiVisibility before the request is sent, so the
        // service receives those extras together with the identity keys.
        extraSystemUiVisibility(bundle);
        accountService.requestAuthenticateID(bundle, response);

    }

    @Override
    public Bundle getTransactExtraBundle() {
        String packageName = mActivity.getPackageName();
        Bundle extra = new Bundle();
        extra.putInt("transaction_type", 10003);
        extra.putString("packageName", packageName);
        extra.putString("appid", mGameInfo.getAppId());
        extra.putString("appkey", mGameInfo.getAppKey());
        return extra;
    }

    @Override
    public void onServiceResult(Bundle bundle) {
        Log.e(TAG, "onServiceResult");
        // Bundle defaults apply: a bundle without code yields 0, and one without msg yields null.
        int code = bundle.getInt("code");
        String msg = bundle.getString("msg");
        mListener.onAuthenticateIDResult(code, msg);
    }

    @Override
    public void onServiceError(int code, String msg) {
        Log.e(TAG, "service error : " + msg + " , " + code);
        mListener.onAuthenticateIDResult(code, msg);
    }

    @Override
    public void onServiceException() {
        Log.e(TAG, "service exception");
        // An exception carries no code of its own, so it is reported as 100 with a fixed message.
        mListener.onAuthenticateIDResult(100, "游戏服务发生异常");
    }


}
