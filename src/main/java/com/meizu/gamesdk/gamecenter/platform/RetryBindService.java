/*
 * Gives subclasses one retry after a failed service binding. retry asks the game center to run
 * RetryTransferActivity, waits for its "run" broadcast, then calls retryRequest. The retry flag is
 * cleared on the first call, so later calls return at once.
 */
package com.meizu.gamesdk.gamecenter.platform;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.meizu.gamesdk.platform.CompatConstants;
import com.meizu.gamesdk.utils.GameHelper;
import com.meizu.gamesdk.utils.Utility;

public abstract class RetryBindService {
    /**
     * Starts true and becomes false after the first retry call, whichever branch that call took.
     */
    public boolean retry = true;
    public final String TAG = RetryBindService.class.getSimpleName();
    public BroadcastReceiver mReceiver;
    public final String IS_RE_BINDER = "isReBinder";

    public abstract void retryRequest();

    /**
     * Example: with service version 4001000 on a non-car game, nothing is registered or started
     * and retry just becomes false. With version 4002000 or higher, or on a car game, the receiver
     * is registered before RetryTransferActivity is launched.
     */
    public void retry(final Activity activity) {
        if (!retry) {
            return;
        }
        if (Utility.getAppVersionCode("com.meizu.gamecenter.service", activity) >= 4002000 || GameHelper.isCarGame()) {
            registerTransferReceiver(activity);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ComponentName componentName = new ComponentName(CompatConstants.getGameServicePkgName(activity), "com.meizu.account.login.RetryTransferActivity");
                        final Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_FROM_BACKGROUND);
                        intent.setComponent(componentName);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        // The launch failed, so no broadcast will come; the receiver is removed
                        // and retryRequest runs immediately.
                        Log.w(TAG, e);
                        activity.getApplicationContext().unregisterReceiver(mReceiver);
                        retryRequest();
                    }
                }
            });
        }
        retry = false;
    }

    /**
     * Registers on the application context; on the first "run" broadcast it calls retryRequest and
     * then unregisters itself.
     */
    private void registerTransferReceiver(final Activity activity) {
        IntentFilter intentFilter = new IntentFilter("com.meizu.gamecenter.service.run");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                retryRequest();
                activity.getApplicationContext().unregisterReceiver(mReceiver);
            }
        };
        activity.getApplicationContext().registerReceiver(mReceiver, intentFilter);
    }
}
