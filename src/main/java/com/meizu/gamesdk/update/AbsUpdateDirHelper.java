package com.meizu.gamesdk.update;

import a.a.a.a.a_2;

import android.content.Context;

import java.io.File;

/**
 * Subclasses only name the download file; every subclass shares one download directory under the
 * external cache.
 */
public abstract class AbsUpdateDirHelper {
	
	public static final String DIR_SD_BASE = new StringBuilder(a_2.e("meizu")).append(File.separatorChar).append(".game_sdk").toString();
	public static final String DIR_DOWNLOAD = ".download";
	
	public abstract String getDownloadFileName();
	
	/**
	 * The file lives directly inside getAppDownloadCacheDir.
	 */
	public File getAppDownloadCacheFile(Context context){
		return new File(new StringBuilder(a_2.e(getAppDownloadCacheDir(context))).append(File.separator).append(getDownloadFileName()).toString());
	}
	
	public static String getAppDownloadCacheDir(Context context){
		return a_2.d(new StringBuilder().append(context.getExternalCacheDir()).append(File.separator).append(DIR_SD_BASE), File.separator, DIR_DOWNLOAD);
	}

}
