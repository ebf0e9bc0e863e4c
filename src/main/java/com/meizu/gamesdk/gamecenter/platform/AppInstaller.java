/*
 * Installs an APK from a file path and blocks the calling thread until one of three things
 * happens: the install is confirmed, the user leaves a waiting prompt, or a browser download
 * fallback finishes. installSynchronize posts the install intent through mUiHandler, registers a
 * package-added receiver, schedules the prompt after 1000 ms, then waits on this object's monitor.
 * Every exit path ends in notifyLock. mSuccess turns true only in the receiver, and it is returned
 * when the wait ends. All UI steps are posted to mUiHandler, so calling installSynchronize on that
 * handler's thread would leave them queued behind the wait.
 */
package com.meizu.gamesdk.gamecenter.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.meizu.gamesdk.permissions.MzPermissions;
import com.meizu.gamesdk.permissions.MzPermissionsFragment;
import com.meizu.gamesdk.permissions.OnRequestPermissionsCallback;
import com.meizu.gamesdk.update.CompatUpdateAdapter;
import com.meizu.gamesdk.update.HttpLoadException;
import com.meizu.gamesdk.update.ServerManager;
import com.meizu.gamesdk.update.model.VersionInfo;
import com.meizu.gamesdk.utils.NetworkUtils;
import com.meizu.gamesdk.utils.ThreadUtils;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 应用安装器，安装时阻塞调用线程直到安装结束或用户取消。
 */
public class  AppInstaller
{
	public static final String TAG = "AI";
	
	public Handler mUiHandler;
	public Activity mActivity;
	public String mPath;
	/**
	 * Written on the handler thread by the receiver and read by the waiting thread after wait
	 * returns. It stays false when the wait ends through the prompt or the browser fallback.
	 */
	public boolean mSuccess;
	/**
	 * Null until the delayed prompt runnable has run, so dismissDialog checks it before
	 * dismissing.
	 */
	public AlertDialog mTipDialog;
	
	/**
	 * Built once and reused, so dismissDialog can remove the exact instance that was posted with a
	 * delay.
	 */
	public Runnable showCancelDialogRunnable;
    
    public AppInstaller(Activity ctx,String path,Handler uiHandler)
    {
        this.mActivity = ctx;
        this.mPath = path;
        this.mSuccess = false;
        this.mUiHandler = uiHandler;
    }
    
    /** SDK apk 安装 Broadcast Receiver.**/
    public BroadcastReceiver mInstallReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent)
        {
        	// Package-added broadcasts arrive for any installed package. The helper check filters
        	// out unrelated installs and leaves the wait in place for them.
        	if(SdkInstallHelper.isSdkInstalled(mActivity)){
	            // The flag is set before notifyLock so the woken thread returns true.
	            mSuccess = true;
	            dismissDialog();
	            unregisterInstallReceiver();
	            notifyLock();
        	}
        }
    };
	
	/**
     * 启动安装并阻塞当前线程，直到安装完成或用户取消。
     * @return mSuccess 标记
     */
    public boolean installSynchronize(){
    	startInstallActivity();
        registerInstallReceiver();
        showCancelDialog();
        // Blocks until notifyLock runs from the receiver, a prompt button or cancel, or the
        // browser fallback.
        synchronized (this) {
            try {
                wait();
            } catch (InterruptedException e) {
                Log.w("TAG", e);
            }
        }
        return this.mSuccess;
    }

	private void startInstallActivity()
	{
    	runOnUi(new Runnable() {
			
			@Override
			public void run()
			{
				install();
			}
		});
	}
	
    /**
     * 安装应用程序.
     * 8.0及以上若不能安装未知来源应用，先申请权限，再进行安装。
     */
    public void install(){
		try
		{
			// From API 26 the app needs the install-unknown-apps permission. Without it, the
			// install starts only from onGranted, and a denial shows a toast.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				if (!mActivity.getPackageManager().canRequestPackageInstalls())
				{
					MzPermissions mzPermission = new MzPermissions();
					mzPermission.request(mActivity, MzPermissionsFragment.VALUE_INPUT_INSTALL, new OnRequestPermissionsCallback()
					{
						@Override
						public void onDenied()
						{
							if(mActivity != null&& ! mActivity.isFinishing()){
								Toast.makeText(mActivity.getApplicationContext(), "请到设置中授权安装未知应用权限，以便安装使用星河游戏框架。", Toast.LENGTH_LONG).show();
							}
							
						}

						@Override
						public void onGranted()
						{
							startIntall(mActivity,mPath);
						}

						@Override
						public void rationale()
						{
						}

					});
				}else{
					startIntall(mActivity,mPath);
				}
			} else
			{
				startIntall(mActivity,mPath);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(mActivity, "安装失败,请打开" + mPath + " 手动安装应用", Toast.LENGTH_LONG).show();
		}
    }


    
	/**
	 * 真正开始执行安装的逻辑 
	 */
	private void startIntall(final Activity context,String path){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		try
		{
			/**
			 * 用content uri方式安装
			 */
				Uri apkUri =
						FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
				// Granting Temporary Permissions to a URI
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
				context.startActivity(intent);

		} catch (Exception e)
		{
			// Any failure here, including a missing provider or no activity to handle the intent,
			// closes the pending prompt first so only the browser question is shown.
			e.printStackTrace();
			// 本地安装失败，改为询问是否去浏览器下载
			dismissDialog();
			showInstallFromBrowserAskDialog(context);
		}
    }
    
    /**
     * notifyAll must run while holding the same monitor installSynchronize waits on; otherwise it
     * throws IllegalMonitorStateException.
     */
    private void notifyLock(){
    	synchronized (AppInstaller.this) {
    		AppInstaller.this.notifyAll();
		}
    }

    private void registerInstallReceiver(){
    	runOnUi(new Runnable() {
			
			@Override
			public void run()
			{
		    	IntentFilter filter = new IntentFilter();
		        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		        // Package-added broadcasts carry a package: data URI, so without this scheme the
		        // filter would match none of them.
		        filter.addDataScheme("package");
		        AppInstaller.this.mActivity.registerReceiver(mInstallReceiver, filter);				
			}
		});
    }
    
    private void unregisterInstallReceiver(){
    	runOnUi(new Runnable() {
			
			@Override
			public void run()
			{
				// Unregistering can be reached twice, from the receiver and from a prompt action.
				// A second call on an unregistered receiver throws IllegalArgumentException, which
				// is logged here and ignored.
				try {
					AppInstaller.this.mActivity.unregisterReceiver(mInstallReceiver);
				} catch (Exception e) {
					Log.w(TAG, e);
				}
 				
			}
		});
    }
    
    private void showCancelDialog(){
    	if(this.showCancelDialogRunnable == null){
    		showCancelDialogRunnable = new Runnable() {
    			
    			@Override
    			public void run()
    			{
    				// Both the confirm button and cancel release the waiting thread without
    				// touching mSuccess, so the result is false unless the receiver already ran.
    				mTipDialog = WidgetHelper.showMessageDialog(mActivity, "星河游戏框架安装", "要继续游戏吗?", "确定",
    						new DialogInterface.OnClickListener() {

    							@Override
    							public void onClick(DialogInterface dialog, int which)
    							{
    								unregisterInstallReceiver();
    								AppInstaller.this.notifyLock();
    							}
    						},new DialogInterface.OnCancelListener() {
    							
    							@Override
    							public void onCancel(DialogInterface dialog)
    							{
    								unregisterInstallReceiver();
    								AppInstaller.this.notifyLock();
    							}
    						}, 0, false);
    			}
    		};
    	}
		// If the install is confirmed within 1000 ms, dismissDialog removes this runnable before
		// the prompt shows.
		runOnUiDelay(showCancelDialogRunnable, 1000);
    }
    
    private void dismissDialog(){
    	// removeCallbacks stops only a prompt that has not yet run. One that is already shown is
    	// closed by the posted runnable below.
    	if (showCancelDialogRunnable != null) {
            mUiHandler.removeCallbacks(showCancelDialogRunnable);
        }
        runOnUi(new Runnable() {
			
			@Override
			public void run()
			{
				if (mTipDialog!= null) {
                    mTipDialog.dismiss();
                }
			}
		});
    }
    
    private void showInstallFromBrowserAskDialog(final Activity activity){
    	// Only a weak reference to the base context is handed to the background thread. If that
    	// context has been collected, performDownloadUrl returns an empty string.
    	final WeakReference<Context> contextWeak = new WeakReference<Context>(activity.getBaseContext());
    	WidgetHelper.showOKDialog(activity, null, "需要跳转到浏览器下载并安装星河游戏框架才能继续，是否跳转？", "确定",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The update lookup is a network call, so it runs on a background thread and its
				// result is carried back to the main thread to open the browser.
				ThreadUtils.doOnBackgroundThread(new Runnable() {
					
					@Override
					public void run()
					{
						final String url = performDownloadUrl(contextWeak.get());
						ThreadUtils.doOnMainThread(new Runnable() {
							
							@Override
							public void run()
							{
								if (! TextUtils.isEmpty(url)) {
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
									activity.startActivity(intent);
								}
								// The waiting thread is released whether or not a URL was found,
								// and mSuccess stays false on this path.
								unregisterInstallReceiver();
								AppInstaller.this.notifyLock();
							}
						});
					}
				});
				
			}
		}, 0);
    }
    
    /**
     * Returns the download URL from the update check. It returns an empty string for a null
     * context, no network, an HttpLoadException, or a reply with no download URL.
     */
    private String performDownloadUrl(Context context){
    	if(context == null){
    		return "";
    	}
    	 VersionInfo vi = null;
         if (NetworkUtils.isNetworkAvailable(context)) {
             try {
                 vi = ServerManager.checkUpdateGameService(context, new CompatUpdateAdapter());
             } catch (HttpLoadException e) {
            	Log.w("performDownloadUrl", e);
             }
         }
         if(vi != null && !TextUtils.isEmpty(vi.getDownload_url())){
        	 return vi.getDownload_url();
         }
         return "";
    }
    
    private void runOnUi(Runnable runnable){
    	mUiHandler.post(runnable);
    }
	
    private void runOnUiDelay(Runnable runnable,long delayMillis){
    	mUiHandler.postDelayed(runnable, delayMillis);
    }
}
