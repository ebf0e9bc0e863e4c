/*
 * Simulates the service app being removed after it has answered a login but before the game gets
 * the result, and expects a dialog whose text begins with the given phrase. Idling the main looper
 * first lets the login start its transfer activity, which the test then hands to the service
 * directly.
 */
package com.alvinex.wzcq.mz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;

public class ServiceUninstallTest extends GameTest {

    @Test
    public void uninstalledServiceShowsTheExitDialog() throws Exception {
        start(4008005);
        phone.serviceApp.signIn("alice", "1001");

        game.login();
        shadowOf(Looper.getMainLooper()).idle();
        // the service answers the login, then its app is removed before the game hears of it
        Intent transfer = shadowOf(phone.app).getNextStartedActivity();
        assertTrue(phone.serviceApp.onActivityStarted(transfer));
        phone.serviceApp.uninstall();

        assertTrue(phone.until(() -> {
            for (String dialog : phone.showingDialogs()) {
                if (dialog.startsWith("游戏框架被卸载")) return true;
            }
            return false;
        }, 15000));
    }
}
