/*
 * Holds a game's app id and key, rejects empty values at construction, and compares instances by
 * both strings.
 */
package com.meizu.gamesdk.model.model;

import android.text.TextUtils;

public class GameAppInfo {
  public String mAppId;
  public String mAppKey;

  public GameAppInfo(String appId, String appKey) {
    mAppId = appId;
    mAppKey = appKey;
    // The check runs after assignment, so a null or empty id or key throws
    // IllegalArgumentException.
    if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mAppKey))
      throw new IllegalArgumentException("game appid/appkey cant be empty!");
  }

  private boolean stringEqual(String str1, String str2) {
    if (str1 == null) {
      return str2 == null;
    } else {
      return str1.equals(str2);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (o == null || !(o instanceof GameAppInfo)) return false;
    GameAppInfo other = (GameAppInfo) o;
    // Equal only when both id and key match; stringEqual treats two nulls as equal.
    return stringEqual(this.mAppId, other.mAppId) && stringEqual(this.mAppKey, other.mAppKey);
  }

  public String getAppId() {
    return mAppId;
  }

  public String getAppKey() {
    return mAppKey;
  }
}
