/*
 * Drives the update flow through a lazily created singleton. updateBlockUi runs UpdateDownloader's
 * check. A normal update is downloaded quietly. A forced one is kept in mUpdateInfo, and a
 * main-thread post sets mUpdateAdapter and starts UpdateActivity. showForceUpdateDialog reads both
 * fields, so it needs a prior forced check. Confirming shows a progress dialog, downloads on a new
 * thread, records the check time and restarts the app; cancelling kills the process.
 */
package com.meizu.gamesdk.update;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.meizu.gamesdk.http.filetransfer.Downloader;
import com.meizu.gamesdk.update.model.UpdateInfo;
import com.meizu.gamesdk.utils.ThreadUtils;
import com.meizu.gamesdk.widegts.UpdateDialog;

public class UpdateManager {

	public static UpdateManager mInstance;
	public UpdateInfo mUpdateInfo;
	public UpdateDownloader.UpdateAdapter mUpdateAdapter;

	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static UpdateManager getInstance() {
		if (null == mInstance) {
			mInstance = new UpdateManager();
		}
		return mInstance;
	}

	/**
	 * 此方法会在时间间隔和网络状态等条件判断是否请求更新
	 */
	public void updateUnblockUi(final Context context,
			final UpdateDownloader.UpdateAdapter adapter, final UpdateListener listener) {
		ThreadUtils.doOnAsyncThread(new Runnable() {

			// updateBlockUi waits for the check, so this runs it off the caller's thread.
			@Override
			public void run() {
				updateBlockUi(context, adapter, listener);
			}
		});
	}

	/**
	 * 此方法会在时间间隔和网络状态等条件判断是否请求更新
	 */
	public void updateBlockUi(final Context context,
			final UpdateDownloader.UpdateAdapter adapter, final UpdateListener listener) {
		// The check runs on this thread, so onUpdateEnd below tells whether a forced update was
		// found.
		final boolean[] needUpdate = {false};
		// The one-element array lets the callbacks below set the flag, since captured locals must
		// be final.
		UpdateDownloader.requestUpdateBlockUi(context, adapter, new UpdateDownloader.UpdateCheckListener() {

			@Override
			public void onNotNeedUpdate() {
				// ignore
			}

			@Override
			public void onNormalUpdate(UpdateInfo updateInfo) {
				// Downloads on the checking thread with no progress listener, so onUpdateEnd waits
				// until this returns.
				UpdateDownloader.downloadPlugin(context, adapter.getUpdateDirHelper(), updateInfo, null);
			}

			@Override
			public void onForceUpdate(UpdateInfo updateInfo) {
				// mUpdateInfo is set here on the checking thread, while mUpdateAdapter is set only
				// in the posted runnable, just before the activity starts.
				mUpdateInfo = updateInfo;
				needUpdate[0] = true;

				runOnUi(new Runnable() {

					@Override
					public void run() {
						mUpdateAdapter = adapter;
						Intent intent = new Intent(context, UpdateActivity.class);
						// NEW_TASK lets a non-Activity context start the activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
			}
		});
		
		if (null != listener) {
			// Only a forced update sets the flag. The activity start is posted, so it may not have
			// run yet.
			listener.onUpdateEnd(needUpdate[0]);
		}
	}

	/**
	 * 强更对话框
	 */
	public void showForceUpdateDialog(final Context context) {
		// Uses mUpdateInfo from an earlier forced check.
		UpdateDialog dialog = new UpdateDialog(context, mUpdateInfo);
		final UpdateDialogView cutsomView = new UpdateDialogView(context);
		
		final Downloader.DownloadProgressLinstenr linstenr = new Downloader.DownloadProgressLinstenr() {
			
			@Override
			public void onDownloadProgressCharge(int progress) {
				cutsomView.setTextProgress(progress);
			}
		};
		
		dialog.setAlertListener(new UpdateDialog.AlertListener() {

			@Override
			public void onCancel() {
				// Resets the check time so the next launch checks again right away, then ends the
				// app.
				UpdateTimer.invalidateLastCheckUpdateTime(context);
				Process.killProcess(Process.myPid());
			}

			@Override
			public void onConfirm() {
				showUpdatingDialog(context, cutsomView);

				// downloadPlugin blocks, so it runs off the UI thread. The restart follows whether
				// or not the download succeeded, since failures are only logged.
				new Thread(new Runnable() {

					@Override
					public void run() {

						UpdateDownloader.downloadPlugin(context, mUpdateAdapter.getUpdateDirHelper(), mUpdateInfo, linstenr);
						// Records now as the last check, so the next launch's interval counts from
						// this update.
						UpdateTimer.setLastCheckUpdateTime(context, System.currentTimeMillis());
						restartApp(context);
					}
				}).start();
			}
		});
		dialog.show();
	}

	private void restartApp(Context context) {
		String packageName = context.getPackageName();
		PendingIntent restartIntent = PendingIntent.getActivity(context, 123456,
				context.getApplicationContext().getPackageManager().getLaunchIntentForPackage(packageName),
				Intent.FLAG_ACTIVITY_NEW_TASK);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The alarm fires the app's launch intent 100 ms later, and killing the process first
		// means the relaunch starts a fresh process.
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent);
		Process.killProcess(Process.myPid());
	}

	/**
	 * Do work on UI thread.
	 */
	private void runOnUi(Runnable runnable) {
		// A handler on the main looper runs the runnable on the UI thread, whichever thread calls
		// this.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(runnable);
	}

	public void showUpdatingDialog(Context context, View customView) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

		float scale = context.getResources().getDisplayMetrics().density;
		// dp to px with rounding, e.g. 68dp at density 2.0 gives 136.5, which becomes 136.
		int height = (int) (68 * scale + 0.5f);
		int padding = (int) (30 * scale + 0.5f);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.setMargins(padding, padding, padding, padding);

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.addView(customView, params);

		builder.setView(linearLayout);
		// Not cancelable, and nothing here dismisses it; the process kill in restartApp ends it.
		builder.setCancelable(false);

		AlertDialog dialog = builder.create();
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
		dialog.show();
	}

	/**
	 * onUpdateEnd is called once per updateBlockUi when a listener is given.
	 */
	public interface UpdateListener {
		void onUpdateEnd(boolean needUpdate);
	}
}
