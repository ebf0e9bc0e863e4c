/*
 * UpdateAdapter that answers with a constant package name and version and returns null as its dir
 * helper.
 */
package com.meizu.gamesdk.update;

public class CompatUpdateAdapter implements UpdateDownloader.UpdateAdapter {

	@Override
	public String getPackageName() {
		return "com.meizu.gamecenter.service";
	}

	@Override
	public String getPackageVersionName() {
		return "1.0.0";
	}

	@Override
	public AbsUpdateDirHelper getUpdateDirHelper() {
		return null;
	}

}
