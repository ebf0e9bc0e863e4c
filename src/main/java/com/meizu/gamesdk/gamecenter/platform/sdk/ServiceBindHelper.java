/*
 * Binds to a remote Android service chosen by action and package, and hands callers its typed
 * interface. bindService registers this object as the ServiceConnection. onServiceConnected
 * converts the binder through the ServiceStub and wakes threads blocked in getService.
 * onServiceDisconnected and binderDied clear the cached interface, so the next getService binds
 * again. mBinding blocks duplicate binds, while mBound records whether unbind still has a
 * registration to release.
 */
package com.meizu.gamesdk.gamecenter.platform.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import com.meizu.gamesdk.platform.CompatConstants;
import com.meizu.gamesdk.utils.GameHelper;

public class ServiceBindHelper<T extends IInterface> implements ServiceConnection {

    public static final String TAG = "TalvoViaServiceTag";

    /**
     * Typed interface from the latest connection; null before connecting and after any disconnect.
     */
    public T mService;
    public Context mContext;
    public ServiceStub<T> mStub;
    public String mServiceAction;
    public String mServicePackage;
    public String gamePkgName;
    /**
     * True from a successful bind until a disconnect, binderDied or unbind; while it is set,
     * bindService returns true without binding again.
     */
    public boolean mBinding;
    /** Set while a bindService call has registered this connection, until unbind releases it. */
    public boolean mBound;
    public OnServiceDisConnectedCallBack mOnServiceDisConnectedCallBack;

    public ServiceBindHelper(Context pContext, ServiceStub<T> pStub, String pAction, String servicePackage, String packageName) {
        mContext = pContext;
        mStub = pStub;
        mServiceAction = pAction;
        mServicePackage = servicePackage;
        // When GameHelper.isCarGame() is true, servicePackage is replaced by the result of
        // CompatConstants.getGameServicePkgName.
        if (GameHelper.isCarGame()) {
            mServicePackage = CompatConstants.getGameServicePkgName(pContext );
        }
        gamePkgName = packageName;
    }

    public synchronized boolean bindService() {
        if (!mBinding) {
            Intent intent = new Intent();
            intent.setAction(mServiceAction);
            // Repeats the constructor's lookup, so each new bind uses the current result.
            if (GameHelper.isCarGame()) {
                mServicePackage = CompatConstants.getGameServicePkgName(mContext);
            }
            intent.setPackage(mServicePackage);
            // The caller's package name travels as the "packageName" extra for the service to
            // read.
            intent.putExtra("packageName",gamePkgName);

            long start = System.currentTimeMillis();
            boolean result = false;
            // An exception from bindService is logged and treated as a failed bind, leaving both
            // flags unset.
            try {
                result = mContext.bindService(intent, ServiceBindHelper.this, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i(TAG, "bindService:" + result + "   +" + (System.currentTimeMillis() - start));

            if (result) {
                mBinding = true;
                mBound = true;
            } else {
                Log.e(TAG, "cant bind gb service!");
            }

            return result;
        } else {
            return true;
        }
    }

    /**
     * Clears the connection state but leaves mBound set, so unbind can still release the
     * registration after the binder dies.
     */
    public void binderDied() {
        mService = null;
        mBinding = false;
    }

    /**
     * Returns the cached interface, or binds and waits up to 2000 ms. wait releases this monitor,
     * so onServiceConnected can enter its synchronized block and call notifyAll. On timeout or
     * interrupt the result can still be null. If a bind is already pending, bindService returns
     * true and this call simply waits again.
     */
    public synchronized T getService() {
        if (mService == null) {
            if (!bindService()) {
                Log.e(TAG, "cant find service for action : " + mServiceAction);
                return null;
            }

            try {
                wait(2000);
            } catch (InterruptedException e) {
                Log.w(TAG, e);
            }
        }
        return mService;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binderService) {
        Log.d(TAG, "get service.");
        mBinding = true;
        // mService is assigned before notifyAll, so a woken getService sees it.
        mService = mStub.asInterface(binderService);
        synchronized (ServiceBindHelper.this) {
            ServiceBindHelper.this.notifyAll();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.w(TAG, "lost service. - " + name.getClassName());
        mService = null;
        mBinding = false;
        // The callback is optional; nothing is reported when none was set.
        if (mOnServiceDisConnectedCallBack != null) {
            mOnServiceDisConnectedCallBack.onDisConnected();
        }
    }

    public void setOnServiceDisConnectedCallBack(OnServiceDisConnectedCallBack pOnServiceDisConnectedCallBack) {
        mOnServiceDisConnectedCallBack = pOnServiceDisConnectedCallBack;
    }

    /**
     * Releases the connection while a bind is registered, connected, pending or disconnected.
     * Failures from unbindService are logged, not thrown.
     */
    public void unbind() {
        try {
            if (mBound) {
                // mBound is cleared before unbindService, so a call that throws cannot lead to a
                // second release.
                mBound = false;
                mContext.unbindService(this);
                mService = null;
                mBinding = false;
            }
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    /**
     * Converts the raw binder into T, for example through an AIDL Stub's asInterface.
     */
    public interface ServiceStub<T> {
        public T asInterface(IBinder binderService);
    }

    /**
     * Notified from onServiceDisconnected after the connection state has been cleared.
     */
    public interface OnServiceDisConnectedCallBack {
        void onDisConnected();
    }

}
