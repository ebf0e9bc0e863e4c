/*
 * Checks for an update and downloads and verifies the update package. requestUpdateBlockUi first
 * asks UpdateTimer whether the check interval has passed, then queries ServerManager, and reports
 * one outcome to the listener: no update, normal or forced. requestUpdateUnblockUi runs the same
 * check on a background thread. downloadPlugin writes into the dir helper's cache file, and
 * checkPluginAfterDownload checks a finished file against a stored size entry, the expected length
 * and an MD5.
 */
package com.meizu.gamesdk.update;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.meizu.gamesdk.http.filetransfer.Downloader;
import com.meizu.gamesdk.update.model.UpdateInfo;
import com.meizu.gamesdk.utils.FileUtils;
import com.meizu.gamesdk.utils.ThreadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 更新业务的Downloader
 */
public class UpdateDownloader {
	
	/**
	 * getPluginSize returns UNAVAILABLE_SIZE while this preference has never been written.
	 */
	public static final String KEY_UPDATE_PLUGIN_SIZE	= "update_package_size";
	public static final long UNAVAILABLE_SIZE = -1;

	public static interface UpdateCheckListener {
		void onNotNeedUpdate();
		void onNormalUpdate(UpdateInfo updateInfo);
		void onForceUpdate(UpdateInfo updateInfo);
	}
	
	/**
	 * Supplies the package identity for the server check and the dir helper that decides where
	 * downloads go.
	 */
	public static interface UpdateAdapter {
		String getPackageName();
		String getPackageVersionName();
		AbsUpdateDirHelper getUpdateDirHelper();
	}

	/**
	 * 此方法会在时间间隔和网络状态等条件判断是否请求更新
	 */
	public static void requestUpdateUnblockUi(final Context context, final UpdateAdapter adapter, final UpdateCheckListener listener) {
		ThreadUtils.doOnAsyncThread(new Runnable() {
			
			@Override
			public void run() {
				requestUpdateBlockUi(context, adapter, listener);
			}
		});
	}
	
	public static void requestUpdateBlockUi(Context context, UpdateAdapter adapter, UpdateCheckListener listener){
		// needCheck stores the current time whenever it passes, so a failed server call below
		// still waits out the next interval.
		if (!needCheck(context)) {
			notifyNotNeedUpdate(listener);
			return;
		}

		UpdateInfo updateInfo = null;
		try {
			// An HttpLoadException is logged and leaves updateInfo null, which reports as no
			// update.
			updateInfo = ServerManager.checkUpdateBase(context, adapter);
		} catch (HttpLoadException e) {
			Log.w("requestUpdateBlockUi", e);
		}

		if (updateInfo != null && (updateInfo.mNeedUpdate || updateInfo.mExistsUpdate)) {
			// mNeedUpdate wins over mExistsUpdate, so a response with both flags counts as forced.
			if (updateInfo.mNeedUpdate) {
				// Clearing the last check time makes the next call check again at once, so a
				// forced update keeps being offered.
				UpdateTimer.invalidateLastCheckUpdateTime(context);
				notifyForceUpdate(listener, updateInfo);
			} else {
				notifyNormalUpdate(listener, updateInfo);
			}

		} else {
			notifyNotNeedUpdate(listener);
		}
	}

	public static void notifyNotNeedUpdate(UpdateCheckListener listener){
		if(listener != null){
			listener.onNotNeedUpdate();
		}
	}
	
	public static void notifyNormalUpdate(UpdateCheckListener listener, UpdateInfo updateInfo){
		if(listener != null){
			listener.onNormalUpdate(updateInfo);
		}
	}
	
	public static void notifyForceUpdate(UpdateCheckListener listener, UpdateInfo updateInfo){
		if(listener != null){
			listener.onForceUpdate(updateInfo);
		}
	}
	
	public static final boolean needCheck(Context context) {
		if (!UpdateTimer.checkUpdateTime(context)) {
			return false;
		}
		return true;
	}

	/**
	 * Downloads the update's file into the dir helper's file; a failed download is only logged.
	 */
	public static void downloadPlugin(Context context, AbsUpdateDirHelper dirHelper, UpdateInfo updateInfo, Downloader.DownloadProgressLinstenr linstenr) {
		File file = dirHelper.getAppDownloadCacheFile(context);
		try {
			// The server digest goes to the Downloader; any exception is only logged, and this
			// method sends no failure to the listener.
			new Downloader(updateInfo.mUpdateUrl, file.getAbsolutePath(), updateInfo.mDigest, linstenr).execDownload();
		} catch (Exception e) {
			Log.w("downloadPlugin", e);
		}
	}

	/**
	 * Returns false at the first failed check. The stored size only has to exist. The length is
	 * compared with the size argument, then the MD5 with md5.
	 */
	public static boolean checkPluginAfterDownload(Context context, File file, int size, String md5) {
		long storedSize = getPluginSize(context);
		if(storedSize == UNAVAILABLE_SIZE){
			return false;
		}
		
		if(!FileUtils.isFileExits(file.getAbsolutePath())){
			return  false;
		}
		
		if(file.length() != size){
			return false;
		}
		
		if(md5 == null){
			return false;
		}
		
		String fileMd5 = getFileMd5(file);
		// Compared ignoring case after trimming, because getFileMd5 yields lowercase hex.
		if(fileMd5 == null || !fileMd5.equalsIgnoreCase(md5.trim())){
			return false;
		}
		
		return true;
	}

	private static String getFileMd5(File file) {
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			// Hashes in 8 KB chunks, so the file is never held in memory whole.
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				// Masking and %02x give two lowercase hex digits per byte, e.g. -1 becomes "ff"
				// and 10 becomes "0a", so the 16-byte digest becomes 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (IOException e) {
			Log.w("getFileMd5", e);
			return null;
		} catch (NoSuchAlgorithmException e) {
			Log.w("getFileMd5", e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	public static void setPluginSize(Context context, long size){
		// commit writes synchronously, so the size is stored before this returns.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(KEY_UPDATE_PLUGIN_SIZE, size).commit();
	}
	
	public static long getPluginSize(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(KEY_UPDATE_PLUGIN_SIZE, UNAVAILABLE_SIZE);
	}
}
