/*
 * Routes a game's SDK calls (init, login, payment, real-name authentication, exit, logout and role
 * submission) to the game center service through controller objects. Each controller is built with
 * the GameAppInfo that init stores in mGameInfo. Most entry points first read the service's
 * installed version code, then skip the call, fall back, force an update through forceUpdate, or
 * run SdkInstallHelper before a controller starts. init must run first: methods that call
 * checkGameInfo throw otherwise. init also registers a broadcast receiver that forwards
 * authentication results to mMzAuthenticateListener until exitSDK reports code 1.
 */
package com.meizu.gamesdk.online.platform.proxy.v2.gamecenter.platform;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.flyme.autosize.AutoSizeSdk;
import com.meizu.gamesdk.gamecenter.platform.AppInstaller;
import com.meizu.gamesdk.gamecenter.platform.BaseController;
import com.meizu.gamesdk.gamecenter.platform.LoginController;
import com.meizu.gamesdk.gamecenter.platform.LogoutController;
import com.meizu.gamesdk.gamecenter.platform.PayController;
import com.meizu.gamesdk.gamecenter.platform.SdkInstallHelper;
import com.meizu.gamesdk.model.callback.MzAuthenticateListener;
import com.meizu.gamesdk.model.callback.MzExitListener;
import com.meizu.gamesdk.model.callback.MzLoginListener;
import com.meizu.gamesdk.model.callback.MzPayListener;
import com.meizu.gamesdk.model.model.GameAppInfo;
import com.meizu.gamesdk.model.model.LoginResultCode;
import com.meizu.gamesdk.model.model.MzBuyInfo;
import com.meizu.gamesdk.model.model.PayResultCode;
import com.meizu.gamesdk.online.common.event.role.RoleInfoRequest;
import com.meizu.gamesdk.online.common.event.role.RoleInfoSP;
import com.meizu.gamesdk.platform.CompatConstants;
import com.meizu.gamesdk.platform.GameSDKData;
import com.meizu.gamesdk.utils.GameHelper;
import com.meizu.gamesdk.utils.PhoneUtils;
import com.meizu.gamesdk.utils.Utility;

import java.io.File;

public class PlatformImpl {

    /**
     * Set by the first init call and never replaced afterwards; every controller shares this
     * instance.
     */
    public GameAppInfo mGameInfo;
    /**
     * Created and registered once, in the first init; the same object is unregistered when exitSDK
     * reports code 1.
     */
    public BroadcastReceiver receiver;
    /**
     * Read when each broadcast arrives, so the listener set last receives the result; results
     * arriving while it is null are dropped.
     */
    public MzAuthenticateListener mMzAuthenticateListener;
    /**
     * Guards the calls that need credentials, so using them before init fails fast instead of
     * passing a null GameAppInfo to a controller.
     */
    private void checkGameInfo() {
        if(mGameInfo == null){
            throw new IllegalArgumentException("must call init() before call login()/payOnline()");
        }
    }

    // 检查内置服务包版本，需要时强制安装；返回true表示本次登录已中断
    private boolean forceUpdate(Activity activity,MzLoginListener listener) {
        // The install cache sits under the app's external data directory when an SD card is
        // present, otherwise under internal files.
        final String cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + activity.getPackageName() + "/InstallCache/";
        String path = PhoneUtils.hasSDCard() ? cacheDir : activity.getApplicationContext().getFilesDir().getAbsolutePath() + "//InstallCache/";

        String apkName = null;
        // Any failure while searching the app's own package leaves apkName null, which is then
        // reported as a low framework version.
        try{
            apkName = SdkInstallHelper.findApkFromZip(activity.getApplicationInfo().sourceDir);
        }catch(Exception e){
            e.printStackTrace();
        }
        // The bundled APK is copied out so the installer can read it; SDK_UPDATE_PATH changes only
        // when the copy succeeds.
        if (!TextUtils.isEmpty(apkName)){
            final String strNewPath = path + new File(apkName).getName();
            boolean result = SdkInstallHelper.copyAssetFile(activity, apkName,strNewPath);
            if(result)
                SdkInstallHelper.SDK_UPDATE_PATH = strNewPath;
        }
        if(TextUtils.isEmpty(apkName)) {
            listener.onLoginResult(LoginResultCode.LOGIN_ERROR_VERSION_LOW, null, "魅族游戏框架版本过低");
            return true;
        }
        // The bundled version is taken from the entry name by dropping its first 20 characters and
        // its last four.
        String sdkVersion = apkName.substring(20, apkName.length()-4);
        PackageInfo info = null;
        try {
            info = activity.getPackageManager().getPackageInfo("com.meizu.gamecenter.service", 0);
        }catch(Exception e){
            e.printStackTrace();
        }
        String installedVersion = null;
        if(info != null) {
            installedVersion = info.versionName;
        }
        // When the service is installed and compareVersion(bundled, installed) returns zero or
        // less, login goes on without an update. A missing service (null versionName) always
        // forces the install.
        if(installedVersion != null && SdkInstallHelper.compareVersion(sdkVersion,installedVersion)<=0){
            return false;
        }
        // The listener is told about the low version before installation starts, and returning
        // true stops the caller's login.
        listener.onLoginResult(LoginResultCode.LOGIN_ERROR_VERSION_LOW, null, "魅族游戏框架版本过低");
        //force update sdk
        AppInstaller installer = new AppInstaller(activity, SdkInstallHelper.SDK_UPDATE_PATH, new Handler(activity.getMainLooper()));
        installer.install();
        return true;
    }

    private void registerAuthenticateReceiver(Context context) {
        Log.i("MzGameSdk", "registerAuthenticateReceiver");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }
                // A broadcast without these extras is forwarded as code -1 with an empty message.
                int code = bundle.getInt("code", -1);
                String message = bundle.getString("msg", "");
                if (null != mMzAuthenticateListener) {
                    mMzAuthenticateListener.onAuthenticateIDResult(code, message);
                }
            }
        };
        // From Android 13 a receiver must state whether other apps may send to it; exported lets
        // broadcasts from other packages reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.getApplicationContext().registerReceiver(receiver, new IntentFilter("com.meizu.gamecenter.service.AUTH"), Context.RECEIVER_EXPORTED );
        } else {
            context.getApplicationContext().registerReceiver(receiver, new IntentFilter("com.meizu.gamecenter.service.AUTH"));
        }
    }

    private void unRegisterReceiver(Context context) {
        Log.i("MzGameSdk", "unRegisterAuthenticateReceiver");
        // unregisterReceiver throws if the receiver is no longer registered, for example on a
        // second exit with code 1, because the field is not cleared. The error is logged, not
        // rethrown.
        try{
            if(receiver != null)
                context.getApplicationContext().unregisterReceiver(receiver);
        }catch(Exception e) {
            Log.w("MzGameSdk", "unRegisterReceiver:" + e.getMessage());
        }
    }
    
    public final void authenticateID(Activity activity, MzAuthenticateListener listener){
        // The version check comes before checkGameInfo, so a low-version service answers -1 even
        // when init was never called.
        if (Utility.getAppVersionCode("com.meizu.gamecenter.service", activity) < 4000001 && !GameHelper.isCarGame()){
            listener.onAuthenticateIDResult(-1, "The sdk service version is too low to support real name authentication");
            return;
        }
        checkGameInfo();
        AuthenticateController controller = new AuthenticateController(activity, listener, mGameInfo);
        controller.startRequest(BaseController.REQUEST_AUTHENTICATE);
    }

    public final void exitSDK(final Activity activity, final MzExitListener listener) {
        checkGameInfo();
        // Wraps the caller's listener so the receiver can be unregistered before the result is
        // passed on.
        ExitController controller = new ExitController(activity, new MzExitListener() {
            @Override
            public void callback(int code, String msg) {
                // the receiver goes only when the player leaves (code 1); else results still come
                if (code == 1) {
                    unRegisterReceiver(activity);
                }
                listener.callback(code, msg);
            }
        }, mGameInfo);
        controller.startRequest(BaseController.REQUEST_EXIT);
    }
    
    /**
     * Car-game and service-package settings are refreshed on every call, but SDK setup runs only
     * the first time. A repeat call with the same appId and appKey does nothing more.
     */
    public final void init(Context context, String appId, String appKey) {
        GameHelper.initCarGameSetting(context);
        CompatConstants.initCarServicePkgName(context);
        if (mGameInfo == null) {
            AutoSizeSdk.getInstance().init((Application) context.getApplicationContext());
            mGameInfo = new GameAppInfo(appId, appKey);
            GameSDKData.getInstance().setGameInfo(mGameInfo);
            // InitController runs only for service version codes of at least 3031000, or for car
            // games. The receiver is registered either way.
            if(Utility.getAppVersionCode("com.meizu.gamecenter.service", context) >= 3031000 || GameHelper.isCarGame()){
                InitController controller = new InitController(context, mGameInfo);
                controller.startRequest();
            }
            registerAuthenticateReceiver(context);
        }else {
            GameAppInfo gameInfo = new GameAppInfo(appId, appKey);
            // Compared with GameAppInfo.equals, so a repeat init must pass credentials equal to
            // the first ones.
            if (!mGameInfo.equals(gameInfo)) {
                throw new IllegalArgumentException("game info cant change!");
            }
        }
    }

    public final void login(final Activity activity, final MzLoginListener listener) {
        // Only a service whose version code equals VC_COMPAT_UPDATE_ERROR triggers the forced
        // update; other versions go straight to the install check.
        if (Utility.getAppVersionCode("com.meizu.gamecenter.service", activity) == CompatConstants.VC_COMPAT_UPDATE_ERROR && !GameHelper.isCarGame()) {
            if(forceUpdate(activity, listener)) return;
        }
        SdkInstallHelper helper = new SdkInstallHelper<MzLoginListener>(activity, listener, new SdkInstallHelper.InstallListener<MzLoginListener>(){
            @Override
            public void onEnd(Activity activity, MzLoginListener listener, boolean result) {
                if (result) {
                    LoginController controller = new LoginController(activity, listener, mGameInfo);
                    controller.startRequest(BaseController.REQUEST_LOGIN);
                } else {
                    listener.onLoginResult(LoginResultCode.LOGIN_ERROR_CANCEL, null, "用户取消");
                }
                // Runs after either outcome, so role info stored after an earlier failed
                // submission is sent again on each login.
                if(RoleInfoSP.contains(activity.getApplicationContext())){
                    RoleInfoRequest.sumbit(activity.getApplicationContext(), null);
                }
            }
        });
        helper.checkAndInstall();
    }

    public final void loginPayGame(final Activity activity, final MzLoginListener listener) {
        int versionCode = Utility.getAppVersionCode("com.meizu.gamecenter.service", activity);
        if (!GameHelper.isCarGame()) {
            // Services at or above VC_COMPAT_PAY_GAME skip the update check. Lower versions call
            // forceUpdate, which returns false only when the installed service is at least as new
            // as the bundled one.
            if(versionCode >= CompatConstants.VC_COMPAT_PAY_GAME){
                checkGameInfo();
            }else {
                boolean needFullUpdate = forceUpdate(activity, listener);
                if (needFullUpdate){
                    return;
                }
            }
        }
        LoginController controller = new LoginController(activity, listener, mGameInfo);
        controller.startRequest(BaseController.REQUEST_LOGIN_PAY_GAME);
    }

    /**
     * Without init nothing happens and the listener is not called. After init the listener always
     * gets LOGIN_LOGOUT, even when the service is too old for LogoutController.
     */
    public final void logout(Context context, MzLoginListener listener){
        if (mGameInfo != null){
            //服务版本低于4.2.0且不是车机，不支持该接口
            if (Utility.getAppVersionCode("com.meizu.gamecenter.service", context) >= 4002000 || GameHelper.isCarGame()){
                LogoutController logoutController = new LogoutController(context, mGameInfo);
                logoutController.startRequest();
            }
            if (null != listener){
                listener.onLoginResult(LoginResultCode.LOGIN_LOGOUT, null, "登出成功");
            }
        }
    }
    public final void payOnline(final Activity activity, Bundle buyInfo, final MzPayListener listener) {
        checkGameInfo();
        final MzBuyInfo info = MzBuyInfo.fromBundle(buyInfo);
        // SdkInstallHelper carries one payload, so the listener and the parsed buy info travel
        // together as a Pair. The cancel path then returns the same buy info as a bundle.
        Pair<MzPayListener,MzBuyInfo> pair = new Pair<MzPayListener,MzBuyInfo>(listener,info);
        SdkInstallHelper helper = new SdkInstallHelper<Pair>(activity, pair, new SdkInstallHelper.InstallListener<Pair>(){
            @Override
            public void onEnd(Activity activity, Pair payInfo, boolean result) {
                if (result) {
                    PayController controller = new PayController(activity, (MzPayListener)payInfo.first, mGameInfo, (MzBuyInfo)payInfo.second);
                    controller.startRequest(BaseController.REQUEST_PAY);
                } else {
                    ((MzPayListener)payInfo.first).onPayResult(PayResultCode.PAY_ERROR_CANCEL, ((MzBuyInfo)payInfo.second).toBundle(), "用户取消");
                }
            }
        });
        helper.checkAndInstall();
    }

    public void setMzAuthenticateListener(Activity activity, MzAuthenticateListener listener){
        mMzAuthenticateListener = listener;
    }

    public final void submitRoleInfo(Activity activity, Bundle gameRoleInfo){
        // Services below version code 4008000 (car games excepted) get the role info through
        // RoleInfoRequest instead of the service event call.
        if (Utility.getAppVersionCode("com.meizu.gamecenter.service", activity) >= 4008000 || GameHelper.isCarGame()){
            checkGameInfo();
            SubmitRoleInfoController submitRoleInfoController = new SubmitRoleInfoController(activity, gameRoleInfo, mGameInfo);
            submitRoleInfoController.startRequest(BaseController.REQUEST_SUBMIT_ROLE_INFO);
        }else {
            RoleInfoRequest.sumbit(activity.getApplicationContext(), gameRoleInfo);
        }
    }
}
