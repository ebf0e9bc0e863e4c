package com.meizu.gamesdk.update;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hosts the forced update dialog that UpdateManager starts this activity for.
 */
public class UpdateActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UpdateManager.getInstance().showForceUpdateDialog(this);
	}
}
