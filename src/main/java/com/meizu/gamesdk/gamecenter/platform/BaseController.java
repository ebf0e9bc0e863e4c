/*
 * Drives one request from a game to the game-center service by one of two routes. The first binds
 * its account service and calls it on a background thread. The second launches the service's
 * transfer activity with a response binder packed into the intent extras. Subclasses supply the
 * request through onStartRequest or getTransactExtraBundle and handle three outcomes, each posted
 * to the activity's main looper through mUiHandler. startRequest picks the route from the request
 * type, the installed service's version code and the car-game flag. When no service is obtained,
 * the inherited retry flag allows one call to RetryBindService.retry before the request fails.
 */
package com.meizu.gamesdk.gamecenter.platform;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.meizu.account.IAccountAuthResponse;
import com.meizu.account.IAccountAuthService;
import com.meizu.gamesdk.gamecenter.platform.sdk.ServiceBindHelper;
import com.meizu.gamesdk.model.model.GameAppInfo;
import com.meizu.gamesdk.platform.CompatConstants;
import com.meizu.gamesdk.utils.GameHelper;
import com.meizu.gamesdk.utils.Utility;

public abstract class BaseController extends RetryBindService {
    /**
     * Request codes stored in requestType. startRequest sends 1, 2, 3, 4, 5 and 7 through a
     * version check; any other code, including 6, goes straight to startServiceRequest.
     */
    public static final int REQUEST_LOGIN = 1;
    public static final int REQUEST_PAY = 2;
    public static final int REQUEST_EXIT = 3;
    public static final int REQUEST_AUTHENTICATE = 4;
    public static final int REQUEST_LOGIN_PAY_GAME = 5;
    public static final int REQUEST_SUBMIT_ROLE_INFO = 6;
    public static final int REQUEST_LOGIN_OFF_GAME = 7;


    public final String TAG = "BaseController";

    /**
     * Supplies the main looper, the package manager, the window's UI flags and the context used to
     * start activities and register receivers.
     */
    public Activity mActivity;
    public GameAppInfo mGameInfo;

    /**
     * Set by startRequest and again by startServiceRequest; subclasses read it when building
     * request bundles and interpreting results.
     */
    public int requestType;

    /**
     * Waits for the service's "run" broadcast. It unregisters itself after firing, and is also
     * unregistered when starting the transfer activity fails.
     */
    public BroadcastReceiver mReceiver;

    /**
     * An IllegalArgumentException is thrown for a null activity before the handler is built;
     * gameInfo is not checked.
     */
    public BaseController(Activity activity, GameAppInfo gameInfo) {
        this.mActivity = activity;
        this.mGameInfo = gameInfo;
        if (mActivity == null) {
            throw new IllegalArgumentException("activity cant be null!");
        }
        this.mUiHandler = new Handler(mActivity.getMainLooper());
    }

    /**
     * Outcome hooks. The service-side paths reach them through runOnUi, so subclasses handle
     * results on the main thread.
     */
    public abstract void onServiceException();

    public abstract void onServiceError(int code, String error);

    public abstract void onServiceResult(Bundle data);

    /**
     * Runs on the AsyncTask background thread with a bound service. The implementation must issue
     * the call and pass response along; a RemoteException it throws is turned into
     * onServiceException.
     */
    public abstract void onStartRequest(IAccountAuthService service, IAccountAuthResponse response) throws RemoteException;

    /**
     * Replaced by each startServiceRequest call; executeServiceTask and retryRequest read whatever
     * binder was set last.
     */
    public ServiceBindHelper<IAccountAuthService> mServiceBinder;
    public Handler mUiHandler;


    /**
     * Fetches the bound service off the main thread and hands it to onStartRequest with a response
     * stub whose onError and onResult repost to the main thread. onPostExecute then unbinds once
     * doInBackground has returned.
     */
    private void executeServiceTask() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                IAccountAuthService service = mServiceBinder.getService();
                if (service != null) {
                    try {
                        onStartRequest(service, new IAccountAuthResponse.Stub() {
                            @Override
                            public void onError(final int errorCode, final String errorMessage) throws RemoteException {
                                runOnUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        onServiceError(errorCode, errorMessage);
                                    }
                                });

                            }

                            @Override
                            public void onResult(final Bundle data) throws RemoteException {
                                runOnUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        onServiceResult(data);
                                    }
                                });

                            }

                            // Unlike onError and onResult, this callback is not posted to the UI
                            // handler. It starts the supplied intent only when the bundle carries
                            // one under "intent".
                            @Override
                            public void onStartIntent(final Bundle data) {
                                if (data.containsKey("intent")) {
                                    startRequestedActivity((Intent) data.getParcelable("intent"));
                                }
                            }


                        });

                    } catch (RemoteException e) {
                        Log.w(TAG, e);
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                onServiceException();
                            }
                        });

                    }
                } else {
                    // No service was obtained. While retry is still true, retry(mActivity) is
                    // attempted; after that, the caller gets onServiceException.
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            if (retry) {
                                retry(mActivity);
                            } else {
                                onServiceException();
                            }
                        }
                    });

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread after doInBackground, whether the request call
                // succeeded, failed or never happened.
                mServiceBinder.unbind();
            }

        };

        task.execute();
    }

    /**
     * Copies the decor view's current system UI visibility flags into data under
     * "systemUiVisibility". The activity must have a window.
     */
    public void extraSystemUiVisibility(Bundle data) {
        int systemUiVisibility = mActivity.getWindow().getDecorView().getSystemUiVisibility();
        data.putInt("systemUiVisibility", systemUiVisibility);
    }

    /**
     * Posting rather than running inline means callbacks run on a later main-loop turn, even when
     * the caller is already on the main thread.
     */
    private void runOnUi(Runnable run) {
        mUiHandler.post(run);
    }

    /**
     * Called from RetryBindService after the retry broadcast, or when the retry activity could not
     * be started. It reuses the current mServiceBinder.
     */
    @Override
    public void retryRequest() {
        Log.i(TAG, "retry bind service");
        executeServiceTask();
    }

    /**
     * Example: REQUEST_PAY with an installed service below VC_COMPAT_NEW_BINDER on a non-car game
     * goes to startServiceRequest(2). The same request on a car game, or with a newer service,
     * goes to startTransferRequest.
     */
    public void startRequest(int requestType) {
        this.requestType = requestType;
        if (requestType == REQUEST_LOGIN || requestType == REQUEST_PAY
                || requestType == REQUEST_EXIT || requestType == REQUEST_AUTHENTICATE
                || requestType == REQUEST_LOGIN_PAY_GAME || requestType == REQUEST_LOGIN_OFF_GAME) {
            if (Utility.getAppVersionCode("com.meizu.gamecenter.service", mActivity) < CompatConstants.VC_COMPAT_NEW_BINDER
                    && !GameHelper.isCarGame()) {
                startServiceRequest(requestType);
            } else {
                startTransferRequest();
            }
        } else {
            startServiceRequest(requestType);
        }
    }

    private void startServiceRequest(int requestType) {

        // Converts the raw IBinder from the binding into the account-service interface.
        ServiceBindHelper.ServiceStub<IAccountAuthService> stub = new ServiceBindHelper.ServiceStub<IAccountAuthService>() {
            @Override
            public IAccountAuthService asInterface(IBinder iBinder) {
                return IAccountAuthService.Stub.asInterface(iBinder);
            }
        };
        mServiceBinder = new ServiceBindHelper<IAccountAuthService>(mActivity, stub, "com.meizu.account.auth.service", "com.meizu.gamecenter.service", mActivity.getApplication().getPackageName());
        this.requestType = requestType;
        // Because && binds tighter than ||, this binds at once when the service version is below
        // 43 on a non-car game, or for any request except login and pay. Example: version 50 with
        // REQUEST_PAY takes the broadcast path, while version 50 with REQUEST_EXIT binds
        // immediately.
        if (Utility.getAppVersionCode("com.meizu.gamecenter.service", mActivity) < 43
                && !GameHelper.isCarGame()
                || (requestType != REQUEST_LOGIN && requestType != REQUEST_PAY)) {
            executeServiceTask();
        } else {
            // The receiver is registered before TransferActivity is launched, so the "run"
            // broadcast that triggers binding is already being listened for.
            registerTransferReceiver();
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ComponentName componentName = new ComponentName(CompatConstants.getGameServicePkgName(mActivity), "com.meizu.account.login.TransferActivity");
                        final Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(componentName);
                        mActivity.startActivity(intent);
                    } catch (Exception e) {
                        Log.w(TAG, e);
                        // The launch failed, so no "run" broadcast will arrive; the receiver is
                        // dropped and the failure is reported directly.
                        mActivity.getApplicationContext().unregisterReceiver(mReceiver);
                        onServiceException();
                    }
                }
            });
        }
    }

    /**
     * On the "run" broadcast, binds and calls the service via executeServiceTask, then
     * unregisters, so a later broadcast does not repeat the request.
     */
    private void registerTransferReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.meizu.gamecenter.service.run");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                executeServiceTask();
                mActivity.getApplicationContext().unregisterReceiver(mReceiver);
            }
        };
        mActivity.getApplicationContext().registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Default extras for the transfer route. Subclasses override this with their request fields,
     * and startTransferRequest also tolerates a null return.
     */
    public Bundle getTransactExtraBundle() {
        return new Bundle();
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void startTransferRequest() {

        try {
            final Intent intent = new Intent();
            if (GameHelper.isCarGame()) {
                intent.setAction("com.meizu.gamecenter.service.transfer");
                intent.setPackage(CompatConstants.getGameServicePkgName(mActivity));
            } else {
                final ComponentName componentName = new ComponentName(CompatConstants.getGameServicePkgName(mActivity), "com.meizu.account.login.TransferActivity");
                intent.setComponent(componentName);
            }
            Bundle data = getTransactExtraBundle();
            if (data == null) {
                data = new Bundle();
            }
            //send systemUiVisibility
            extraSystemUiVisibility(data);
            data.putBinder("binder_response", new IAccountAuthResponse.Stub() {
                @Override
                public void onError(final int errorCode, final String errorMessage) throws RemoteException {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            onServiceError(errorCode, errorMessage);
                        }
                    });

                }

                @Override
                public void onResult(final Bundle data) throws RemoteException {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            onServiceResult(data);
                        }
                    });

                }

                @Override
                public void onStartIntent(final Bundle data) {
                    if (data.containsKey("intent")) {
                        startRequestedActivity((Intent) data.getParcelable("intent"));
                    }
                }
            });

            intent.putExtras(data);
            startActivityForService(intent);
        } catch (Exception e) {
            Log.w(TAG, e);
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    // Only failures while building the intent arrive here as error 6; a failed
                    // launch is reported by startActivityForService as onServiceException.
                    onServiceError(6, "start Request exception!");
                }
            });

        }

    }

    /**
     * A launch failure is logged and reported as onServiceException on the main thread instead of
     * being thrown.
     */
    private void startActivityForService(Intent intent) {
        try {
            mActivity.startActivity(intent);
        } catch (Exception e) {
            Log.w(TAG, e);
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    onServiceException();
                }
            });
        }
    }

    /**
     * Handles intents the service asks this app to start.
     */
    private void startRequestedActivity(Intent intent) {
        if (intent != null) {
            // Clears all four URI-grant flags before the intent is resolved or started.
            intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            ComponentName target = intent.resolveActivity(mActivity.getPackageManager());
            // An intent resolving to an activity in this app's own package is refused and reported
            // as onServiceException. An intent that resolves to nothing still goes to
            // startActivityForService.
            if (target != null && mActivity.getPackageName().equals(target.getPackageName())) {
                Log.w(TAG, "intent target not allowed: " + target);
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        onServiceException();
                    }
                });
                return;
            }
        }
        startActivityForService(intent);
    }

}
