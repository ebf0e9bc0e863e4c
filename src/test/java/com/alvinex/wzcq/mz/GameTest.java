package com.alvinex.wzcq.mz;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.meizu.gamesdk.online.platform.proxy.v2.GameCenterPlatformProxyV2;

import host.GameServiceApp;
import host.Phone;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game on a phone, as the program joins it: the game-service app at the version a test picks
 * (0: not installed), the backend, and MainActivity launched with the engine's receiver set.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

    protected Phone phone;
    protected MainActivity game;

    protected void start(int serviceVersionCode) throws Exception {
        phone = new Phone();
        if (serviceVersionCode > 0) {
            phone.serviceApp.install(serviceVersionCode);
        }
        game = phone.launchGame();
        phone.pump();
    }

    @After
    public void stopPhone() {
        if (phone != null) {
            phone.shutdown();
        }
    }

    /** The engine logs in with the account that the service app's user signed in with. */
    protected void login(String uid) {
        phone.serviceApp.signIn("player" + uid, uid);
        game.login();
        assertTrue(phone.waitForCallback(MainActivity.CALLBACK_LOGIN));
    }

    protected GameServiceApp.Request waitForRequest(String name) {
        assertTrue(name, phone.until(() -> phone.serviceApp.last(name) != null, 15000));
        return phone.serviceApp.last(name);
    }

    /** The states of the game-running broadcasts the app sent, in order. */
    protected List<String> gameStates() {
        List<String> states = new ArrayList<>();
        for (Intent intent : shadowOf(phone.app).getBroadcastIntents()) {
            if (GameCenterPlatformProxyV2.AUTO_GAMESERVICE_LIFE_CYCLE_ACTION.equals(intent.getAction())) {
                states.add(intent.getStringExtra("state"));
            }
        }
        return states;
    }
}
