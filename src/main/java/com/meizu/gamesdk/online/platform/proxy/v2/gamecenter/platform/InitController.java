/*
 * Binds to an account-auth service in the constructor, and on startRequest runs one AsyncTask.
 * That task builds a Bundle with the app id, key, package name, version code and version name, and
 * passes it to the service's init call. If no service proxy is available or the remote call throws
 * RemoteException, an error is logged on the main thread. After doInBackground returns,
 * onPostExecute releases the binding, so each instance's binding lasts only until its first task
 * ends.
 */
package com.meizu.gamesdk.online.platform.proxy.v2.gamecenter.platform;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.meizu.account.IAccountAuthService;
import com.meizu.gamesdk.gamecenter.platform.sdk.ServiceBindHelper;
import com.meizu.gamesdk.model.model.GameAppInfo;
import com.meizu.gamesdk.utils.ThreadUtils;

public class InitController {

    public static final String TAG = "InitController";

    /**
     * Created in the constructor and unbound in onPostExecute; each InitController owns its own
     * binding.
     */
    public ServiceBindHelper<IAccountAuthService> mServiceBinder;

    public Context mContext;
    public GameAppInfo mGameAppInfo;

    public InitController(Context context, GameAppInfo gameAppInfo) {
        this.mContext = context;
        this.mGameAppInfo = gameAppInfo;

        // Turns the raw IBinder handed to the helper into a typed IAccountAuthService proxy.
        ServiceBindHelper.ServiceStub<IAccountAuthService>
            stub = new ServiceBindHelper.ServiceStub<IAccountAuthService>() {
                public IAccountAuthService asInterface(IBinder binder) {
                    return IAccountAuthService.Stub.asInterface(binder);
                }
            };

        String serviceAction = "com.meizu.account.auth.service";
        String servicePackage = "com.meizu.gamecenter.service";
        // The caller's package is taken from the application context, so it is the same for any
        // Context of this app.
        String packageName = mContext.getApplicationContext().getPackageName();

        mServiceBinder = new ServiceBindHelper<IAccountAuthService>(
            context,
            stub,
            serviceAction,
            servicePackage,
            packageName
        );
    }

    private void executeServiceTask() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                // Runs on the AsyncTask's background thread; a null proxy sends control to the
                // else branch, which only logs.
                IAccountAuthService iAccountAuthService = mServiceBinder.getService();
                if (iAccountAuthService != null) {
                    try {
                        Bundle bundle = new Bundle();

                        String appid = mGameAppInfo.getAppId();
                        String appkey = mGameAppInfo.getAppKey();
                        // Both lookups use this app's own package; on failure the helpers yield 0
                        // and "" instead of throwing, so init is still sent.
                        int vc = getAppVersionCode(mContext.getPackageName(), mContext);
                        String vn = getAppVersionName(mContext.getPackageName(), mContext);

                        bundle.putString("appid", appid);
                        bundle.putString("appkey", appkey);
                        bundle.putString("packageName", mContext.getPackageName());
                        bundle.putInt("vc", vc);
                        bundle.putString("vn", vn);
                        bundle.putInt("key_sdk_version", 1);

                        // The outcome of init is not observed here; only a RemoteException is
                        // seen, and it is logged.
                        iAccountAuthService.init(bundle, null);
                    } catch (RemoteException exp) {
                        Log.w(TAG, exp);
                        // onServiceException is posted to the main thread rather than called on
                        // the worker thread.
                        ThreadUtils.doOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                onServiceException();
                            }
                        });
                    }

                } else {
                    ThreadUtils.doOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            onServiceException();
                        }
                    });
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                // Runs on the main thread after doInBackground returns normally, including both
                // failure branches, so the binding is released in those cases too.
                mServiceBinder.unbind();
            }
        };
        task.execute();
    }

    /**
     * Falls back to 0 for any lookup failure, for example a package the PackageManager does not
     * know.
     */
    private int getAppVersionCode(String packageName, Context context) {
        int code = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
             code = packageInfo.versionCode;
        } catch (Exception e) {
            Log.w(TAG, e);
        }
        return code;
    }
     
    /**
     * Falls back to "" when the lookup throws; otherwise returns whatever versionName the
     * PackageInfo holds.
     */
    private String getAppVersionName(String packageName, Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
             return packageInfo.versionName;
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
        return "";
    }

    private void onServiceException() {
        Log.e(TAG,"service exception");
    }

    public void startRequest() {
        executeServiceTask();
    }
}
