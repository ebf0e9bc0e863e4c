package com.meizu.gamesdk.update.model;

/**
 * The backend's answer to an update check. mNeedUpdate marks a forced update, mExistsUpdate any
 * newer version.
 */
public class UpdateInfo {
	public boolean mNeedUpdate;
	public boolean mExistsUpdate;
	public String mVersionName;
	public String mVersionDesc;
	public String mUpdateUrl;
	public long mSize;
	public String mDigest;
}
