/*
 * Builds where the update download lives: a fixed base folder and download subfolder under the
 * app's external cache dir, with the file name supplied by each subclass.
 */
package com.meizu.gamesdk.update;

import android.content.Context;

import java.io.File;

public abstract class AbsUpdateDirHelper {
	
	public static final String DIR_SD_BASE = "meizu" + File.separatorChar + ".game_sdk";
	public static final String DIR_DOWNLOAD = ".download";
	
	public abstract String getDownloadFileName();
	
	public File getAppDownloadCacheFile(Context context){
		// Joins the shared download dir with the subclass's file name, so every subclass downloads
		// into the same folder.
		return new File(getAppDownloadCacheDir(context) + File.separator + getDownloadFileName());
	}
	
	public static String getAppDownloadCacheDir(Context context){
		return context.getExternalCacheDir() + File.separator + DIR_SD_BASE + File.separator + DIR_DOWNLOAD;
	}

}
