/*
 * Connects a game Activity to a remote TalvoVia service and keeps that link alive across the
 * Activity's lifecycle. The lifecycle and show/hide methods post tasks to one private
 * HandlerThread. Each task fetches the proxy from the bind helper and forwards a Bundle that
 * starts with the package name. The service calls back through mResponse, either to start an
 * activity, to exit the game, or to take a screen snapshot. When the remote binder dies,
 * retryBinderAction runs on the worker thread: it waits until the activity is in the foreground,
 * rebinds, re-sends account init and calls reBinder. The volatile flags are written by lifecycle
 * calls and read by that loop.
 */
package com.meizu.gamesdk.online.platform.proxy.v2.gamecenter.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.meizu.talvovia.IMzTalvoViaResponse;
import com.meizu.talvovia.IMzTalvoViaService;
import com.meizu.gamesdk.gamecenter.platform.RetryBindService;
import com.meizu.gamesdk.gamecenter.platform.SdkInstallHelper;
import com.meizu.gamesdk.gamecenter.platform.sdk.ServiceBindHelper;
import com.meizu.gamesdk.model.model.GameAppInfo;
import com.meizu.gamesdk.model.model.MzAccountInfo;
import com.meizu.gamesdk.online.manager.MzGameServiceManager;
import com.meizu.gamesdk.platform.CompatConstants;
import com.meizu.gamesdk.platform.GameSDKData;
import com.meizu.gamesdk.utils.GameHelper;
import com.meizu.gamesdk.utils.ScreenUtils;
import com.meizu.gamesdk.utils.ThreadUtils;

public class TalvoViaPlatformImpl extends RetryBindService {
    public static final String TAG = "TalvoViaPlatformImpl";
    public ServiceBindHelper<IMzTalvoViaService> mServiceBinder;
    public Activity mActivity;
    public HandlerThread mTaskThread;
    public Handler mTaskHandler;
    /**
     * Gravity value sent to the service as "talvovia_gravity" when onActivityCreate calls init.
     */
    public int mInitPos = 0;
    public boolean mHasTalvoViaService = true;
    public Handler mUiHandler;
    /**
     * Refreshed on the worker thread by the resume task and sent in the pause Bundle by
     * extraBundle, so a pause reports the time of the latest resume.
     */
    public long mResumeTime = System.currentTimeMillis();
    /**
     * Starts true, so a retry loop keeps sleeping until onActivityCreate or onActivityResume
     * clears it.
     */
    public volatile boolean mIsInBackground = true;
    public volatile boolean isDestory = false;
    /**
     * Callbacks invoked by the remote service. An absent "key_exit_game" reads as 0 and leads to
     * startActivity; only the value 1 finishes the activity and kills this process on the main
     * thread.
     */
    public IMzTalvoViaResponse mResponse = new IMzTalvoViaResponse.Stub() {
        public void onStartIntent(Bundle options) {
            int exit = options.getInt("key_exit_game");
            if(exit == 1){
                ThreadUtils.doOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.finish();
                        int pid = android.os.Process.myPid();
                        android.os.Process.killProcess(pid);
                    }
                });
            }else{
                startActivity(options);
            }
        }

        // Blocks the calling thread until the UI thread has saved the snapshot, as takeSnapshot
        // waits on mTakeSnapshotLock.
        public void onTakeSnapshot() {
            takeSnapshot();
        }
    };
    /**
     * Monitor shared by the wait in takeSnapshot and the notify in the runnable it posts.
     */
    public Object mTakeSnapshotLock = new Object();

    /**
     * Registered through initServiceDeth. On death it first tells the helper, then queues the
     * retry loop on the worker thread.
     */
    public IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            mServiceBinder.binderDied();
            Log.d(TAG, "binderDied()");
            retryBinderAction();
        }
    };

    public TalvoViaPlatformImpl(Activity activity, int initPos) {
        mActivity = activity;
        mInitPos = initPos;
        mUiHandler = new Handler(Looper.getMainLooper());

        ServiceBindHelper.ServiceStub<IMzTalvoViaService>
            stub = new ServiceBindHelper.ServiceStub<IMzTalvoViaService>() {
                public IMzTalvoViaService asInterface(IBinder binder) {
                    return IMzTalvoViaService.Stub.asInterface(binder);
                }
            };

        String serviceAction = "com.meizu.gamecenter.talvovia.service";
        String servicePackage = "com.meizu.gamecenter.service";
        String packageName = mActivity.getApplication().getPackageName();

        mServiceBinder = new ServiceBindHelper<IMzTalvoViaService>(
            activity,
            stub,
            serviceAction,
            servicePackage,
            packageName
        );
        // There is a single worker thread, so tasks run in post order, and a retry loop that is
        // sleeping delays every task posted after it.
        mTaskThread = new HandlerThread("TalvoViaPlatformThread");
        mTaskThread.start();
        mTaskHandler = new Handler(mTaskThread.getLooper());
    }

    /**
     * Every request Bundle starts with the package name only; callers add their own keys.
     */
    private Bundle constructOptions() {
        Bundle options = new Bundle();
        options.putString("packageName", mActivity.getApplication().getPackageName());
        return options;
    }

    /**
     * The three extra keys are added only when uid and app id are both non-empty. For example,
     * with a uid but an empty app id, the Bundle goes out with just packageName.
     */
    private Bundle extraBundle(Bundle bundle) {
        MzAccountInfo accountInfo = GameSDKData.getInstance().getMzAccountInfo();
        GameAppInfo gameInfo = GameSDKData.getInstance().getGameInfo();

        if (accountInfo != null &&
            !TextUtils.isEmpty(accountInfo.getUid()) &&
            gameInfo != null &&
            !TextUtils.isEmpty(gameInfo.getAppId())
        ) {
            bundle.putString("accountUid", accountInfo.getUid());
            bundle.putString("appid", gameInfo.getAppId());
            bundle.putLong("key_resume_time", mResumeTime);
        }
        return bundle;
    }

    /**
     * A null service throws NullPointerException here, and the catch logs it, so callers can pass
     * the proxy without checking it.
     */
    private void initServiceDeth(IMzTalvoViaService service) {
        try {
            Log.d(TAG, "linkToDeath() = " + service.toString());
            service.asBinder().linkToDeath(mDeathRecipient, 0);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Tasks are silently dropped, not queued, while mHasTalvoViaService is false.
     */
    private void runThread(Runnable r) {
        if (!mHasTalvoViaService) return;

        mTaskHandler.post(r);
    }

    /**
     * Reads the Intent stored under "intentBackgroud" and copies the game window's
     * systemUiVisibility and fullscreen state into it. Any exception, including a missing Intent,
     * is swallowed, and then nothing is started.
     */
    private void startActivity(Bundle options) {

        try{
            Intent intent = (Intent)options.getParcelable("intentBackgroud");
            Bundle extras = intent.getExtras();
            if(extras == null){
                extras = new Bundle();
            }
            extras.putInt("systemUiVisibility", mActivity.getWindow().getDecorView().getSystemUiVisibility());
            intent.putExtras(extras);

            // A bitwise test of the window flags; any set FLAG_FULLSCREEN bit gives true.
            if ((mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) > 0) {
                intent.putExtra("bFullScreen", true);
            } else {
                intent.putExtra("bFullScreen", false);
            }

            mActivity.startActivity(intent);
        }catch (Exception e){
        }
    }

    // if the activity is rotated, take snapshot first.
    private void takeSnapshot() {
        final int rotation = ScreenUtils.getRotation(mActivity);
        // When the rotation is 0, the method returns at once without a snapshot or a wait.
        if (rotation != 0) { // 0, Surface.ROTATION_0
            // The lock is held while posting, so the runnable cannot notify before wait() has
            // released the monitor: it has to acquire the same lock first.
            synchronized (mTakeSnapshotLock) {
                mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ScreenUtils.saveScreenSnapShot(mActivity);
                            synchronized (mTakeSnapshotLock) {
                                mTakeSnapshotLock.notify();
                            }
                        }
                });
                try {
                    mTakeSnapshotLock.wait();
                } catch (InterruptedException e) {
                    Log.w(TAG, e.getMessage());
                }
            }
        }
    }

    public void hideTalvoVia() {
        this.runThread(new Runnable() {
            @Override
            public void run() {
                IMzTalvoViaService iMzTalvoViaService = mServiceBinder.getService();
                if (iMzTalvoViaService != null) {
                    try {
                        if (mActivity != null) {
                            Bundle options = constructOptions();
                            iMzTalvoViaService.hideTalvoVia(options);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void init(final int talvoviaInitPos) {
        // Runs on the caller's thread before the task is queued.
        CompatConstants.initCarServicePkgName(mActivity.getApplicationContext());
        runThread(new Runnable() {
            @Override
            public void run() {
                try {
                    IMzTalvoViaService iMzTalvoViaService = mServiceBinder.getService();
                    // A null proxy triggers one retry through RetryBindService, a 1000 ms sleep
                    // and a second fetch. If that fetch is also null, neither init nor the death
                    // link happens.
                    if (iMzTalvoViaService == null) {
                        retry = true;
                        retry(mActivity);
                        Thread.sleep(1000);

                        iMzTalvoViaService = mServiceBinder.getService();
                    }

                    if (iMzTalvoViaService != null) {
                        // After destroy the activity is null, so init is skipped, but the death
                        // link is still registered.
                        if (mActivity != null) {
                            Bundle options = constructOptions();
                            options.putInt("talvovia_gravity", talvoviaInitPos);
                            iMzTalvoViaService.init(options);
                        }
                        initServiceDeth(iMzTalvoViaService);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void onActivityCreate() {
        init(mInitPos);
        mIsInBackground = false;
        isDestory = false;
    }

    /**
     * Sets isDestory so the retry loop exits, and ends the worker thread once its queued tasks
     * ran. Tasks still queued see a null mActivity and skip their calls.
     */
    public void onActivityDestroy() {
        if (mServiceBinder != null) {
            mServiceBinder.unbind();
        }
        mActivity = null;
        isDestory = true;
        // Handler.post on a quit looper returns false, so tasks posted after this point never run.
        mTaskThread.quitSafely();
        MzGameServiceManager.getInstance().stopCheck();
    }

    public void onActivityPause() {
        Log.d(TAG, "onActivityPause");
        // The flag is set before the task is posted, so a retry loop that is already running
        // starts sleeping on its next pass.
        mIsInBackground = true;
        runThread(new Runnable() {
            @Override
            public void run() {
                IMzTalvoViaService iMzTalvoViaService = mServiceBinder.getService();
                if (iMzTalvoViaService != null) {
                    try {
                        if (mActivity != null) {
                            Bundle options = constructOptions();
                            // The pause Bundle carries packageName plus the account fields from
                            // extraBundle when they are present.
                            iMzTalvoViaService.onPause(extraBundle(options));
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void onActivityResume() {
        Log.d(TAG, "onActivityResume");
        mIsInBackground = false;
        runThread(new Runnable() {
            @Override
            public void run() {
                IMzTalvoViaService iMzTalvoViaService = mServiceBinder.getService();
                if (iMzTalvoViaService != null) {
                    try {
                        if (mActivity != null) {
                            // The service receives mResponse on every resume, which is how the
                            // callbacks above reach it.
                            mResumeTime = System.currentTimeMillis();
                            Bundle options = constructOptions();
                            iMzTalvoViaService.onResume(options, mResponse);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void retryBinderAction() {
        this.runThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Polls every 3000 ms while in the background and stops once isDestory is set.
                    // In the foreground it makes one pass and returns, whatever that pass finds.
                    while (!isDestory) {
                        if (mIsInBackground) {
                            Thread.sleep(3000);
                        } else {
                            // If neither check holds, the return after this block ends the loop
                            // without rebinding; nothing retries until the binder dies again.
                            if (SdkInstallHelper.isSdkInstalled(mActivity) || GameHelper.isCarGame()) {
                                IMzTalvoViaService iMzTalvoViaService = mServiceBinder.getService();
                                if (iMzTalvoViaService == null) {
                                    retry = true;
                                    retry(mActivity);
                                    // Waits 3000 ms after asking for a rebind, then makes one more
                                    // fetch.
                                    Thread.sleep(3000);

                                    iMzTalvoViaService = mServiceBinder.getService();
                                }

                                // Re-sends account init through a new InitController, which binds
                                // and unbinds its own connection.
                                if (GameSDKData.getInstance().getGameInfo() != null) {
                                    new InitController(mActivity, GameSDKData.getInstance().getGameInfo()).startRequest();
                                }

                                Bundle options = constructOptions();
                                // reBinder needs both a proxy and an activity, but initServiceDeth
                                // is still called, and it logs and absorbs a null proxy.
                                if (iMzTalvoViaService != null && mActivity != null) {
                                    iMzTalvoViaService.reBinder(options);
                                }
                                initServiceDeth(iMzTalvoViaService);
                                return;
                            }
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The override only logs; the actual rebinding is done by the retry and fetch calls in init
     * and retryBinderAction.
     */
    @Override
    public void retryRequest() {
        Log.i(TAG, "retry bind service");
    }

    /**
     * Like hideTalvoVia, this does nothing once the activity is null or no proxy is available.
     */
    public void showTalvoVia() {
        this.runThread(new Runnable() {
            @Override
            public void run() {
                IMzTalvoViaService iMzTalvoViaService = mServiceBinder.getService();
                if (iMzTalvoViaService != null) {
                    try {
                        if (mActivity != null) {
                            Bundle options = constructOptions();
                            iMzTalvoViaService.showTalvoVia(options);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
