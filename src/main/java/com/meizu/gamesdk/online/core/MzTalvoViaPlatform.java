package com.meizu.gamesdk.online.core;

import android.app.Activity;
import android.view.Gravity;

import com.meizu.gamesdk.online.platform.IGameBar;
import com.meizu.gamesdk.online.platform.proxy.v2.TalvoViaPlatformProxyV2;
import com.meizu.gamesdk.utils.GameHelper;

/**
 * Forwards every IGameBar call to the TalvoViaPlatformProxyV2 built in init, and only while
 * mTalvoVia is non-null.
 */
public class MzTalvoViaPlatform implements IGameBar {

  /** Gravity.TOP | Gravity.LEFT */
  public static final int GRAVITY_LEFT_TOP = 1;
  /** Gravity.BOTTOM | Gravity.LEFT */
  public static final int GRAVITY_LEFT_BOTTOM = 2;
  /** Gravity.TOP | Gravity.RIGHT */
  public static final int GRAVITY_RIGHT_TOP = 3;
  /** Gravity.BOTTOM | Gravity.RIGHT */
  public static final int GRAVITY_RIGHT_BOTTOM = 4;
  /**
   * 0 matches no case in the switch below, so it reaches the proxy as gravity 0.
   */
  public static final int GRAVITY_DEFAULT = 0;

  public IGameBar mTalvoVia;

  public MzTalvoViaPlatform(Activity context) {
    this (context, GRAVITY_DEFAULT);
  }
  public MzTalvoViaPlatform(Activity context, int gravity) {
    GameHelper.initCarGameSetting(context);
    // Values other than the corner constants are passed on unchanged
    int hookGravity = gravity;
    // Maps the corner codes 1 to 4 to Gravity flags, for example GRAVITY_RIGHT_BOTTOM (4) becomes
    // Gravity.RIGHT | Gravity.BOTTOM. A raw Gravity value that happens to be 1 to 4 is also read
    // as a corner code here.
    switch (gravity) {
      case GRAVITY_LEFT_TOP:
        hookGravity = Gravity.LEFT | Gravity.TOP;
        break;
      case GRAVITY_LEFT_BOTTOM:
        hookGravity = Gravity.LEFT | Gravity.BOTTOM;
        break;
      case GRAVITY_RIGHT_TOP:
        hookGravity = Gravity.RIGHT | Gravity.TOP;
        break;
      case GRAVITY_RIGHT_BOTTOM:
        hookGravity = Gravity.RIGHT | Gravity.BOTTOM;
        break;
      default:
        break;
    }
    init(context, hookGravity);
  }

  private void init(Activity context, int gravity) {
    mTalvoVia = new TalvoViaPlatformProxyV2(context, gravity);
  }

  @Override
  public void hideTalvoVia() {
    // Both constructors set mTalvoVia, so this check only matters if the public field is cleared
    // from outside.
    if (mTalvoVia != null) {
      mTalvoVia.hideTalvoVia();
    }
  }

  @Override
  public void onActivityCreate() {
    if (mTalvoVia != null) {
      mTalvoVia.onActivityCreate();
    }
  }

  @Override
  public void onActivityDestroy() {
    if (mTalvoVia != null) {
      mTalvoVia.onActivityDestroy();
    }
  }

  @Override
  public void onActivityPause() {
    if (mTalvoVia != null) {
      mTalvoVia.onActivityPause();
    }
  }

  @Override
  public void onActivityResume() {
    if (mTalvoVia != null) {
      mTalvoVia.onActivityResume();
    }
  }

  @Override
  public void showTalvoVia() {
    if (mTalvoVia != null) {
      mTalvoVia.showTalvoVia();
    }
  }
}
