/*
 * Headless fragment that runs one permission request and then removes itself. For the
 * install-permission type on Android 8.0 and later, it opens the unknown-sources settings screen.
 * Every other case feeds a made-up result into onActivityResult. onActivityResult turns RESULT_OK
 * into onGranted and anything else into onDenied.
 */
package com.meizu.gamesdk.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;

public class MzPermissionsFragment extends Fragment  {

    /**
     * Request code used both for the settings screen and for the made-up results, so every path
     * reaches the same branch of onActivityResult.
     */
    public static final int INSTALL_PERMISS_CODE = 10000;
    public static final int VALUE_INPUT_INSTALL = 0x1; // 未知包安装权限

    public int requestType;

    public OnRequestPermissionsCallback callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps requestType and callback across configuration changes while
        // the settings screen is open.
        setRetainInstance(true);
        if (requestType == VALUE_INPUT_INSTALL && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //8.0以上系统，需开启未知包安装权限
            toInstallPermissionSettingIntent();
        } else {
            // below 8.0 installs need no grant; another request type is not granted
            onActivityResult(INSTALL_PERMISS_CODE, requestType == VALUE_INPUT_INSTALL ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void toInstallPermissionSettingIntent() {
        Activity activity = getActivity();
        if (null != activity && !activity.isFinishing()) {
            Uri packageUri = Uri.parse("package:" + activity.getPackageName());
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
            startActivityForResult(intent, INSTALL_PERMISS_CODE);
        } else {
            // With no live activity the settings screen cannot open, so the request ends as
            // denied.
            onActivityResult(INSTALL_PERMISS_CODE, Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INSTALL_PERMISS_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                //已获取权限
                if(callback != null) {
                    callback.onGranted();
                }
            } else {
                //未获取权限
                if(callback != null) {
                    callback.onDenied();
                }
            }
        }
        // Removal happens after any result, including other request codes, so the fragment lasts
        // for a single request.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();//委托完成，删除权限Fragment
    }

    public void requestPermission(int requestType, OnRequestPermissionsCallback callback) {
        this.requestType = requestType;
        this.callback = callback;
    }
}
