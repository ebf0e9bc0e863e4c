/*
 * Drives three platform calls in a row for uid 1001, which is logged in and has a backend identity
 * record: pay-game login, ID authentication and the legacy auth-info query. Each listener appends
 * one line to a synchronized list, because answers may come from another thread. Each step waits
 * for the list to grow before the next call, so the final list order matches the call order.
 */
package com.alvinex.wzcq.mz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meizu.gamesdk.model.callback.MzAuthenticateListener;
import com.meizu.gamesdk.model.callback.MzGetAuthInfoListener;
import com.meizu.gamesdk.model.callback.MzLoginListener;
import com.meizu.gamesdk.model.model.MzAccountInfo;
import com.meizu.gamesdk.online.core.MzGameCenterPlatform;
import com.meizu.gamesdk.online.core.MzPayGameCenterPlatform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class SdkCallsTest extends GameTest {

    @Test
    public void payGameLoginAuthenticateAndLegacyAuthInfoReachTheirListeners() throws Exception {
        start(4008000);
        login("1001");
        phone.backend.identity("1001", "2001-01-01");
        final List<String> results = Collections.synchronizedList(new ArrayList<String>());

        MzPayGameCenterPlatform.loginPayGame(game, new MzLoginListener() {
            @Override
            public void onLoginResult(int code, MzAccountInfo info, String msg) {
                results.add("payGame " + code + " " + info.getUid());
            }
        });
        assertTrue(phone.until(() -> results.size() == 1, 15000));
        // The pay-game login differs from a plain login only by the is_pay_game flag in the
        // request to the service.
        assertTrue(waitForRequest("requestLogin").bundle.getBoolean("is_pay_game"));

        MzGameCenterPlatform.authenticateID(game, new MzAuthenticateListener() {
            @Override
            public void onAuthenticateIDResult(int type, String msg) {
                results.add("authenticate " + type);
            }
        });
        assertTrue(phone.until(() -> results.size() == 2, 15000));

        MzGameCenterPlatform.getMzAuthenticationInfo(game, game.appid, game.accountInfo, new MzGetAuthInfoListener() {
            @Override
            public void success(int code, int age) {
                results.add("authInfo " + code + " " + age);
            }

            @Override
            public void fail(int code, String msg) {
                results.add("authInfo fail " + code);
            }
        });
        assertTrue(phone.until(() -> results.size() == 3, 15000));

        // Age is counted in whole years from the recorded birth date up to today, so the expected
        // text follows the clock; success reports code 1 together with that age.
        int age = java.time.Period.between(java.time.LocalDate.of(2001, 1, 1), java.time.LocalDate.now()).getYears();
        assertEquals(List.of("payGame 0 1001", "authenticate 0", "authInfo 1 " + age), results);
        // The certification path is posted to once in total across all three calls.
        assertEquals(1, phone.backend.postsTo("/game/flyme/cp/certification/1001").size());
    }
}
