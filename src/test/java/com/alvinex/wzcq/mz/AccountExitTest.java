/*
 * Drives account change, logout and exit on the simulated phone from GameTest. It then checks the
 * requests the service app received, the callbacks the engine received and the game-state
 * broadcasts.
 */
package com.alvinex.wzcq.mz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import host.GameServiceApp;

import java.util.List;

import my.alvinex.common.MainActivityBase;

import org.junit.Test;

public class AccountExitTest extends GameTest {

    /**
     * Holds the request list's lock while iterating, so the count does not overlap an addition
     * made under the same lock.
     */
    private int count(String name) {
        int n = 0;
        synchronized (phone.serviceApp.requests) {
            for (GameServiceApp.Request request : phone.serviceApp.requests) {
                if (request.name.equals(name)) n++;
            }
        }
        return n;
    }

    @Test
    public void changeAndLogoutAccountLogOutAtServiceAndTellTheGame() throws Exception {
        start(4008000);
        login("1001");

        game.changeAccount();
        // Each account action must add exactly one requestLogout; the second wait looks for a
        // total of 2.
        assertTrue(phone.until(() -> count("requestLogout") == 1, 15000));
        game.logoutAccount();
        assertTrue(phone.until(() -> count("requestLogout") == 2, 15000));

        int logouts = 0;
        for (String callback : phone.callbacks) {
            // Callbacks are recorded as name, space, data, so the trailing space keeps a longer
            // name with the same prefix from being counted.
            if (callback.startsWith(MainActivityBase.CALLBACK_LOGOUT + " ")) logouts++;
        }
        assertEquals(2, logouts);
    }

    @Test
    public void exitAnswerOneEndsTheGame() throws Exception {
        start(4008000);
        phone.watchExit(true);
        phone.serviceApp.exitAnswer = 1;

        // In this game logout asks the service whether to exit, and the answer of 1 makes the game
        // finish with exit status 0 and broadcast the state exit last.
        game.logout();

        assertTrue(phone.until(() -> phone.exitStatus != null, 15000));
        assertEquals(0, (int) phone.exitStatus);
        assertTrue(game.isFinishing());
        List<String> states = gameStates();
        assertEquals("exit", states.get(states.size() - 1));
    }

    @Test
    public void otherExitAnswerKeepsTheGameRunning() throws Exception {
        start(4008000);
        login("1001");
        // no real-name record yet: the login's query sends no age
        assertTrue(phone.until(() -> !phone.backend.postsTo("/game/cp/checkcertification").isEmpty(), 15000));
        phone.watchExit(true);
        phone.serviceApp.exitAnswer = 0;

        game.onBackPressed();
        waitForRequest("requestExit");
        // Pumping lets posted work run, so the absence checks below see whatever the answer 0
        // caused.
        phone.pump();

        assertNull(phone.exitStatus);
        assertFalse(game.isFinishing());
        assertFalse(gameStates().contains("exit"));
        assertNull(phone.callback(MainActivity.CALLBACK_AUTH));
        // the service's real-name results still reach the game
        phone.backend.identity("1001", "1990-01-02");
        // After the exit was declined, a real-name result from the service must still produce an
        // auth callback now that the backend has a birth date.
        phone.serviceApp.sendAuthResult(0);
        assertTrue(phone.waitForCallback(MainActivity.CALLBACK_AUTH));
    }
}
