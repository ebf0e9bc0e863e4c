/*
 * Performs payment on top of BaseController. MzBuyInfo is extended with the app id and key into a
 * request bundle. That bundle is sent either through the transfer activity, with transaction_type
 * 10002, or through the bound service's requestPay. Every outcome is reported to MzPayListener
 * together with mBuyInfo's bundle.
 */
package com.meizu.gamesdk.gamecenter.platform;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.meizu.account.IAccountAuthResponse;
import com.meizu.account.IAccountAuthService;
import com.meizu.gamesdk.model.callback.MzPayListener;
import com.meizu.gamesdk.model.model.GameAppInfo;
import com.meizu.gamesdk.model.model.MzBuyInfo;
import com.meizu.gamesdk.model.model.MzBuyInfoExtend;
import com.meizu.gamesdk.model.model.PayResultCode;

public class PayController extends BaseController {
    public static final String TAG = "PayController";
    public MzPayListener mListener;
    public MzBuyInfo mBuyInfo;

    /**
     * The listener and the buy info are checked after the superclass constructor has validated the
     * activity.
     */
    public PayController(Activity activity, MzPayListener listener, GameAppInfo appInfo, MzBuyInfo buyInfo) {
        super(activity, appInfo);
        this.mListener = listener;
        this.mBuyInfo = buyInfo;
        if (mListener == null || buyInfo == null) {
            throw new IllegalArgumentException("Params cant be null!");
        }
    }

    @Override
    public Bundle getTransactExtraBundle() {
        String packageName = mActivity.getPackageName();
        MzBuyInfoExtend buyInfoExtend = new MzBuyInfoExtend(mBuyInfo, mGameInfo.getAppId(), mGameInfo.getAppKey());
        Bundle data = buyInfoExtend.toBundle();
        data.putInt("transaction_type", 10002);
        data.putString("packageName", packageName);

        return data;
    }

    @Override
    public void onServiceException() {
        Log.e(TAG, "service exception.");
        mListener.onPayResult(PayResultCode.PAY_ERROR_SERVICE_EXCEPTION, mBuyInfo.toBundle(), "游戏服务发生异常");
    }

    @Override
    public void onServiceError(int code, String error) {
        Log.e(TAG, "service error : " + error + " , " + code);
        // fixCode maps the service's error code before it reaches the listener.
        mListener.onPayResult(PayResultCode.fixCode(code), mBuyInfo
                .toBundle(), error);
    }

    @Override
    public void onServiceResult(Bundle data) {
        // Only the presence of "paySuccess" is tested; its value is never read. Any other result
        // bundle becomes PAY_ERROR_UNKNOWN.
        if (data.containsKey("paySuccess")) {
            mListener.onPayResult(PayResultCode.PAY_SUCCESS, mBuyInfo
                    .toBundle(), null);
        } else {
            mListener.onPayResult(PayResultCode.PAY_ERROR_UNKNOWN, mBuyInfo
                    .toBundle(), "游戏服务发生异常");
        }
    }

    @Override
    public void onStartRequest(IAccountAuthService service, IAccountAuthResponse response) throws RemoteException {
        String packageName = mActivity.getPackageName();
        MzBuyInfoExtend buyInfoExtend = new MzBuyInfoExtend(mBuyInfo, mGameInfo.getAppId(), mGameInfo.getAppKey());
        Bundle data = buyInfoExtend.toBundle();
        data.putString("packageName", packageName);
        // The bound route adds the window flags here; the transfer route gets them from
        // startTransferRequest.
        extraSystemUiVisibility(data);
        service.requestPay(data, response);
    }
}
