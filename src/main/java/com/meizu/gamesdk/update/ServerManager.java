/*
 * Both checks send the same POST, with the adapter's package name and version name, and both
 * require a code equal to RESPONSE_CODE_OK before they read the nested value object. The answer
 * then fills either a VersionInfo or an UpdateInfo. A field that is absent gets the opt default:
 * false, 0 or the empty string. A null body, unparsable JSON, a missing code or value, or a code
 * that is not OK all reach the caller as HttpLoadException.
 */
package com.meizu.gamesdk.update;

import android.content.Context;

import com.meizu.gamesdk.http.UrlRequest;
import com.meizu.gamesdk.update.model.UpdateInfo;
import com.meizu.gamesdk.update.model.VersionInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the SDK backend whether a newer version of a package is published. Blocking: call it off
 * the main thread.
 */
public class ServerManager {

	public static String CHECK_UPDATE_URL = "https://sdk-store.example/game/update/check";

	/**
	 * The game service app's version, as the backend publishes it.
	 */
	public static VersionInfo checkUpdateGameService(Context context, UpdateDownloader.UpdateAdapter adapter) throws HttpLoadException {
		JSONObject value = checkUpdate(adapter);
		VersionInfo info = new VersionInfo();
		info.setIsUpdate(value.optBoolean("isUpdate"));
		info.setForceType(value.optInt("forceType"));
		info.setVersion_name(value.optString("version_name"));
		info.setVersion_code(value.optInt("version_code"));
		info.setDownload_url(value.optString("download_url"));
		info.setSize(value.optInt("size"));
		info.setDigest(value.optString("digest"));
		info.setTitle(value.optString("title"));
		info.setContent(value.optString("content"));
		info.setFile_name(value.optString("file_name"));
		return info;
	}

	/**
	 * The caller's own update: forceType 1 makes it a forced update.
	 */
	public static UpdateInfo checkUpdateBase(Context context, UpdateDownloader.UpdateAdapter adapter) throws HttpLoadException {
		JSONObject value = checkUpdate(adapter);
		UpdateInfo info = new UpdateInfo();
		info.mExistsUpdate = value.optBoolean("isUpdate");
		// Both conditions are needed: isUpdate false with forceType 1 gives false, and isUpdate
		// true with forceType 2 also gives false.
		info.mNeedUpdate = info.mExistsUpdate && value.optInt("forceType") == 1;
		info.mVersionName = value.optString("version_name");
		info.mVersionDesc = value.optString("content");
		info.mUpdateUrl = value.optString("download_url");
		info.mSize = value.optLong("size");
		info.mDigest = value.optString("digest");
		return info;
	}

	private static JSONObject checkUpdate(UpdateDownloader.UpdateAdapter adapter) throws HttpLoadException {
		Map<String, String> params = new HashMap<>();
		// The adapter decides which package is checked, so the same request serves both the
		// service app and the caller's own package.
		params.put("package_name", adapter.getPackageName());
		params.put("version_name", adapter.getPackageVersionName());
		String body = UrlRequest.doPost(CHECK_UPDATE_URL, params);
		if (body == null) {
			throw new HttpLoadException("no answer from " + CHECK_UPDATE_URL);
		}
		try {
			JSONObject json = new JSONObject(body);
			// getInt throws JSONException when code is absent or not a number, and the catch below
			// turns that into HttpLoadException.
			int code = json.getInt("code");
			if (code != UrlRequest.RESPONSE_CODE_OK) {
				// This HttpLoadException is not a JSONException, so it passes through the catch
				// unchanged.
				throw new HttpLoadException("update check failed with code " + code);
			}
			// Throws JSONException when value is absent or is not an object.
			return json.getJSONObject("value");
		} catch (JSONException e) {
			throw new HttpLoadException(e);
		}
	}
}
