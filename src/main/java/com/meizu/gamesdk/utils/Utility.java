/*
 * Each lookup goes through getPackageInfo, which queries the PackageManager with flags 0 and turns
 * any exception, such as the name not being found, into null. The callers then map null to 0, to
 * the empty string or to false.
 */
package com.meizu.gamesdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

public class Utility {

    /**
     * Returns 0 when the package is not installed.
     */
    public static int getAppVersionCode(String packageName, Context context) {
        PackageInfo info = getPackageInfo(packageName, context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Returns "" when the package is not installed.
     */
    public static String getAppVersionString(String packageName, Context context) {
        PackageInfo info = getPackageInfo(packageName, context);
        // Also gives the empty string when the package is installed but declares no versionName.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static boolean isLocalInstall(Context context, String packageName) {
        return getPackageInfo(packageName, context) != null;
    }

    private static PackageInfo getPackageInfo(String packageName, Context context) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            Log.d("Utility", packageName + " not installed");
            return null;
        }
    }
}
