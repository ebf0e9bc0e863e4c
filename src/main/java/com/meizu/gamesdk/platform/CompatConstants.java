/*
 * Works out which installed package hosts the game service. getGameServicePkgName fills the shared
 * static CAR_GAME_SERVICE_PACKAGE_NAME on demand: given a context while that name is empty, it
 * first loads GameHelper's car-game setting and then calls initCarServicePkgName. When GameHelper
 * reports a car game it returns the resolved name, otherwise the fixed PACKAGE_NAME_COMPAT.
 */
package com.meizu.gamesdk.platform;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.gamesdk.utils.GameHelper;

import java.util.List;

public class CompatConstants {

    /**
     * Mutable and initially empty. Empty means not yet resolved, so resolution is retried on every
     * call that has a context until this is filled.
     */
    public static String CAR_GAME_SERVICE_PACKAGE_NAME = "";

    public static final int VC_COMPAT_UPDATE_ERROR = 4001002;

    public static final int VC_COMPAT_PAY_GAME = 4005000;
    
    public static final int VC_COMPAT_NEW_BINDER = 4008005;

    public static final String PACKAGE_NAME_COMPAT = "com.meizu.gamecenter.service";

    public static final String PACKAGE_NAME_MSTORE = "com.meizu.mstore";

    public static String getGameServicePkgName(Context ctx) {

        // With a null context nothing is initialized, so a car game whose name was never resolved
        // gets the empty string back.
        if (ctx != null && TextUtils.isEmpty(CAR_GAME_SERVICE_PACKAGE_NAME)) {
            GameHelper.initCarGameSetting(ctx);
            initCarServicePkgName(ctx);
        }

        if (GameHelper.isCarGame()) {
            return CAR_GAME_SERVICE_PACKAGE_NAME;
        }
        return PACKAGE_NAME_COMPAT;
    }

    public static void initCarServicePkgName(Context ctx) {
        Log.d("CompatConstants", "initCarServicePkgName isCarGame " + GameHelper.isCarGame()
                + " pkg + " + CAR_GAME_SERVICE_PACKAGE_NAME);

        // For non-car games the name stays empty, so each later call with a context reruns
        // initCarGameSetting.
        if (GameHelper.isCarGame() && TextUtils.isEmpty(CAR_GAME_SERVICE_PACKAGE_NAME)) {
            // The default is assigned before the query so that it stands when no activity answers
            // the transfer action or the match lacks activity info.
            CAR_GAME_SERVICE_PACKAGE_NAME = "com.flyme.auto.gamecenter";
            Intent intent = new Intent("com.meizu.gamecenter.service.transfer");
            List<ResolveInfo> appList = ctx.getPackageManager().queryIntentActivities(intent, 0);
            if (appList != null && appList.size() > 0) {
                // Only the first match is used, so PackageManager's ordering decides which package
                // wins when several match.
                ResolveInfo info = appList.get(0);
                if (info != null) {
                    ActivityInfo activityInfo = info.activityInfo;
                    if (activityInfo != null) {
                        CAR_GAME_SERVICE_PACKAGE_NAME = activityInfo.packageName;
                    }
                }
            }
        }
        Log.d("CompatConstants", "initCarServicePkgName end isCarGame " + GameHelper.isCarGame() + " pkg + "
                + CAR_GAME_SERVICE_PACKAGE_NAME);
    }
}
