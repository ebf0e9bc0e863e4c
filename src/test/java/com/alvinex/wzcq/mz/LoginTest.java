/*
 * Checks login through the simulated service app and backend, the real-name age callback and its
 * re-query, a cancelled sign-in, a service version that cannot be used, and the foreground and
 * background broadcasts. Ages are computed against today's date, so the expected values move with
 * the calendar.
 */
package com.alvinex.wzcq.mz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import com.meizu.gamesdk.model.callback.MzLoginListener;
import com.meizu.gamesdk.model.model.MzAccountInfo;
import com.meizu.gamesdk.online.core.MzGameCenterPlatform;

import org.json.JSONObject;
import org.junit.Test;

public class LoginTest extends GameTest {

    /**
     * Whole years only: a birthday not yet reached this year counts as one year less.
     */
    private static int ageOf(String birthDate) {
        return Period.between(LocalDate.parse(birthDate), LocalDate.now()).getYears();
    }

    @Test
    public void loginSendsTokenAndAgeAndShowsBar() throws Exception {
        start(4008000);
        // The birth date is registered before login, so the query made during login already finds
        // an age.
        phone.backend.identity("1001", "2000-05-01");

        login("1001");

        JSONObject user = new JSONObject(phone.callback(MainActivity.CALLBACK_LOGIN));
        assertEquals("1001", user.getString("userid"));
        // The login callback must carry the token that the service app issued, not one made up by
        // the game.
        assertEquals(phone.serviceApp.token, user.getString("Token"));
        assertTrue(phone.waitForCallback(MainActivity.CALLBACK_AUTH));
        assertEquals(ageOf("2000-05-01"), new JSONObject(phone.callback(MainActivity.CALLBACK_AUTH)).getInt("age"));
        waitForRequest("bar.show");
    }

    @Test
    public void cancelledSignInSendsNoLoginCallback() throws Exception {
        start(4008000);

        // No signIn precedes this call, so the service app has no signed-in user and the login
        // counts as cancelled.
        game.login();
        waitForRequest("requestLogin");
        phone.pump();

        assertNull(phone.callback(MainActivity.CALLBACK_LOGIN));
        assertNull(phone.serviceApp.last("bar.show"));
    }

    @Test
    public void authBroadcastTypeZeroQueriesAgain() throws Exception {
        start(4008000);
        login("1002");
        phone.pump();
        // no real-name record yet: the first query sends no age
        assertTrue(phone.until(() -> !phone.backend.postsTo("/game/cp/checkcertification").isEmpty(), 15000));
        assertNull(phone.callback(MainActivity.CALLBACK_AUTH));
        int queries = phone.backend.postsTo("/game/cp/checkcertification").size();

        phone.backend.identity("1002", "1990-01-02");
        // A real-name result of type 0 must make the game query again. Exactly one more
        // certification post must follow, and its age must be sent.
        phone.serviceApp.sendAuthResult(0);

        assertTrue(phone.waitForCallback(MainActivity.CALLBACK_AUTH));
        assertEquals(queries + 1, phone.backend.postsTo("/game/cp/checkcertification").size());
        assertEquals(ageOf("1990-01-02"), new JSONObject(phone.callback(MainActivity.CALLBACK_AUTH)).getInt("age"));
    }

    @Test
    public void serviceVersionThatNeedsReplacingWithoutBundledPackageAnswersCode102() throws Exception {
        // The test name says this version needs replacing and that no bundled package exists;
        // login must then answer 102 without asking the service app.
        start(4001002);
        // -100 is a sentinel that no tested result code uses, so any change means the listener was
        // called.
        final AtomicInteger code = new AtomicInteger(-100);

        MzGameCenterPlatform.login(game, new MzLoginListener() {
            @Override
            public void onLoginResult(int resultCode, MzAccountInfo info, String msg) {
                code.set(resultCode);
            }
        });

        assertTrue(phone.until(() -> code.get() != -100, 15000));
        assertEquals(102, code.get());
        assertNull(phone.serviceApp.last("requestLogin"));
    }

    @Test
    public void gameStateBroadcastsFollowTheActivity() throws Exception {
        start(4008000);
        // Start alone must produce a single foreground broadcast.
        assertEquals(Arrays.asList("foreground"), gameStates());

        phone.game.pause().stop();
        phone.pump();
        // Stop then restart must add background and then foreground, and the pause must also reach
        // the bar.
        phone.game.restart().resume();
        phone.pump();

        assertEquals(Arrays.asList("foreground", "background", "foreground"), gameStates());
        assertNotNull(phone.serviceApp.last("bar.onPause"));
    }
}
