/*
 * Covers logins made with no game service installed, started with version 0. The game offers to
 * download the service, asks through the settings screen for install permission, passes the file
 * to the system installer and then completes the login. Cancelling the offer, or accepting it when
 * the backend publishes no package, ends the login with code 2. A last test gives the game a
 * bundled service package that it cannot read.
 */
package com.alvinex.wzcq.mz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.meizu.gamesdk.model.callback.MzLoginListener;
import com.meizu.gamesdk.model.model.MzAccountInfo;
import com.meizu.gamesdk.online.core.MzGameCenterPlatform;

import host.GameServiceApp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class ServiceInstallTest extends GameTest {

    /**
     * Matches by substring against the text of every dialog currently shown.
     */
    private boolean dialogShows(String text) {
        for (String dialog : phone.showingDialogs()) {
            if (dialog.contains(text)) return true;
        }
        return false;
    }

    @Test
    public void missingServiceIsDownloadedInstalledAndLoginGoesOn() throws Exception {
        start(0);
        // Publishes service 4.8.5 with version code 4008005 as a non-forced update, and signs uid
        // 2002 into the service that will be installed.
        phone.backend.publish(GameServiceApp.PACKAGE, "4.8.5", 4008005, false);
        phone.serviceApp.signIn("bob", "2002");

        game.login();
        assertTrue(phone.until(() -> dialogShows("需要下载并安装魅族游戏框架"), 15000));
        assertTrue(phone.click("确定"));
        assertTrue(phone.until(() -> phone.settingsScreen != null, 15000));
        // Exactly one update check reaches the backend before the settings screen appears.
        assertEquals(1, phone.backend.postsTo("/game/update/check").size());
        assertTrue(phone.answerSettings(true));
        assertTrue(phone.until(() -> phone.installerScreen != null, 15000));

        // The installer receives a content URI from the game's own file provider authority rather
        // than a file path.
        Uri apk = phone.installerScreen.getData();
        assertEquals("content", apk.getScheme());
        assertEquals(game.getPackageName() + ".fileprovider", apk.getAuthority());
        assertTrue(phone.install());

        assertTrue(phone.waitForCallback(MainActivity.CALLBACK_LOGIN));
        assertTrue(phone.callback(MainActivity.CALLBACK_LOGIN).contains("\"userid\":\"2002\""));
        assertEquals(4008005, phone.serviceApp.versionCode);
    }

    @Test
    public void cancelledOrFailedInstallAnswersCodeTwo() throws Exception {
        start(0);
        // -100 means no answer yet, because the listener may be called on another thread.
        final AtomicInteger code = new AtomicInteger(-100);
        MzLoginListener listener = new MzLoginListener() {
            @Override
            public void onLoginResult(int resultCode, MzAccountInfo info, String msg) {
                code.set(resultCode);
            }
        };

        MzGameCenterPlatform.login(game, listener);
        assertTrue(phone.until(() -> dialogShows("魅族游戏框架安装"), 15000));
        assertTrue(phone.click("取消"));
        assertTrue(phone.until(() -> code.get() != -100, 15000));
        assertEquals(2, code.get());

        // the backend offers no service package, and none is bundled
        code.set(-100);
        MzGameCenterPlatform.login(game, listener);
        assertTrue(phone.until(() -> dialogShows("需要下载并安装魅族游戏框架"), 15000));
        assertTrue(phone.click("确定"));
        assertTrue(phone.until(() -> code.get() != -100, 15000));
        assertEquals(2, code.get());
    }

    @Test
    public void newerBundledPackageThatCannotBeCopiedLeavesTheInstalledServiceInUse() throws Exception {
        start(4008000);
        // the game's package lists a newer service package that its assets cannot open
        File apk = File.createTempFile("game", ".apk");
        // The entry is written with no bytes, so the listed package exists by name but has nothing
        // to copy; the login that follows is the whole check.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/MzGameCenterService_4.9.0.apk"));
        }
        game.getApplicationInfo().sourceDir = apk.getPath();

        login("1001");
    }
}
