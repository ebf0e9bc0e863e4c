/*
 * Checks the server for a newer game-service package and downloads it to mDownladPath. It returns
 * null on success and a fixed message otherwise. cancel may be called from another thread, which
 * is why mbCancel and mDownloader are volatile. checkUpdateAndDownload tests mbCancel after the
 * update check and again after creating the downloader.
 */
package com.meizu.gamesdk.gamecenter.platform;

import android.app.Activity;
import android.util.Log;

import com.meizu.gamesdk.http.filetransfer.CancelException;
import com.meizu.gamesdk.http.filetransfer.Downloader;
import com.meizu.gamesdk.http.filetransfer.LoadException;
import com.meizu.gamesdk.update.CompatUpdateAdapter;
import com.meizu.gamesdk.update.HttpLoadException;
import com.meizu.gamesdk.update.ServerManager;
import com.meizu.gamesdk.update.model.VersionInfo;

public class SdkDownloadManager {

    public final static String TAG = "GameCenterUpdateManager";
    public Activity mActivity = null;
    public volatile Downloader mDownloader;
    public volatile boolean mbCancel;
    public String mDownladPath;

    public SdkDownloadManager(Activity activity, String downladPath) {
        mActivity = activity;
        mDownladPath = downladPath;
    }

    /**
     * The flag is set first. If no downloader exists yet, the flag checks in
     * checkUpdateAndDownload pick up the cancel.
     */
    public void cancel() {
        mbCancel = true;
        if (mDownloader != null) {
            mDownloader.cancel();
        }
    }

    /**
     * Returns null only when an update exists and execDownload returns true. No update, a failed
     * check or any unexpected exception all give the download-info message; CancelException or the
     * flag gives the cancel message.
     */
    public String checkUpdateAndDownload(Downloader.DownloadProgressLinstenr downloadProgressLinstenr) {
        String result = null;
        VersionInfo versionInfo = null;

        try {
            boolean hasUpdate = false;
            try {
                // An HTTP failure leaves versionInfo null, which is then treated the same as no
                // update.
                versionInfo = ServerManager.checkUpdateGameService(mActivity, new CompatUpdateAdapter());
            } catch (HttpLoadException e) {
                Log.w("checkUpdateAndDownload", e);

            }
            if (versionInfo != null && versionInfo.isIsUpdate()) {
                hasUpdate = true;
            }
            if (mbCancel) {
                return "用户取消下载";
            }

            if (hasUpdate) {
                mDownloader = new Downloader(versionInfo.getDownload_url(), mDownladPath, null, null);
                mDownloader.addOnDownloadProgressLinstenr(downloadProgressLinstenr);
                // cancel() may have run before mDownloader was set
                if (mbCancel) {
                    return "用户取消下载";
                }
                boolean downloadResult = false;
                try {
                    // Blocks this thread until the download finishes, fails or is cancelled
                    // through cancel().
                    downloadResult = mDownloader.execDownload();
                } catch (CancelException e) {
                    return "用户取消下载";
                } catch (LoadException e) {
                    Log.w(TAG, e);
                    return "下载出错";
                }
                if (!downloadResult) {
                    result = "下载出错";
                }
            } else {
                result = "获取下载信息出错";
            }
        } catch (Exception e) {
            Log.w(TAG, e);
            result = "获取下载信息出错";
        }
        return result;
    }
}
