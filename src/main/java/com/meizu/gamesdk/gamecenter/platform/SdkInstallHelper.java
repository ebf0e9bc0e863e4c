/*
 * Makes sure a companion game-service app is installed before a game goes on, and reports the
 * outcome through InstallListener.onEnd on the main thread. checkAndInstall is the entry point.
 * For car games it only checks for the service and otherwise shows a dialog whose button finishes
 * the activity. For other games it tries to restore the service, send the user to an app store,
 * poll for the service, or ask the user and then download it or install an APK bundled in the host
 * APK's assets. When the service is already present, a newer bundled APK may be offered as an
 * upgrade, throttled per version by a last-check time and a decline count kept in default
 * SharedPreferences.
 */
package com.meizu.gamesdk.gamecenter.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.gamesdk.http.filetransfer.Downloader;
import com.meizu.gamesdk.platform.CompatConstants;
import com.meizu.gamesdk.reflect.Reflect;
import com.meizu.gamesdk.update.UpdateTimer;
import com.meizu.gamesdk.utils.GameHelper;
import com.meizu.gamesdk.utils.NetworkUtils;
import com.meizu.gamesdk.utils.PhoneUtils;
import com.meizu.gamesdk.utils.ThreadUtils;
import com.meizu.gamesdk.utils.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Drives one install check per instance; T is an opaque payload that is handed back unchanged,
 * with the activity, to the listener.
 */
public class SdkInstallHelper<T> {
    public static final String TAG = "AppInstaller";

    public Activity mActivity;
    public Handler mUiHandler;
    public InstallListener<T> mListener;
    /**
     * Passed back as-is in every onEnd call; this class never reads it.
     */
    public T mExtra;

    /**
     * Path of the bundled service APK relative to the assets root, for example
     * "MzGameCenterService_5.2.1.apk", or "" when the host APK bundles none.
     */
    public String mAssetFileName = "";
    /**
     * Static, so it outlives the instance: cleared at the start of each checkAndInstall and set to
     * the copy of the bundled APK in the install directory once that copy succeeds.
     */
    public static String SDK_UPDATE_PATH = "";
    /**
     * Guards the asset-upgrade check so a second check does not start while one is running; it is
     * cleared on every exit path of that check.
     */
    public static volatile boolean isUpdating = false;
    /**
     * Set once the service has been seen installed, so that a later run where it is missing polls
     * for it to reappear instead of prompting at once; the polling task clears it again if the
     * service never appears.
     */
    public static boolean mExistGameService = false;

    /**
     * The asset scan runs here, synchronously, so constructing this on the main thread pays for
     * reading the host APK's zip directory.
     */
    public SdkInstallHelper(Activity activity, T extra, InstallListener<T> listener) {
        // Notice install application success or failed.
        this.mActivity = activity;
        this.mListener = listener;
        this.mExtra = extra;
        // Bound to the activity's main looper, so runnables posted through runOnUi run on the UI
        // thread whatever thread posts them.
        mUiHandler = new Handler(mActivity.getMainLooper());
        mAssetFileName = findAssetApk();
        if (TextUtils.isEmpty(mAssetFileName)) {
        }
    }

    /**
     * Several callers run on background threads (AsyncTask.doInBackground, plain threads), so the
     * listener call is posted to the main thread instead of being made directly.
     */
    private void returnResult(final boolean success) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                mListener.onEnd(mActivity, mExtra, success);
            }
        });
    }

    private void runOnUi(Runnable runnable) {
        mUiHandler.post(runnable);
    }

    /**
     * Every branch ends in one of three ways: a dialog whose buttons lead on, a task that reports
     * later, or an immediate returnResult. The car-game path never touches the download or asset
     * logic.
     */
    public void checkAndInstall() {
        // Reset so that a stale path from an earlier run cannot be used for this one.
        SDK_UPDATE_PATH = "";
        if (GameHelper.isCarGame()) {
            if (!isCarSdkInstalled(mActivity)) {
                showNoCarSdkDialog();
            } else {
                returnResult(true);
            }
        } else {
            if (!isSdkInstalled(mActivity)) {
                // restoreGameSDKService returns true once it has started an activity, and this
                // branch then reports nothing itself. It only stamps the asset check time, which
                // needs a non-empty asset name because getAssetFileVersionName assumes one.
                if (restoreGameSDKService()) {
                    if (!TextUtils.isEmpty(mAssetFileName)) {
                        updateLastCheckUpdateFromAssetTime(getAssetFileVersionName());
                    }
                } else if (Utility.isLocalInstall(mActivity, "com.meizu.mstore")) {
                    // A market: URI for the service package; it is used only if some installed
                    // activity resolves it.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + "com.meizu.gamecenter.service"));
                    if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
                        showMstoreInstallAskDialog(intent);
                    } else if (mExistGameService) {
                        new InstallCheckTask().execute();
                    } else {
                        showInstallAskDialog(mAssetFileName);
                    }
                } else if (mExistGameService) {
                    new InstallCheckTask().execute();
                } else {
                    showInstallAskDialog(mAssetFileName);
                }
            } else {
                // The service is installed. If checkNeedUpdateFromAsset returns true, it has taken
                // over reporting through a background copy and a possible upgrade dialog; if it
                // returns false, success is reported here.
                mExistGameService = true;
                if (!checkNeedUpdateFromAsset()) {
                    returnResult(true);
                }
            }
        }
    }

    /**
     * Looks up the package whose name CompatConstants derives from the context; getPackageInfo
     * throws NameNotFoundException when that package is absent, which maps to false.
     */
    public static boolean isCarSdkInstalled(Context context) {
        boolean installed = false;

        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(CompatConstants
                    .getGameServicePkgName(context), 0);
            if (pkgInfo != null) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException ex) {
            installed = false;
        }

        return installed;
    }


    /**
     * Same lookup as isCarSdkInstalled, but for the fixed service package name used throughout the
     * non-car path.
     */
    public static boolean isSdkInstalled(Context context) {
        boolean installed = false;

        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo("com.meizu.gamecenter.service", 0);
            if (pkgInfo != null) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException ex) {
            installed = false;
        }

        return installed;
    }

    /**
     * Targets a fixed activity inside the service package. Any exception, whether from the
     * reflective setForceMode call on the Intent or from startActivity finding no matching
     * activity, leaves the result false.
     */
    private boolean restoreGameSDKService() {
        boolean status = false;
        try {
            Intent intent = new Intent();
            intent.setPackage(CompatConstants.getGameServicePkgName(mActivity));

            intent.setComponent(new ComponentName(CompatConstants.getGameServicePkgName(mActivity),
                    "com.meizu.account.login.TransferActivity"));
            // setForceMode is called through reflection because it is not part of the standard
            // Intent API; if it cannot be found or called, the exception ends the attempt before
            // startActivity.
            Reflect.on(intent).call("setForceMode", true).get();
            mActivity.startActivity(intent);

            // True means only that the activity was started, not that the service became
            // installed.
            status = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * The only button finishes the host activity, so this path never calls the listener.
     */
    private void showNoCarSdkDialog() {
        WidgetHelper.showOKDialog(mActivity, "提示", "没有安装车机游戏框架，请联系客服", "退出游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mActivity.finish();
            }
        }, 0);
    }

    /**
     * The prompt asks the user to download when no bundled APK was found, and only to install when
     * one was. A confirm starts the download and install task; a decline or a back press reports
     * false.
     */
    private void showInstallAskDialog(final String fileName) {
        String message = "需要下载并安装魅族游戏框架才能继续，是否下载？";
        if (!TextUtils.isEmpty(fileName)) {
            message = "需要安装魅族游戏框架才能继续，是否安装？";
        }
        WidgetHelper.showOKAndCancelDialog(mActivity, "魅族游戏框架安装", message, "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isSupportSDK()) {
                    startDownloadAndInstall(fileName);
                } else {
                    showNotSupportDialog(false);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                returnResult(false);
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                returnResult(false);
            }
        }, null, 0);
    }

    private boolean isSupportSDK() {
        return true;
    }

    private void showNotSupportDialog(final boolean isContinue) {
        new AlertDialog.Builder(mActivity)
                .setTitle("魅族游戏框架安装")
                .setMessage("框架不支持4.2以下机器")
                .setCancelable(false)
                .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int sumthin) {
                        returnResult(isContinue);
                    }
                }).show();
    }

    /**
     * Called from a dialog click on the main thread. The wait dialog is created here but shown by
     * the task from its background thread through runOnUi.
     */
    private void startDownloadAndInstall(String assetFileName) {
        ProgressDialog waitDialog = WidgetHelper.getWaitDialog(mActivity, "请稍等", true);
        new DownloadInstallTask(assetFileName, waitDialog).execute();
    }


    /**
     * A confirm only opens the store page and reports no result from here; a decline or cancel
     * reports false.
     */
    private void showMstoreInstallAskDialog(final Intent intent) {
        WidgetHelper.showOKAndCancelDialog(mActivity, "魅族游戏框架安装", "需要下载并安装魅族游戏框架才能继续，是否下载？", "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mActivity.startActivity(intent);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                returnResult(false);
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                returnResult(false);
            }
        }, null, 0);
    }

    /**
     * Returns the directory with a trailing slash so callers can append a file name. It uses the
     * app's external cache when PhoneUtils reports an SD card, and the app's private data path
     * otherwise.
     */
    private String getInstallDirectory() {
        String path;
        if (PhoneUtils.hasSDCard()) {
            path = mActivity.getExternalCacheDir() + "/InstallCache/";
        } else {
            path = "/data/data/" + mActivity.getPackageName() + "/InstallCache/";
        }
        File file = new File(path);
        if (!file.exists()) {
            // mkdir creates only the last path level; DownloadInstallTask checks again and uses
            // mkdirs.
            file.mkdir();
        }
        return path;
    }

    /**
     * Runs on the download task's background thread. Every path ends in exactly one returnResult:
     * the installer's result after a successful copy that was not canceled, or false otherwise.
     */
    private void installFormAssetFile(String fileName, final String path, boolean force, boolean canceled) {
        if (!TextUtils.isEmpty(fileName)) {
            // Keeps only the base name, so "MzGameCenterService_5.2.1.apk" with path
            // ".../InstallCache/" becomes ".../InstallCache/MzGameCenterService_5.2.1.apk".
            String newFileName = path + new File(fileName).getName();
            if (copyAssetFile(mActivity, fileName, newFileName)) {
                // The copy still happens when the task was canceled; only the install step is
                // skipped and false is reported.
                if (!canceled) {
                    installApk(newFileName);
                } else {
                    returnResult(false);
                }
                return;
            }
        }
        returnResult(false);
    }

    /**
     * Reports whatever AppInstaller.installSynchronize returns. Every shown caller runs this off
     * the main thread.
     */
    private void installApk(String fileName) {
        returnResult(new AppInstaller(mActivity, fileName, mUiHandler).installSynchronize());
    }

    /**
     * Returns a positive number when version1 is higher, 0 when equal and a negative number when
     * lower. Each dot-separated segment must parse as an int, or Integer.parseInt throws
     * NumberFormatException.
     */
    public static int compareVersion(String version1, String version2) {
        String[] arr1 = version1.split("\\.");
        String[] arr2 = version2.split("\\.");
        // both sides weigh a segment by its place from the left, so "4.9" > "4.8.5"
        int length = Math.max(arr1.length, arr2.length);
        int sum1 = 0;
        // A missing trailing segment adds nothing, so "5.1" and "5.1.0" both sum to 5*100^3 +
        // 1*100^2 = 5,010,000 and compare equal.
        for (int i = 0; i < arr1.length; i++) {
            sum1 = sum1 + Integer.parseInt(arr1[i]) * (int) Math.pow(100, length - i);
        }

        int sum2 = 0;
        for (int i = 0; i < arr2.length; i++) {
            sum2 = sum2 + Integer.parseInt(arr2[i]) * (int) Math.pow(100, length - i);
        }

        // Example: "5.10" against "5.9" with length 2 gives 5*10000 + 10*100 = 51,000 against
        // 5*10000 + 9*100 = 50,900, so the result is positive.
        return sum1 - sum2;
    }

    /**
     * Treats the installed APK as a zip and scans its entry names. If several entries match, the
     * first in archive order wins; the zip is closed in finally even on the early return.
     */
    public static String findApkFromZip(String zipFile) throws IOException {
        ZipFile z = new ZipFile(zipFile);
        try {
            Enumeration entries =  z.entries();
            ZipEntry ze;
            while (entries.hasMoreElements()) {
                ze = (ZipEntry)  entries.nextElement();
                if (ze.getName().startsWith("assets")) {
                    String name = ze.getName();
                    // Only an entry directly named assets/MzGameCenterService_*.apk qualifies;
                    // other APKs under assets are ignored.
                    if (name.endsWith(".apk") && name.startsWith("assets/MzGameCenterService_")) {
                        // Drops the 7-character "assets/" prefix so the name can be passed to
                        // AssetManager.open, which resolves paths relative to the assets root.
                        return name.substring(7);
                    }
                }
            }
            // Empty means no bundled service APK; callers then fall back to downloading.
            return "";
        } finally {
            z.close();
        }
    }

    /**
     * Any failure while reading the host APK is logged and turns into "", so callers see the same
     * result as "nothing bundled".
     */
    private String findAssetApk() {
        long time = System.currentTimeMillis();
        String find = "";
        try {
            // sourceDir is the path of this app's own installed APK, which is where the bundled
            // asset lives.
            String sorceDir = mActivity.getApplicationInfo().sourceDir;
            find = findApkFromZip(sorceDir);
            Log.d(TAG, "findAssetApk cost time=" + (System.currentTimeMillis() - time));
            return find;
        } catch (IOException e) {
            Log.w(TAG, e);
        } catch (Exception e) {
            Log.w(TAG, e);
        }
        return find;
    }

    /**
     * Copies an asset into newFileName, creating missing parent directories. Returns true only
     * when the whole stream was written without an IOException.
     */
    public static boolean copyAssetFile(final Activity activity, final String fileName, final String newFileName) {
        boolean ret = false;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = activity.getAssets().open(fileName);
            File file = new File(newFileName);
            File dir = file.getParentFile();
            // Parent directories are created first because FileOutputStream does not create them.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            // Opening the stream truncates any earlier copy, so a stale file at the same path is
            // overwritten rather than appended to.
            fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int byteCount;
            // read returns -1 at end of stream, which ends the loop; the 1 KB buffer never makes
            // it return 0 here.
            while ((byteCount = is.read(buffer)) > 0) {
                fos.write(buffer, 0, byteCount);
            }
            is.close();
            fos.close();

            // Set only after both streams are closed, so a close failure leaves the result false.
            ret = true;
        } catch (IOException e) {
            Log.w(TAG, e);
            ret = false;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                Log.w(TAG, e);
            }
        }
        return ret;
    }

    /**
     * Runs on a plain background thread started from the upgrade dialog. It reports false to the
     * listener whatever the install outcome.
     */
    private void updateApkFromAsset(final String fileName) {
        new AppInstaller(mActivity, fileName, mUiHandler).installSynchronize();
        returnResult(false);
    }

    private void showInstallFromAssetAskDialog(final String fileName) {
        // 更新游戏框架提示语
        WidgetHelper.showOKDialog(mActivity, "升级魅族游戏框架", "游戏已支持最新游戏框架啦，升级将给你带来更好的体验，是否安装新版本？", "安装", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isSupportSDK()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            updateApkFromAsset(fileName);
                            final String versionName = getAssetFileVersionName();
                            SdkInstallHelper.this.updateLastCheckUpdateFromAssetTime(versionName);
                            updateInstallCheckOunt(versionName, 4);
                        }
                    }).start();

                } else {
                    showNotSupportDialog(true);
                    final String versionName = getAssetFileVersionName();
                    SdkInstallHelper.this.updateLastCheckUpdateFromAssetTime(versionName);
                    updateInstallCheckOunt(versionName, 4);
                }
            }
        }, 0);
    }

    /**
     * Stores the count under "<version>_checkout". Writing 4 puts it past the limit of 3 in
     * needCheckUpdateFromAsset, so that version is not offered again.
     */
    private void updateInstallCheckOunt(String version, int count) {
        PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putInt(version + "_checkout", count).apply();
    }

    /**
     * Read, increment, write, using apply. Each decline of the upgrade dialog adds one, so after
     * three declines (0, then 1, 2, 3) the checkout >= 3 test stops further prompts for that
     * version.
     */
    private void increaseInstallCheckCount(String version) {
        int count = getInstallCheckOut(version);
        PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putInt(version + "_checkout", ++count).apply();
    }

    /**
     * Defaults to 0 for a version never prompted.
     */
    private int getInstallCheckOut(String version) {
        return PreferenceManager.getDefaultSharedPreferences(mActivity).getInt(version + "_checkout", 0);
    }

    /**
     * Upgrade prompt reached through checkShowInstallFromAssetDialog. Installing runs AppInstaller
     * on a new thread and then marks the version as done with a count of 4. Declining or canceling
     * records the check time, adds one decline, and reports true so the game goes on with the
     * installed service.
     */
    private void showInstallFromAssetAskDialog(final String fileName, String beforeVersion, final String currentVersion) {
        // 更新游戏框架提示语
        WidgetHelper.showOKAndCancelDialog(mActivity,"升级魅族游戏框架", "游戏已支持最新游戏框架啦，升级将给你带来更好的体验，是否安装新版本？", "安装", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isSupportSDK()) {
                    // A plain thread is used because updateApkFromAsset installs synchronously and
                    // must not block the click handler on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            updateApkFromAsset(fileName);
                            final String versionName = getAssetFileVersionName();
                            SdkInstallHelper.this.updateLastCheckUpdateFromAssetTime(versionName);
                            updateInstallCheckOunt(versionName, 4);
                        }
                    }).start();

                } else {
                    showNotSupportDialog(true);
                    final String versionName = getAssetFileVersionName();
                    SdkInstallHelper.this.updateLastCheckUpdateFromAssetTime(versionName);
                    updateInstallCheckOunt(versionName, 4);
                }
            }
        }, new DialogInterface.OnClickListener() {
            // Uses the asset's version name, not the installed one, as the preference key, so
            // throttling is tracked per bundled version.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SdkInstallHelper.this.updateLastCheckUpdateFromAssetTime(getAssetFileVersionName());
                increaseInstallCheckCount(getAssetFileVersionName());
                returnResult(true);
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SdkInstallHelper.this.updateLastCheckUpdateFromAssetTime(getAssetFileVersionName());
                increaseInstallCheckCount(getAssetFileVersionName());
                returnResult(true);
            }
        }, null, 0);
    }

    /**
     * Compares version names with compareVersion. Any exception, such as the service not being
     * installed or a non-numeric segment, is logged and yields false, and so does an empty name.
     */
    private synchronized boolean isAssetsVersionHighThanInstalled(String fileName) {
        boolean ret = false;
        if (!TextUtils.isEmpty(fileName)) {
            // the asset file version is higher than the installed version
            PackageManager pm = mActivity.getPackageManager();
            try {
                PackageInfo packageInfo = pm.getPackageInfo("com.meizu.gamecenter.service", 0);
                // Example: asset "5.2.1" against installed "5.2.0" gives a positive value and a
                // true result.
                int value = compareVersion(getAssetFileVersionName(), packageInfo.versionName);
                if (value > 0) {
                    return true;
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }
        return ret;
    }

    /**
     * Uses commit, a synchronous write, so the timestamp is on disk before the caller moves on.
     */
    private void updateLastCheckUpdateFromAssetTime(String version) {
        PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putLong(version + "_last_check_version_time", System.currentTimeMillis()).commit();
    }

    private long getLastCheckUpdateFromAssetTime(String version) {
        return PreferenceManager.getDefaultSharedPreferences(mActivity).getLong(version + "_last_check_version_time", 0);
    }

    /**
     * Returns true at once when the installed service's versionCode equals
     * CompatConstants.VC_COMPAT_UPDATE_ERROR, skipping both throttles. Otherwise the check needs
     * fewer than 3 declines for the asset version and more than a day since its last check.
     */
    private boolean needCheckUpdateFromAsset() {
        PackageManager pm = mActivity.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo("com.meizu.gamecenter.service", 0);
            if (packageInfo.versionCode == CompatConstants.VC_COMPAT_UPDATE_ERROR) {
                return true;
            }
        } catch (Exception e) {
        }

        boolean ret = false;
        String version = getAssetFileVersionName();
        int checkout = getInstallCheckOut(version);
        Log.e(SdkInstallHelper.class.getSimpleName(), "checkout=" + checkout);
        // A count of 3 or more covers both three declines and a completed install (count 4).
        if (checkout >= 3) {
            return ret;
        }

        long time = getLastCheckUpdateFromAssetTime(version);
        // abs keeps a clock set backwards from hiding the check. With no stored time, time is 0
        // and elapsed is the current epoch time, so the first check for a version always passes
        // the one-day test.
        long elapsed = Math.abs(time - System.currentTimeMillis());
        ret = elapsed > UpdateTimer.MS_ONE_DAY;
        Log.e(SdkInstallHelper.class.getSimpleName(), "isTimeOverOneDay=" + ret);
        return ret;
    }

    /**
     * Precondition: mAssetFileName is non-empty. Each shown caller reaches this only after an
     * emptiness test, and an empty name would make substring throw
     * StringIndexOutOfBoundsException. Example: "MzGameCenterService_5.2.1.apk" gives "5.2.1".
     */
    private String getAssetFileVersionName() {
        // strips the "MzGameCenterService_" prefix and the ".apk" suffix
        return mAssetFileName.substring(20, mAssetFileName.length() - 4);
    }

    /**
     * Returns true only when background work has been scheduled that will either report a result
     * or show the upgrade dialog. False tells checkAndInstall to report success itself.
     */
    private synchronized boolean checkNeedUpdateFromAsset() {
        // A check already in flight makes this return false, so the caller reports success without
        // waiting for it.
        if (isUpdating) {
            return false;
        }
        isUpdating = true;
        final String assetFile = mAssetFileName;
        if (isAssetsVersionHighThanInstalled(assetFile)) {
            if (needCheckUpdateFromAsset()) {
                // Copying the asset APK is file I/O on the host APK, so it runs off the main
                // thread; the dialog decision then returns to the main thread.
                ThreadUtils.doOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {
                        final String path = getInstallDirectory();
                        if (!TextUtils.isEmpty(assetFile)) {
                            final String newFileName = path + new File(assetFile).getName();
                            if (copyAssetFile(mActivity, assetFile, newFileName)) {
                                // Published in the static field, and the main-thread runnable
                                // reads it back from there.
                                SDK_UPDATE_PATH = newFileName;
                                ThreadUtils.doOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // If the activity is finishing, no dialog can be shown, so
                                        // the flag is cleared and no result is reported.
                                        if (mActivity != null && mActivity.isFinishing()) {
                                            isUpdating = false;
                                            return;
                                        }
                                        // checkShowInstallFromAssetDialog returns false when it
                                        // showed nothing, and success is then reported here. When
                                        // it shows the dialog, the dialog's buttons report
                                        // instead.
                                        boolean isUpdate = checkShowInstallFromAssetDialog(SDK_UPDATE_PATH);
                                        if (!isUpdate) {
                                            returnResult(true);
                                        }
                                        isUpdating = false;
                                    }
                                });
                                return;
                            }
                        }
                        // the installed service is older but still usable
                        isUpdating = false;
                        returnResult(true);
                    }
                });
                // From here on the background runnable owns both clearing isUpdating and reporting
                // the result.
                return true;
            }
        }
        // Reached when the asset is not newer by version name or the throttles say no; nothing was
        // scheduled.
        isUpdating = false;
        return false;
    }

    /**
     * Decides from versionCode, which getPackageArchiveInfo reads from the copied APK file, unlike
     * the version-name test earlier. Any exception is logged and treated as "no dialog".
     */
    private boolean checkShowInstallFromAssetDialog(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            PackageManager pm = mActivity.getPackageManager();
            try {
                PackageInfo packageInfo = pm.getPackageInfo("com.meizu.gamecenter.service", 0);
                if (packageInfo != null) {
                    PackageInfo assetPackageInfo = pm.getPackageArchiveInfo(filePath, 0);
                    // The dialog needs a strictly higher asset versionCode and an installed code
                    // other than CompatConstants.VC_COMPAT_UPDATE_ERROR. In either other case
                    // false is returned and the caller reports success.
                    if (assetPackageInfo != null && assetPackageInfo.versionCode > packageInfo.versionCode) {
                        // check is the asset verison can update
                        if (packageInfo.versionCode == CompatConstants.VC_COMPAT_UPDATE_ERROR) {
                            return false;
                        } else {
                            showInstallFromAssetAskDialog(filePath, packageInfo.versionName, assetPackageInfo.versionName);
                            return true;
                        }
                    }
                }
            } catch (Exception ex) {
                Log.w(TAG, ex);
            }
        }
        return false;
    }

    /**
     * onEnd runs on the main thread, because returnResult posts it there.
     */
    public static interface InstallListener<T> {
        public void onEnd(Activity activity, T extra, boolean success);
    }

    /**
     * Polls for the service for about ten seconds, one check per second, while a cancelable wait
     * dialog is shown.
     */
    public class InstallCheckTask extends AsyncTask<Void, Void, Void> {
        public ProgressDialog mWaitDialog;
        public boolean mCanceled = false;

        /**
         * Builds and shows a dialog, so it must be constructed on the main thread, as AsyncTask
         * requires anyway.
         */
        public InstallCheckTask() {
            mWaitDialog = WidgetHelper.getWaitDialog(mActivity, "请稍等", true);
            mWaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // The flag is set before cancel(true) so the polling loop sees it even after
                    // its sleep is interrupted; the false result is reported here and not again
                    // later.
                    mCanceled = true;
                    returnResult(false);
                    cancel(true);
                }
            });
            mWaitDialog.show();
        }

        @Override
        public Void doInBackground(Void... voids) {
            // At most 10 rounds of a 1-second sleep followed by the check, so a service that
            // appears during the wait is picked up within about a second.
            for (int i = 0; i < 10; ++i) {
                try {
                    Log.w(TAG, "wait install g s...: " + i);

                    // cancel(true) interrupts this sleep; the exception is only logged, and the
                    // mCanceled test just below ends the loop.
                    Thread.sleep(1 * 1000L);
                } catch (InterruptedException e) {
                    Log.w(TAG, e);
                }
                if (mCanceled) {
                    break;
                }
                if (isSdkInstalled(mActivity)) {
                    break;
                }
            }
            return null;
        }

        /**
         * Runs on the main thread. A found service reports success; otherwise the user is asked to
         * install.
         */
        @Override
        public void onPostExecute(Void ret) {
            mWaitDialog.dismiss();
            if (mCanceled) {
                return;
            }
            if (isSdkInstalled(mActivity)) {
                returnResult(true);
            } else {
                // Cleared so the next checkAndInstall in this process prompts at once instead of
                // polling again.
                mExistGameService = false;
                showInstallAskDialog(mAssetFileName);
            }
        }
    }

    /**
     * Downloads the service APK from the network when possible and installs it, falling back to
     * the bundled asset APK when the download reports an error.
     */
    public class DownloadInstallTask extends AsyncTask<Void, Void, Void> {
        public ProgressDialog mWaitDialog;
        public String mAssetFilePath;
        public SdkDownloadManager mDownloadManager;
        public boolean mCanceled = false;

        /**
         * The wait dialog's cancel sets mCanceled and stops any running download manager; the
         * background code then reports false instead of installing.
         */
        public DownloadInstallTask(String assetFileName, ProgressDialog waitDialog) {
            mAssetFilePath = assetFileName;
            mWaitDialog = waitDialog;
            mWaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    mCanceled = true;
                    if (mDownloadManager != null) {
                        mDownloadManager.cancel();
                    }
                }
            });
        }

        @Override
        public Void doInBackground(Void... voids) {
            // The dialog is created on the main thread in startDownloadAndInstall but shown from
            // here through the handler, because this method runs on a worker thread.
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    mWaitDialog.show();
                }
            });

            String retMessage = null;
            final String path = getInstallDirectory();
            // Download target inside the install directory, named after the service package.
            String storeFileName = path + "com.meizu.gamecenter.service";

            File dir = new File(path);
            boolean storeCreated = true;
            // getInstallDirectory's mkdir creates only the last level, so a missing directory
            // chain is retried here with mkdirs.
            if (!dir.exists()) {
                storeCreated = dir.mkdirs();
                if (!storeCreated) {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            showDownloadSdkErrorDialog("下载路径创建失败");
                        }
                    });
                }
            }
            if (!storeCreated) {
                // 使用本地SDK安装
                installFormAssetFile(mAssetFilePath, path, false, mCanceled);
            } else {
                // Without a network, no download is tried; the error dialog's buttons report
                // false.
                if (NetworkUtils.isNetworkAvailable(mActivity)) {
                    mDownloadManager = new SdkDownloadManager(mActivity, storeFileName);
                    // checkUpdateAndDownload runs synchronously on this thread; a null return is
                    // treated as success and any other value as an error message.
                    retMessage = mDownloadManager.checkUpdateAndDownload(new Downloader.DownloadProgressLinstenr() {
                        @Override
                        public void onDownloadProgressCharge(final int progress) {
                            runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    if (mWaitDialog != null && mWaitDialog.isShowing()) {
                                        mWaitDialog.setMessage("正在下载：" + progress + "%");
                                        // At 100 the message goes back to the wait text while
                                        // installation follows.
                                        if (progress == 100) {
                                            // download finished, show the wait message again
                                            mWaitDialog.setMessage("请稍等");
                                        }
                                    }
                                }
                            });
                        }
                    });
                    // mCanceled is read after the download returns, so a cancel during the
                    // download reports false instead of installing.
                    if (!mCanceled) {
                        if (retMessage == null) {
                            // Installs the downloaded file; installApk reports the installer's
                            // result.
                            installApk(storeFileName);
                        } else {
                            // 使用本地SDK安装
                            installFormAssetFile(mAssetFilePath, path, false, mCanceled);
                        }
                    } else {
                        returnResult(false);
                    }
                } else {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            showDownloadSdkErrorDialog("当前无可用网络");
                        }
                    });
                }
            }
            // Posted last, so the dialog is dismissed after whichever branch ran.
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    mWaitDialog.dismiss();
                }
            });
            return null;
        }

    }

    /**
     * Error dialog with only a confirm button, since the cancel text is null. Both the confirm and
     * a back press report false.
     */
    private void showDownloadSdkErrorDialog(String errorMessage) {
        WidgetHelper.showOKAndCancelDialog(mActivity, "魅族游戏框架", errorMessage, "确定", null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                returnResult(false);
            }
        }, null, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                returnResult(false);
            }
        }, null, 0);
    }

}
