package com.alvinex.wzcq.mz;

import static org.junit.Assert.assertEquals;

import android.view.Gravity;

import com.meizu.gamesdk.online.platform.proxy.v2.TalvoViaPlatformProxyV2;
import com.meizu.gamesdk.platform.GameSDKData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchStartsSdkAndFloatingBar() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("3170679", GameSDKData.getInstance().getGameInfo().getAppId());
        TalvoViaPlatformProxyV2 bar = (TalvoViaPlatformProxyV2) activity.mzTalvoViaPlatform.mTalvoVia;
        assertEquals(Gravity.LEFT | Gravity.TOP, bar.mTalvoVia.mInitPos);
    }
}
