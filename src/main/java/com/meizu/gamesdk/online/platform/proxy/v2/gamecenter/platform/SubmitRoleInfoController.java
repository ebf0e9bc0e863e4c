/*
 * Sends a game's role info to the account service as an event-track request, tagged with the
 * calling package name and type 3002. When the service reports an error, the role info is saved to
 * RoleInfoSP. PlatformImpl.login later resubmits it through RoleInfoRequest whenever saved info
 * exists. Results and exceptions are only logged.
 */
package com.meizu.gamesdk.online.platform.proxy.v2.gamecenter.platform;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.meizu.account.IAccountAuthResponse;
import com.meizu.account.IAccountAuthService;
import com.meizu.gamesdk.gamecenter.platform.BaseController;
import com.meizu.gamesdk.model.model.GameAppInfo;
import com.meizu.gamesdk.online.common.event.role.RoleInfoSP;

public class SubmitRoleInfoController extends BaseController {

    public static final String TAG = "SubmitRoleInfoController";

    /**
     * Nested unchanged as the submit-role-info bundle, and the same object is saved on error.
     */
    public Bundle gameRoleInfo;

    public SubmitRoleInfoController(Activity activity,
                              Bundle gameRoleInfo,
                              GameAppInfo gameAppInfo) {
        super(activity, gameAppInfo);
        this.gameRoleInfo = gameRoleInfo;
    }

    @Override
    public void onStartRequest(IAccountAuthService service, IAccountAuthResponse response) throws RemoteException {
        Bundle bundle = new Bundle();
        bundle.putString("packageName", mActivity.getPackageName());
        bundle.putInt("type", 3002);
        bundle.putBundle("key_bundle_submit_role_info", gameRoleInfo);
        service.onEventTrack(bundle, response);
    }

    @Override
    public void onServiceResult(Bundle response) {
        Log.e(TAG,"onServiceResult");
    }

    /**
     * Only this error path saves the info; onServiceException just logs, so role info from an
     * exception is not kept for resubmission.
     */
    @Override
    public void onServiceError(int code, String message) {
        Log.e(TAG,"service error : "+ message + " , " + code);
        RoleInfoSP.save(mActivity.getApplicationContext(),gameRoleInfo);
    }

    @Override
    public void onServiceException() {
        Log.e(TAG,"service exception");
    }
}
