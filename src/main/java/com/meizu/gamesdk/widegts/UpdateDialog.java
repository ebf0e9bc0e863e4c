/*
 * Builds a light AlertDialog that the back key and outside touches cannot close. It shows the
 * version name and description and passes each button press to the AlertListener.
 */
package com.meizu.gamesdk.widegts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.meizu.gamesdk.platform.StringConstants;
import com.meizu.gamesdk.update.model.UpdateInfo;

/**
 * Asks whether to update now; it cannot be dismissed without an answer.
 */
public class UpdateDialog {

	public interface AlertListener {
		void onCancel();

		void onConfirm();
	}

	public Context mContext;
	public UpdateInfo mUpdateInfo;
	public AlertListener mAlertListener;

	public UpdateDialog(Context context, UpdateInfo updateInfo) {
		mContext = context;
		mUpdateInfo = updateInfo;
	}

	public void setAlertListener(AlertListener listener) {
		mAlertListener = listener;
	}

	public void show() {
		// Each call builds and shows a new dialog. A null version name or description appears as
		// the text null.
		new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				.setTitle(StringConstants.UPDATE_DIALOG_TITLE)
				.setMessage(mUpdateInfo.mVersionName + "\n" + mUpdateInfo.mVersionDesc)
				.setCancelable(false)
				.setPositiveButton(StringConstants.UPDATE_CONFIRM, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The listener is read at click time, so one set after show is still
						// called. Without a listener the button only closes the dialog.
						if (mAlertListener != null) {
							mAlertListener.onConfirm();
						}
					}
				})
				.setNegativeButton(StringConstants.CANCEL, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mAlertListener != null) {
							mAlertListener.onCancel();
						}
					}
				})
				.show();
	}
}
