/*
 * Checks what the floating bar sends and handles through the simulated service app: pause bundles
 * with account, app id and resume time; a start-intent request that either opens an intent or ends
 * the process; and a snapshot written only when the display is rotated.
 */
package com.alvinex.wzcq.mz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowProcess;

public class FloatingBarTest extends GameTest {

    @Test
    public void pauseCarriesAccountAppAndResumeTime() throws Exception {
        start(4008000);
        login("1001");

        phone.game.pause();
        // The first pause after login carries the signed-in uid and the app id.
        Bundle first = waitForRequest("bar.onPause").bundle;
        assertEquals("1001", first.getString("accountUid"));
        assertEquals("3170679", first.getString("appid"));
        phone.game.resume();
        // Pumping lets the resume's work run before the next pause, so the second bundle holds a
        // newer resume time.
        phone.pump();
        phone.game.pause();
        // The second pause is seen once the latest bundle is a different object from the first.
        assertTrue(phone.until(() -> phone.serviceApp.last("bar.onPause").bundle != first, 15000));

        assertTrue(phone.serviceApp.last("bar.onPause").bundle.getLong("key_resume_time") > first.getLong("key_resume_time"));
    }

    @Test
    public void startIntentOpensTheIntentOrEndsTheGame() throws Exception {
        start(4008000);
        Uri page = Uri.parse("https://example.org/event");

        phone.serviceApp.barStartIntent(new Intent(Intent.ACTION_VIEW, page));
        // The game stays open after it starts the activity for the given intent.
        assertTrue(phone.until(() -> !phone.started.isEmpty() && page.equals(phone.started.get(phone.started.size() - 1).getData()), 15000));
        assertFalse(game.isFinishing());

        // A null intent instead finishes the game and kills its process.
        phone.serviceApp.barStartIntent(null);
        assertTrue(phone.until(game::isFinishing, 15000));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void snapshotIsWrittenOnlyWhenRotated() throws Exception {
        start(4008000);
        File snapshot = new File(game.getExternalCacheDir(), "game_snapshot.png");

        // barSnapshot returns the thread that makes the request, and the test waits for it to end
        // before it checks the file.
        Thread upright = phone.serviceApp.barSnapshot();
        assertTrue(phone.until(() -> !upright.isAlive(), 15000));
        assertFalse(snapshot.exists());

        // Rotation 1 is Surface.ROTATION_90, the first non-upright value.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(1);
        Thread rotated = phone.serviceApp.barSnapshot();
        assertTrue(phone.until(() -> !rotated.isAlive(), 15000));
        assertTrue(snapshot.length() > 0);
    }
}
