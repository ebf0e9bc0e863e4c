/*
 * The wrapped implementation is the only state, and no result comes back because each forwarded
 * call returns void.
 */
package com.meizu.gamesdk.online.platform.proxy.v2;

import android.app.Activity;

import com.meizu.gamesdk.online.platform.IGameBar;
import com.meizu.gamesdk.online.platform.proxy.v2.gamecenter.platform.TalvoViaPlatformImpl;

/**
 * Forwards every IGameBar call unchanged to a TalvoViaPlatformImpl, which is built once for the
 * given activity and bar gravity.
 */
public class TalvoViaPlatformProxyV2 implements IGameBar {

    public TalvoViaPlatformImpl mTalvoVia;

    /**
     * The activity and gravity are fixed here; a different activity needs a new proxy, and every
     * later call reaches this same instance.
     */
    public TalvoViaPlatformProxyV2(Activity activity, int gravity) {
        mTalvoVia = new TalvoViaPlatformImpl(activity, gravity);
    }

    @Override
    public void hideTalvoVia() {
        mTalvoVia.hideTalvoVia();
    }

    @Override
    public void onActivityCreate() {
        mTalvoVia.onActivityCreate();
    }

    @Override
    public void onActivityDestroy() {
        mTalvoVia.onActivityDestroy();
    }

    @Override
    public void onActivityPause() {
        mTalvoVia.onActivityPause();
    }

    @Override
    public void onActivityResume() {
        mTalvoVia.onActivityResume();
    }

    @Override
    public void showTalvoVia() {
        mTalvoVia.showTalvoVia();
    }
}
