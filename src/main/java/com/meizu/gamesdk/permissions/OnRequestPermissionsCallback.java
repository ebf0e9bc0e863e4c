/*
 * Receives the outcome of a permission request run by MzPermissionsFragment.
 */
package com.meizu.gamesdk.permissions;

/**
 * 权限申请结果回调
 */
public interface OnRequestPermissionsCallback {

    void rationale();

    void onGranted();

    void onDenied();
}
