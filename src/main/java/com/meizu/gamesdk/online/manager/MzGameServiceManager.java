/*
 * Polls once a minute whether the game framework is still installed and, when it is found missing,
 * stops polling and shows a one-button dialog whose confirmation finishes the activity and ends
 * the process. One shared instance owns a scheduled executor: startCheck queues the periodic
 * probe, and both stopCheck and the dialog path shut that executor down. Shutdown is final,
 * because the executor is created only in the private constructor, so a startCheck after stopCheck
 * or after the dialog schedules nothing.
 */
package com.meizu.gamesdk.online.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import com.meizu.gamesdk.gamecenter.platform.SdkInstallHelper;
import com.meizu.gamesdk.gamecenter.platform.WidgetHelper;
import com.meizu.gamesdk.utils.GameHelper;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 定时检测游戏框架是否仍已安装，被卸载时提示并强制退出游戏
 */
public class MzGameServiceManager {

    /**
     * Two core threads; under DiscardOldestPolicy a task rejected after shutdown is dropped
     * silently instead of throwing.
     */
    public ScheduledThreadPoolExecutor mScheduledThreadPoolExecutor;

    private MzGameServiceManager() {
        mScheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(2,
                new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    public static MzGameServiceManager getInstance() {
        return SingletionInternalClassHolder.instance;
    }

    /**
     * Holder idiom: the instance is built the first time getInstance touches this class, and class
     * initialization guarantees that happens once.
     */
    public static class SingletionInternalClassHolder {
        @SuppressLint("StaticFieldLeak")
        public static final MzGameServiceManager instance = new MzGameServiceManager();
    }

    public void showExitDialog(Activity activity) {
        // Shutting down first cancels the periodic probe, so the dialog is not queued again a
        // minute later while it is still on screen.
        stopCheck();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WidgetHelper.showOKDialog(activity,"游戏框架被卸载","魅族游戏框架已被卸载，游戏将强制退出", "确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mScheduledThreadPoolExecutor.shutdown();
                                if (activity != null) {
                                    activity.finish();
                                }
                                System.exit(0);
                            }
                        }, 0);
            }
        });
    }

    public int count = 0;
    public void startCheck(final Activity activity) {
        if(GameHelper.isCarGame()){
            return;
        }
        // Initial delay 0 runs the first probe at once, then every 60 seconds on a pool thread,
        // which is why showExitDialog moves the dialog onto the UI thread.
        mScheduledThreadPoolExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // count only feeds this log line and grows by one per probe, starting at 0.
                Log.d("MzGameServiceHelper", String.valueOf(count++));
                if (!SdkInstallHelper.isSdkInstalled(activity)) {
                    showExitDialog(activity);
                }
            }
        }, 0, 60, TimeUnit.SECONDS);
    }

    public void stopCheck() {
        if (mScheduledThreadPoolExecutor != null) {
            mScheduledThreadPoolExecutor.shutdown();
        }
    }


}
