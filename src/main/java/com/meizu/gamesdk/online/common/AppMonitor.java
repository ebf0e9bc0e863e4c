/*
 * Turns Android activity lifecycle events into three app-wide notifications, through one lazily
 * created instance. Nothing is counted until initialize has registered this object with the
 * Application. Two counters drive the events: one for activities started minus stopped, one for
 * activities created minus destroyed. An event fires only where a count reaches 1 or 0. Each
 * dispatch walks a copy of the callback list, taken under the same lock as register and
 * unRegister, so a callback may unregister itself while it is being notified.
 */
package com.meizu.gamesdk.online.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the app's activities: foreground when the first activity starts, background when the
 * last one stops, UI destroyed when the last created one is destroyed.
 */
public class AppMonitor implements Application.ActivityLifecycleCallbacks {

    public interface Callback {
        void onAppForeground();

        void onAppBackground();

        void onAppUIDestroyed();
    }

    public static AppMonitor sInstance;

    public final List<Callback> mCallbacks = new ArrayList<>();
    public Application mApplication;
    public int mStartedCount = 0;
    public int mCreatedCount = 0;

    public static synchronized AppMonitor get() {
        if (sInstance == null) {
            sInstance = new AppMonitor();
        }
        return sInstance;
    }

    /**
     * Registers once; later calls keep the first application.
     */
    public void initialize(Context context) {
        if (mApplication == null) {
            mApplication = (Application) context.getApplicationContext();
            mApplication.registerActivityLifecycleCallbacks(this);
        }
    }

    public synchronized void register(Callback callback) {
        // Null and an already present callback are ignored, so a callback registered twice is
        // still notified once.
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public synchronized void unRegister(Callback callback) {
        mCallbacks.remove(callback);
    }

    private synchronized Callback[] callbacks() {
        return mCallbacks.toArray(new Callback[0]);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mCreatedCount++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Pre-increment, so only the step from 0 to 1 notifies; a second activity starting takes
        // the count from 1 to 2 without a callback.
        if (++mStartedCount == 1) {
            for (Callback callback : callbacks()) {
                callback.onAppForeground();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Moving between the app's own activities does not notify: Android starts the next
        // activity before it stops the previous one, which keeps the count at 1 or more.
        if (--mStartedCount == 0) {
            for (Callback callback : callbacks()) {
                callback.onAppBackground();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The activity that calls initialize was created before this registered, so the count
        // stops at 0.
        if (mCreatedCount > 0) {
            mCreatedCount--;
        }
        // Checked after the clamp, so a destroy that finds the count already at 0 notifies again.
        if (mCreatedCount == 0) {
            for (Callback callback : callbacks()) {
                callback.onAppUIDestroyed();
            }
        }
    }
}
