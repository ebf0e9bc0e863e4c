/*
 * Launching with the service app installed must send init with the game's app id and key,
 * initialize the bar at the top left corner and put the window into sticky immersive mode.
 */
package com.alvinex.wzcq.mz;

import static org.junit.Assert.assertEquals;

import android.view.Gravity;
import android.view.View;

import com.meizu.gamesdk.platform.GameSDKData;

import host.GameServiceApp;

import org.junit.Test;

public class LaunchTest extends GameTest {

    @Test
    public void launchStartsSdkFloatingBarAndImmersiveMode() throws Exception {
        start(4008000);

        assertEquals("3170679", GameSDKData.getInstance().getGameInfo().getAppId());
        GameServiceApp.Request init = waitForRequest("init");
        assertEquals("3170679", init.bundle.getString("appid"));
        assertEquals(game.appkey, init.bundle.getString("appkey"));
        assertEquals(Gravity.LEFT | Gravity.TOP, waitForRequest("bar.init").bundle.getInt("talvovia_gravity"));
        int immersive = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Masking with the five flags ignores other visibility bits, and the result is equal only
        // when all five are set.
        assertEquals(immersive, game.getWindow().getDecorView().getSystemUiVisibility() & immersive);
    }
}
