/*
 * Sends a one-way logout to the game center's account service. startRequest collects the window's
 * system UI flags when the context is an Activity. A BinderServiceTask then fetches the service in
 * the background, adds the package name and key_sdk_version 1, calls requestLogout with no
 * response callback, and unbinds afterwards. Failures are only logged through the static
 * onServiceException on the main thread; the caller never receives a result.
 */
package com.meizu.gamesdk.gamecenter.platform;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.meizu.account.IAccountAuthService;
import com.meizu.gamesdk.gamecenter.platform.sdk.ServiceBindHelper;
import com.meizu.gamesdk.model.model.GameAppInfo;
import com.meizu.gamesdk.utils.ThreadUtils;

import java.lang.ref.WeakReference;

public class LogoutController {
    public static final String TAG = "LogoutController";
    public Context mContext;
    public ServiceBindHelper<IAccountAuthService> mServiceBinder;
    public GameAppInfo mGameAppInfo;

    public LogoutController(Context context, GameAppInfo gameAppInfo) {
        mContext = context;
        mGameAppInfo = gameAppInfo;
        ServiceBindHelper.ServiceStub<IAccountAuthService> stub = new ServiceBindHelper.ServiceStub<IAccountAuthService>() {
            @Override
            public IAccountAuthService asInterface(IBinder iBinder) {
                return IAccountAuthService.Stub.asInterface(iBinder);
            }
        };
        // The binder is built once here, so every startRequest on this controller uses the same
        // helper.
        mServiceBinder = new ServiceBindHelper<IAccountAuthService>(context, stub, "com.meizu.account.auth.service","com.meizu.gamecenter.service", context.getApplicationContext().getPackageName());
    }

    private void executeServiceTask(Bundle parameters) {

        new BinderServiceTask(mServiceBinder, mContext, parameters).execute();
    }

    /**
     * Static, so the task keeps no reference to the controller; the context is held only through a
     * WeakReference.
     */
    public static class BinderServiceTask extends AsyncTask<Void, Void, Void> {
        public ServiceBindHelper<IAccountAuthService> serviceBinder;
        public WeakReference<Context> weakReference;
        public Bundle data;
        public BinderServiceTask(ServiceBindHelper<IAccountAuthService> serviceBinder, Context context, Bundle data) {
            this.serviceBinder = serviceBinder;
            this.weakReference = new WeakReference<Context>(context);
            this.data = data;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            IAccountAuthService service = serviceBinder.getService();
            if (service != null) {
                try {
                    Context context = weakReference.get();
                    String packageName = context.getApplicationContext().getPackageName();
                    data.putString("packageName", packageName);
                    data.putInt("key_sdk_version", 1);
                    // Passing a null response means any reply from the service is not observed.
                    service.requestLogout(data, null);
                } catch (RemoteException e) {
                    Log.w(TAG, e);
                    ThreadUtils.doOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            onServiceException();
                        }
                    });
                }
            } else {
                // No service was obtained; this is logged the same way as a remote failure, with
                // no retry.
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
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after the background call, whether or not the service was
            // reached.
            serviceBinder.unbind();
        }
    }


    /**
     * Only logs; nothing is reported back to the game.
     */
    public static void onServiceException() {
        Log.e(TAG, "service exception");
    }

    public void startRequest() {

        Bundle data = new Bundle();
        //send systemUiVisibility
        if(mContext instanceof Activity){
            Activity activity = (Activity)mContext;
            int systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
            data.putInt("systemUiVisibility",systemUiVisibility);
        }

        executeServiceTask(data);

    }

}
