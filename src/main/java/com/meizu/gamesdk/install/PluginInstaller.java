/*
 * Runs a fixed number of reinstall attempts through a subclass hook; subclasses supply reInstall
 * and may override getRetryCount.
 */
package com.meizu.gamesdk.install;

import android.content.Context;
import android.util.Log;

import java.io.File;

@SuppressWarnings("all")
public class PluginInstaller {

  public static final String TAG = PluginInstaller.class.getSimpleName();

  public static abstract class InstallRetryPolicy {
    public static final int DEFAULT_RETRY_COUNT = 3;

    /**
     * Calls reInstall once per count and does not stop early on success, then returns false in
     * every case.
     */
    public boolean retry(Context context, File file, String packagename) {
      for (int i = 0; i < getRetryCount(); i++) {
        Log.w(TAG, "retry install plugin count:" + (i + 1));
        reInstall(context);
      }
      return false;
    }

    public int getRetryCount() {
      return DEFAULT_RETRY_COUNT;
    }

    public abstract void reInstall(Context context);
  }
}
