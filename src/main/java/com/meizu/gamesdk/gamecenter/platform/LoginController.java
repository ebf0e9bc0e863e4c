/*
 * Performs login on top of BaseController and reports each outcome to the required
 * MzLoginListener. On success it stores the account in GameSDKData; on each failure path it clears
 * it. getTransactExtraBundle serves the transfer route and onStartRequest the bound route. Both
 * send the same login keys, but only the transfer bundle carries transaction_type 10001.
 */
package com.meizu.gamesdk.gamecenter.platform;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.meizu.account.IAccountAuthResponse;
import com.meizu.account.IAccountAuthService;
import com.meizu.gamesdk.model.callback.MzLoginListener;
import com.meizu.gamesdk.model.model.GameAppInfo;
import com.meizu.gamesdk.model.model.LoginResultCode;
import com.meizu.gamesdk.model.model.MzAccountInfo;
import com.meizu.gamesdk.online.manager.MzGameServiceManager;
import com.meizu.gamesdk.platform.CompatConstants;
import com.meizu.gamesdk.platform.GameSDKData;
import com.meizu.gamesdk.utils.GameHelper;
import com.meizu.gamesdk.utils.Utility;

public class LoginController extends BaseController {
    public static final String TAG = "LoginController";

    public MzLoginListener mListener;

    /**
     * The listener is checked after the superclass constructor has already validated the activity.
     */
    public LoginController(Activity activity, MzLoginListener listener, GameAppInfo appInfo) {
        super(activity, appInfo);
        this.mListener = listener;
        if (mListener == null) {
            throw new IllegalArgumentException("MzLoginListener cant be null!");
        }
    }

    @Override
    public Bundle getTransactExtraBundle() {
        Bundle data = new Bundle();
        data.putInt("transaction_type", 10001);
        // is_pay_game is sent only for REQUEST_LOGIN_PAY_GAME, and is otherwise absent rather than
        // false.
        if (requestType == REQUEST_LOGIN_PAY_GAME) {
            data.putBoolean("is_pay_game", true);
        }
        String packageName = mActivity.getPackageName();
        data.putString("packageName", packageName);
        data.putString("appid", mGameInfo.getAppId());
        data.putString("appkey", mGameInfo.getAppKey());
        // vc and vn are the calling game's own version code and name, sent as strings.
        data.putString("vc", String.valueOf(Utility.getAppVersionCode(packageName, mActivity)));
        data.putString("vn", String.valueOf(Utility.getAppVersionString(packageName, mActivity)));
        data.putString("update_path", SdkInstallHelper.SDK_UPDATE_PATH);
        data.putInt("login_request_type", requestType);
        return data;
    }

    @Override
    public void onServiceError(int code, String error) {
        Log.e(TAG, "service error : " + error + " , " + code);
        // The stored account is cleared before the listener runs, so a failed login leaves no
        // earlier account in GameSDKData.
        GameSDKData.getInstance().setMzAccountInfo(null);
        mListener.onLoginResult(LoginResultCode.fixCode(code), null, error);
    }

    @Override
    public void onServiceException() {
        Log.e(TAG, "service exception");
        GameSDKData.getInstance().setMzAccountInfo(null);
        mListener.onLoginResult(LoginResultCode.LOGIN_ERROR_SERVICE_EXCEPTION, null, "游戏服务发生异常");
    }

    @Override
    public void onServiceResult(Bundle data) {
        // All three keys must be present. Example: a bundle with accountName and accountUid but no
        // authToken falls through to the "retry" check, then to LOGIN_ERROR_UNKNOWN.
        if (data.containsKey("accountName") && data.containsKey("accountUid")
                && data.containsKey("authToken")) {
            String accountName = data.getString("accountName");
            String accountId = data.getString("accountUid");
            String token = data.getString("authToken");
            MzAccountInfo info = new MzAccountInfo(accountName, accountId, token);
            // A pay-game login is rejected with LOGIN_ERROR_VERSION_LOW even though the service
            // returned an account. This happens when the service is older than VC_COMPAT_PAY_GAME,
            // or when the game is a car game.
            if (requestType == REQUEST_LOGIN_PAY_GAME && (
                    Utility.getAppVersionCode("com.meizu.gamecenter.service", mActivity) < CompatConstants.VC_COMPAT_PAY_GAME
                            || GameHelper.isCarGame())) {
                GameSDKData.getInstance().setMzAccountInfo(null);
                mListener.onLoginResult(LoginResultCode.LOGIN_ERROR_VERSION_LOW, null, "魅族游戏框架版本过低");
            } else {
                GameSDKData.getInstance().setMzAccountInfo(info);
                // The account is stored before startCheck runs and before the listener hears of
                // success.
                MzGameServiceManager.getInstance().startCheck(mActivity);
                mListener.onLoginResult(LoginResultCode.LOGIN_SUCCESS, info, null);
            }
        } else if (data.containsKey("retry")) {
            // Restarts as REQUEST_LOGIN whatever the original request type was.
            startRequest(REQUEST_LOGIN);
        } else {
            GameSDKData.getInstance().setMzAccountInfo(null);
            mListener.onLoginResult(LoginResultCode.LOGIN_ERROR_UNKNOWN, null, "未知异常");
        }
    }

    @Override
    public void onStartRequest(IAccountAuthService service, IAccountAuthResponse response) throws RemoteException {
        Bundle data = new Bundle();
        if (requestType == REQUEST_LOGIN_PAY_GAME) {
            data.putBoolean("is_pay_game", true);
        }
        String packageName = mActivity.getPackageName();
        data.putString("packageName", packageName);
        data.putString("appid", mGameInfo.getAppId());
        data.putString("appkey", mGameInfo.getAppKey());
        data.putString("vc", String.valueOf(Utility.getAppVersionCode(packageName, mActivity)));
        data.putString("vn", String.valueOf(Utility.getAppVersionString(packageName, mActivity)));
        data.putString("update_path", SdkInstallHelper.SDK_UPDATE_PATH);
        data.putInt("login_request_type", requestType);
        // The bound route adds the window flags here; on the transfer route, startTransferRequest
        // adds them.
        extraSystemUiVisibility(data);
        service.requestLogin(data, response);
    }
}
