/*
 * Stand-in for the maker's screen-adaptation library (com.flyme.autosize), which no registry
 * serves. It does the same job plainly: when the app ships assets/auto_size_config.json, every
 * activity created afterwards gets its display density scaled so that the screen is
 * "design_width_in_dp" (from that file) dp wide. Without the file it does nothing.
 */
package com.flyme.autosize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

public class AutoSizeSdk {

    public static final String TAG = "AutoSizeSdk";
    public static final String CONFIG_FILE = "auto_size_config.json";

    private static final AutoSizeSdk INSTANCE = new AutoSizeSdk();

    public static AutoSizeSdk getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        final int designWidth = readDesignWidth(application);
        if (designWidth <= 0) {
            return;
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                float scale = metrics.scaledDensity / metrics.density;
                metrics.density = (float) metrics.widthPixels / designWidth;
                metrics.scaledDensity = metrics.density * scale;
                metrics.densityDpi = (int) (metrics.density * DisplayMetrics.DENSITY_DEFAULT);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** 0 when the app has no config file or it gives no width. */
    private static int readDesignWidth(Application application) {
        try (InputStream in = application.getAssets().open(CONFIG_FILE);
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(scanner.hasNext() ? scanner.next() : "{}").optInt("design_width_in_dp");
        } catch (Exception e) {
            Log.d(TAG, "no " + CONFIG_FILE + ": " + e.getMessage());
            return 0;
        }
    }
}
