package com.meizu.gamesdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {

    public static Handler sMainHandler;
    /** Short jobs such as http requests, run side by side. */
    public static final ExecutorService ASYNC_EXECUTOR = Executors.newCachedThreadPool();
    /** Long jobs run one after another. */
    public static final ExecutorService BACKGROUND_EXECUTOR = Executors.newSingleThreadExecutor();

    public static synchronized Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    /**
     * Always posts, so the runnable runs after the caller has returned, even on the main thread.
     */
    public static void doOnMainThread(Runnable runnable) {
        getMainHandler().post(runnable);
    }

    public static void doOnAsyncThread(Runnable runnable) {
        ASYNC_EXECUTOR.execute(runnable);
    }

    public static void doOnBackgroundThread(Runnable runnable) {
        BACKGROUND_EXECUTOR.execute(runnable);
    }
}
