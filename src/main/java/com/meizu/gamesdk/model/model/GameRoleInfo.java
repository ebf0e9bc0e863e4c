/*
 * Holds the role the game reports, filled through setters, and turns it into a Bundle.
 * getParamsMap flattens any Bundle into a string map.
 */
package com.meizu.gamesdk.model.model;

import android.os.Bundle;

import com.meizu.gamesdk.platform.GameSDKData;

import java.util.HashMap;
import java.util.Map;

/**
 * The game role that the game reports. toBundle also carries the signed-in account's uid and the
 * app id, because a saved copy is resubmitted later to .../userinfo/&lt;uid&gt;.
 */
public class GameRoleInfo {
  public String mRoleId;
  public String mRoleName;
  public String mRoleZone;
  public int mRoleLevel;
  public int mRoleVip;
  public int mRolePower;

  public void setRoleId(String roleId) {
    mRoleId = roleId;
  }

  public void setRoleName(String roleName) {
    mRoleName = roleName;
  }

  public void setRoleZone(String roleZone) {
    mRoleZone = roleZone;
  }

  public void setRoleLevel(int roleLevel) {
    mRoleLevel = roleLevel;
  }

  public void setRoleVip(int roleVip) {
    mRoleVip = roleVip;
  }

  public void setRolePower(int rolePower) {
    mRolePower = rolePower;
  }

  public Bundle toBundle() {
    Bundle bundle = new Bundle();
    bundle.putString("roleId", mRoleId);
    bundle.putString("roleName", mRoleName);
    bundle.putString("roleZone", mRoleZone);
    bundle.putInt("roleLevel", mRoleLevel);
    bundle.putInt("roleVip", mRoleVip);
    bundle.putInt("rolePower", mRolePower);
    // uid and app_id are read from GameSDKData when toBundle runs. If no account info or game info
    // is set, that key is left out rather than stored as null.
    MzAccountInfo accountInfo = GameSDKData.getInstance().getMzAccountInfo();
    if (accountInfo != null) {
      bundle.putString("uid", accountInfo.getUid());
    }
    GameAppInfo gameInfo = GameSDKData.getInstance().getGameInfo();
    if (gameInfo != null) {
      bundle.putString("app_id", gameInfo.getAppId());
    }
    return bundle;
  }

  /**
   * Every non-null value of the bundle as a string.
   */
  public static Map<String, String> getParamsMap(Bundle bundle) {
    Map<String, String> params = new HashMap<>();
    // Each value becomes its String.valueOf text, so a roleLevel of 12 becomes "12". Keys holding
    // null are dropped.
    for (String key : bundle.keySet()) {
      Object value = bundle.get(key);
      if (value != null) {
        params.put(key, String.valueOf(value));
      }
    }
    return params;
  }
}
