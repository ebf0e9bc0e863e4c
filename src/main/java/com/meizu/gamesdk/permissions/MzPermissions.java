/*
 * Starts a permission request by adding a headless MzPermissionsFragment to the activity's
 * fragment manager. The request type and callback are handed to the fragment before it is added,
 * so they are set when its onCreate runs.
 */
package com.meizu.gamesdk.permissions;

import android.app.Activity;
import android.app.FragmentManager;

/**
 * 魅族权限申请，通过无界面Fragment发起请求
 */
public class MzPermissions {

    public static final String TAG = "MzPermissions";

    public int requestType;

    public OnRequestPermissionsCallback callback;

    private void addPermissionsFragment(FragmentManager fragmentManager) {
        MzPermissionsFragment fragment = new MzPermissionsFragment();
        fragment.requestPermission(requestType, callback);
        // commitAllowingStateLoss lets the fragment be added even after the activity has saved its
        // state.
        fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    public void request(Activity activity, int requestType, OnRequestPermissionsCallback callback) {
        this.requestType = requestType;
        this.callback = callback;
        addPermissionsFragment(activity.getFragmentManager());
    }
}
