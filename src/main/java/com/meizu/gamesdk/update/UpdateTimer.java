/*
 * Throttles update checks with a last-check time kept in default shared preferences.
 * checkUpdateTime allows a check when no time is stored, or when more than one day has passed on
 * Wi-Fi or three days otherwise, and stores the current time whenever it allows one. Invalidating
 * resets the time to UNAVAILABLE_TIME, so the next call passes. A separate key holds an SD check
 * time.
 */
package com.meizu.gamesdk.update;

import android.content.Context;
import android.preference.PreferenceManager;

import com.meizu.gamesdk.utils.NetworkUtils;

public class UpdateTimer {
	/**
	 * Both values fit in an int: 86,400,000 and 259,200,000 are below 2,147,483,647.
	 */
	public static final int MS_ONE_DAY = 24 * 60 * 60 * 1000;
	public static final int MS_THREE_DAY = 72 * 60 * 60 * 1000;
	public static final long UNAVAILABLE_TIME = -1;
	public static final String KEY_SDCARD_LAST_TIME_CHECK = "check_sdcard_last_time";
	public static final String KEY_DOWNLOAD_LAST_TIME_CHECK = "check_download_last_time";

	/**
	 * wifi 下24小时才需要检查一次, 非wifi下3天 检查一次
	 */
	public static boolean checkUpdateTime(Context context) {
		long time = getLastCheckUpdateTime(context);

		// With no stored time the check passes, and the current time starts the interval.
		if (time == UNAVAILABLE_TIME) {
			setLastCheckUpdateTime(context, System.currentTimeMillis());
			return true;
		}

		if (NetworkUtils.isWifiActive(context)) {
			// E.g. a check 25 hours ago gives 90,000,000 ms, more than MS_ONE_DAY, so it passes on
			// Wi-Fi; off Wi-Fi it needs more than 72 hours.
			if (System.currentTimeMillis() - time > MS_ONE_DAY) {
				setLastCheckUpdateTime(context, System.currentTimeMillis());
				return true;
			}
			return false;
		}

		if (System.currentTimeMillis() - time > MS_THREE_DAY) {
			setLastCheckUpdateTime(context, System.currentTimeMillis());
			return true;
		}
		return false;
	}

	public static void invalidateLastCheckUpdateTime(Context context) {
		// Writes the same value getLastCheckUpdateTime returns when the key is missing, so the
		// next checkUpdateTime passes.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(KEY_DOWNLOAD_LAST_TIME_CHECK, UNAVAILABLE_TIME).commit();
	}

	public static void setLastCheckUpdateTime(Context context, long time) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(KEY_DOWNLOAD_LAST_TIME_CHECK, time).commit();
	}

	public static long getLastCheckUpdateTime(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(KEY_DOWNLOAD_LAST_TIME_CHECK, UNAVAILABLE_TIME);
	}

	public static void updateSDCheckTime(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(KEY_SDCARD_LAST_TIME_CHECK, System.currentTimeMillis()).commit();
	}

	public static long getLastSDCheckTime(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(KEY_SDCARD_LAST_TIME_CHECK, UNAVAILABLE_TIME);
	}

}
