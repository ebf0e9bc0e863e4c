package com.meizu.gamesdk.model.model;

import android.os.Bundle;

/**
 * The order as sent to the game service: the buy info's bundle plus the app's id and key.
 */
public class MzBuyInfoExtend {
  public MzBuyInfo mBuyInfo;
  public String mAppId;
  public String mAppKey;

  public MzBuyInfoExtend(MzBuyInfo buyInfo, String appId, String appKey) {
    mBuyInfo = buyInfo;
    mAppId = appId;
    mAppKey = appKey;
  }

  public Bundle toBundle() {
    Bundle bundle = mBuyInfo.toBundle();
    bundle.putString("appid", mAppId);
    bundle.putString("appkey", mAppKey);
    return bundle;
  }
}
