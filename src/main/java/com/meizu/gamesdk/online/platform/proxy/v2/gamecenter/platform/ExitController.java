/*
 * Runs the exit request against the account service and routes every outcome to one
 * MzExitListener. It mirrors the authentication request: onStartRequest sends the package name,
 * app id and app key through requestExit, and getTransactExtraBundle labels the same fields with
 * transaction type 10004. A result, an error or an exception each end in callback(code, msg).
 */
package com.meizu.gamesdk.online.platform.proxy.v2.gamecenter.platform;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.meizu.account.IAccountAuthResponse;
import com.meizu.account.IAccountAuthService;
import com.meizu.gamesdk.gamecenter.platform.BaseController;
import com.meizu.gamesdk.model.callback.MzExitListener;
import com.meizu.gamesdk.model.model.GameAppInfo;

public class ExitController extends BaseController {

    public static final String TAG = "LoginController";

    public MzExitListener mListener;

    /**
     * A null listener aborts construction with IllegalArgumentException, so the callbacks below
     * can call it unguarded.
     */
    public ExitController(Activity activity, MzExitListener listener, GameAppInfo gameInfo) {
        super(activity, gameInfo);
        mListener = listener;
        if (listener == null) {
            throw new IllegalArgumentException("MzLoginListener cant be null!");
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
        // The bundle goes through extraSystemUiVisibility before requestExit, as in the
        // authentication request.
        extraSystemUiVisibility(bundle);

        accountService.requestExit(bundle, response);
    }

    @Override
    public Bundle getTransactExtraBundle() {
        String packageName = mActivity.getPackageName();
        Bundle extra = new Bundle();
        extra.putInt("transaction_type", 10004);
        extra.putString("packageName", packageName);
        extra.putString("appid", mGameInfo.getAppId());
        extra.putString("appkey", mGameInfo.getAppKey());
        return extra;
    }

    @Override
    public void onServiceResult(Bundle bundle) {
        Log.e(TAG, "onServiceResult");
        // Missing keys give code 0 and msg null; the code is passed on unchanged, so the listener
        // decides which value confirms the exit.
        int code = bundle.getInt("code");
        String msg = bundle.getString("msg");
        mListener.callback(code, msg);
    }

    @Override
    public void onServiceError(int code, String msg) {
        Log.e(TAG, "service error : " + msg + " , " + code);
        mListener.callback(code, msg);
    }

    @Override
    public void onServiceException() {
        Log.e(TAG, "service exception");
        // Exceptions map to code 100 with a fixed message.
        mListener.callback(100, "游戏服务发生异常");
    }


}
